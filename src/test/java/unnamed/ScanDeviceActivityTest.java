/*
 * Runs the add-device screen with a network named Den made current and one lamp already stored. It
 * then feeds the service two found lamps and the outcomes of moving them. A successful move must
 * store the lamp under the address the screen asked for and drop it from the list. A failed move
 * must store nothing and show the failure toast. Leaving the screen must stop the scan, and the
 * main screen must then list the moved lamp by its scanned name.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.ScanDeviceActivity;
import com.telink.bluetooth.light.ScannedDevice;
import com.ws.mesh.europole.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The add-device screen on a second network: found lamps are moved in, stored and listed. */
@RunWith(RobolectricTestRunner.class)
public class ScanDeviceActivityTest {

    @Test
    public void aMovedLampIsStoredAndListedAndAFailedMoveStoresNothing() {
        TelinkLightService service = AppTestSetup.start();
        // Registers Den with the password MeshCredentials gives for it, loads it back, makes it
        // current and points the device DAO at Den's table, so stored lamps land there.
        DeviceTableHelper.getInstance().insertRecord("Den", "Den", MeshCredentials.getMeshPassword("Den"), "");
        Mesh den = AppContext.getMeshStore().loadMeshes().get("Den");
        AppContext.getLightSettings().applyMesh(den);
        AppContext.deviceDao().setTableName(den.deviceTable);
        // The stored lamp takes address 1, so a moved lamp is expected at 2.
        AppTestSetup.addDevice(1, 0xA101, true);

        ActivityController<ScanDeviceActivity> controller = Robolectric.buildActivity(ScanDeviceActivity.class).setup();
        // The scan the screen starts looks under the name Fulife, while moves target Den with
        // Den's password.
        assertEquals("Fulife", service.scans.get(0));
        ScannedDevice lamp = new ScannedDevice("A4:C1:38:00:00:01", "Lamp", 0xA203, 0);
        ScannedDevice other = new ScannedDevice("A4:C1:38:00:00:02", null, 0xA101, 0);
        // notifyDeviceFound only delivers while a scan runs, so these reach the list only because
        // the screen started one.
        service.notifyDeviceFound(lamp);
        service.notifyDeviceFound(other);
        ListView list = controller.get().findViewById(R.id.lv_scan_device);
        // Items follow arrival order; the second lamp has no name, so it is listed by its MAC
        // address and type.
        assertEquals("A4:C1:38:00:00:02 (type A101)", list.getAdapter().getItem(1));

        list.performItemClick(null, 0, 0);
        assertEquals("Den", service.moves.get(0).meshName);
        assertEquals(den.password, service.moves.get(0).meshPassword);
        // On success the service gives the lamp the address it asked for before dispatching, and
        // the screen stores it from that event.
        service.notifyMoveResult(lamp, true);
        // getAllDevices is keyed by address: index 2 of a two-entry list would not exist, so
        // get(2) is the lamp at address 2.
        DeviceInfo stored = AppContext.deviceDao().getAllDevices().get(2);
        assertEquals(0xA203, stored.deviceType);
        // The moved lamp leaves the list, so the other one is now item 0.
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        service.notifyMoveResult(other, false);
        // The failure toast is posted to the main looper, so it appears only after idling.
        ShadowLooper.idleMainLooper();
        assertEquals(2, AppContext.deviceDao().getAllDevices().size());
        assertEquals(controller.get().getString(R.string.add_device_fail), ShadowToast.getTextOfLatestToast());

        controller.pause().stop().destroy();
        // Destroying the screen must stop the scan.
        assertFalse(service.isScanning());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shows(main.getWindow().getDecorView(), "Lamp"));
        // No lamp sits at 3, the address after the two stored ones, so the failed move added
        // nothing in memory either.
        assertNull(AppContext.devices.get(3));
    }

    /**
     * Depth-first search for a TextView showing exactly this text; isShown also requires every
     * ancestor to be visible.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
