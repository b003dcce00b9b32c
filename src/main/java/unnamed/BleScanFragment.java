/*
 * Diagnoses whether Bluetooth LE scanning can run and writes every finding to a text log on
 * screen. onCreateView creates the shared log buffer, tries to build the scanner and records if
 * that is unsupported, runs checkBlePrerequisites, then shows the buffer. A scan starts only when
 * location and Bluetooth are both on, the API level is at least 21 and the scanner exists. Named
 * devices reported through the BleScanView callback are added to the same buffer, and the whole
 * log is shown again.
 */
package unnamed;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braralor.meshlamp.ui.fragment.setting.ble.BleScanView;
import com.braralor.meshlamp.ui.fragment.setting.ble.BleUnsupportedException;
import com.ws.mesh.europole.R;

public class BleScanFragment extends BaseFragment implements BleScanView {
    public View rootView;
    public TextView logView;
    public StringBuffer logBuffer;
    public BleScanner bleScanner;

    public BleScanFragment() {
    }

    /**
     * Returns true when either the GPS or the network provider is enabled; one of them is enough.
     */
    public static boolean isLocationEnabled(Context context) {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean networkStatus = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gpsStatus || networkStatus;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_check_per,container,false);
        // The buffer has to exist before the scanner is built and the checks run, because both of
        // those paths append to it.
        logBuffer = new StringBuffer();

        try {
            // If the constructor throws, bleScanner stays null and checkBlePrerequisites skips
            // startScan.
            bleScanner = new BleScanner(this);
        } catch (BleUnsupportedException e) {
            e.printStackTrace();
            logBuffer.append("ble unsupported!!!\n\n");
        }

        logView=(TextView)rootView.findViewById(R.id.tv_buffer);

        checkBlePrerequisites();

        // The view is filled once here; after this, only onDeviceFound refreshes it.
        logView.setText(logBuffer.toString());

        rootView.findViewById(R.id.ll_back_view).setOnClickListener(this::finishActivity);

        return rootView;
    }
    private void finishActivity(View view){
        getActivity().finish();
    }

    public final void checkBlePrerequisites() {
        //判断是否有定位相关权限以及相关服务是否是开启状态
        boolean hasFineLocation = true;
        try {
            // enforceCallingOrSelfPermission throws SecurityException when the permission is
            // missing, and the catch turns that into false. The result is only logged and does not
            // decide whether scanning starts.
            getActivity().enforceCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION, "没有定位权限");
        } catch (SecurityException e) {
            hasFineLocation = false;
        }
        logBuffer.append(hasFineLocation ? "got access fine location permission\n\n" : "no access fine location permission\n\n");
        boolean locationServiceOn = isLocationEnabled(getActivity());
        logBuffer.append(locationServiceOn ? "location service(GPS) on\n\n" : "location service(GPS) off\n\n");
        boolean bluetoothOn = isBluetoothEnabled();
        logBuffer.append(bluetoothOn ? "bluetooth on\n\n" : "bluetooth off\n\n");
        if (locationServiceOn && bluetoothOn) {
            // 开始进行蓝牙Mesh设备的扫描
            logBuffer.append("ble start scan device surround\n\n");
            // The scan needs API 21 or later and a scanner built in onCreateView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && bleScanner != null) {
                bleScanner.startScan();
            }
        }
    }

    /**
     * Devices with no name are dropped, so they never reach the log. Each hit writes the whole
     * buffer back into the TextView.
     */
    @Override
    public void onDeviceFound(BluetoothDevice bluetoothDevice, ScanRecord scanRecord, int rssi) {
        // 搜索到设备
        if (bluetoothDevice.getName() == null) {
            return;
        }
        logBuffer.append("find device ").append(bluetoothDevice.getName()).append("\n\n");
        logView.setText(logBuffer.toString());
    }
    /**
     * 获取蓝牙开启状态
     */
    public final boolean isBluetoothEnabled() {
        // getDefaultAdapter returns null on hardware without Bluetooth, and that case reports off.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();  //蓝牙设配器
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();//手机蓝牙开启状态
    }
}
