/*
 * Tests the BLE scan diagnostics page that ThirdContentActivity hosts on page 4. The fragment
 * writes one log line each for location permission, location service and Bluetooth. With all three
 * on it starts a scan and logs each found device by name; with all three off it logs only the
 * three failures. Permission, location and adapter state are set on the shadows before open,
 * because the fragment reads them when it is created. tearDown closes the database that app()
 * opened.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.ws.mesh.europole.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleScanFragmentTest {
    private MeshLampApplication app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        app = AppTestSetup.app();
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    @After
    public void tearDown() {
        DatabaseManager.getInstance().getDatabase().close();
    }

    private BleScanFragment open() {
        ThirdContentActivity host = Robolectric.buildActivity(ThirdContentActivity.class,
                new Intent(app, ThirdContentActivity.class).putExtra("page_type", 4)).setup().get();
        // The fragment is looked up in the host's container by the container's id.
        return (BleScanFragment) host.getSupportFragmentManager().findFragmentById(R.id.activity_third_content);
    }

    private static ScanResult found(BluetoothDevice device) {
        // RSSI -60, timestamp 0 and no scan record; only the device matters to the fragment.
        return new ScanResult(device, null, -60, 0);
    }

    @Test
    public void printsStateAndFoundDeviceNames() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The GPS provider is enabled through the location manager shadow, matching the log's GPS
        // line.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(adapter).setEnabled(true);
        BleScanFragment fragment = open();

        assertEquals("got access fine location permission\n\nlocation service(GPS) on\n\nbluetooth on\n\n"
                + "ble start scan device surround\n\n", fragment.logView.getText().toString());
        // The fragment's callback is taken from the scanner shadow; it is present only because the
        // scan started.
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        BluetoothDevice lamp = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(lamp).setName("Lamp A");
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, found(lamp));
        // A device without a name is left out.
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, found(adapter.getRemoteDevice("00:11:22:33:44:66")));

        // endsWith checks that exactly one find line followed the start line, so the unnamed
        // device added nothing.
        assertTrue(fragment.logView.getText().toString().endsWith("surround\n\nfind device Lamp A\n\n"));
    }

    @Test
    public void noScanWithoutPermissionLocationAndBluetooth() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        shadowOf(adapter).setEnabled(false);
        BleScanFragment fragment = open();

        // When all three checks fail, no scan line is logged.
        assertEquals("no access fine location permission\n\nlocation service(GPS) off\n\nbluetooth off\n\n",
                fragment.logView.getText().toString());
    }
}
