/*
 * Wraps the default Bluetooth adapter's LE scanner. The constructor throws BleUnsupportedException
 * when the phone has no adapter. startScan registers the one callback, which passes each result's
 * device, advertisement record and signal strength on to the view.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.braralor.meshlamp.ui.fragment.setting.ble.BleScanView;
import com.braralor.meshlamp.ui.fragment.setting.ble.BleUnsupportedException;

/**
 * Scans for Bluetooth LE devices and hands each one found to its BleScanView.
 */
public class BleScanner {
    private final BluetoothAdapter adapter;
    private final BleScanView view;
    /**
     * Made once with the scanner and passed to every scan. Results are forwarded as they come,
     * with no filtering of repeats, so the view may hear of the same device more than once.
     */
    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            view.onDeviceFound(result.getDevice(), result.getScanRecord(), result.getRssi());
        }
    };

    public BleScanner(BleScanView view) throws BleUnsupportedException {
        this.view = view;
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new BleUnsupportedException("no bluetooth adapter");
        }
    }

    /** Does nothing when the LE scanner is unavailable (Bluetooth off). */
    @SuppressLint("MissingPermission")
    public void startScan() {
        // Asked for on every start because the adapter returns null while Bluetooth is off.
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.startScan(callback);
        }
    }
}
