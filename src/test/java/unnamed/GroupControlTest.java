/*
 * Runs the shared control screen for a group address and for the all-devices address, and runs the
 * group member editor against the test service and database. Commands are read from the service's
 * `sentCommands` log and built for comparison with the same `Command.toString` format. Membership
 * is checked both in the stored group after a reload and in a newly built editor.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.GroupManagerActivity;
import com.telink.bluetooth.light.LightService;
import com.ws.mesh.europole.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** The control of a group and of all devices, and the group's member editor. */
@RunWith(RobolectricTestRunner.class)
public class GroupControlTest {
    private TelinkLightService service;

    @Before
    public void setUp() {
        service = AppTestSetup.start();
    }

    private static String command(int opcode, int address, int... params) {
        byte[] bytes = new byte[params.length];
        for (int i = 0; i < params.length; i++) bytes[i] = (byte) params[i];
        return new LightService.Command((byte) opcode, address, bytes).toString();
    }

    @Test
    public void aGroupAndAllDevicesGetTheColourAndBrightnessOfTheirControl() {
        // Each address opens its own activity; clearing the log per pass keeps the two passes'
        // commands apart.
        for (int address : new int[]{32785, 0xFFFF}) {
            ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, AppTestSetup.open(address)).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            DeviceCtrlFragment fragment = (DeviceCtrlFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_content);
            service.sentCommands.clear();

            // The first colour slot sends red to the group address itself, and a lift left of the
            // bar sends the 5% floor.
            fragment.getView().findViewById(R.id.iv_ctrl_1).performClick();
            long now = SystemClock.uptimeMillis();
            fragment.brightnessSeekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, -10, 5, 0));
            assertEquals(Arrays.asList(command(0xE2, address, 9, 255, 0, 0, 0, 0, 0, 0, 7), command(0xD2, address, 5)).toString(),
                    service.sentCommands.toString());
        }
    }

    @Test
    public void membersAddedAndRemovedAreSentAndStillStoredAfterARestart() {
        // Both devices and the group must be in the database, and `refresh` must reload settings
        // from it, before the editor reads the group's members.
        AppTestSetup.insertDevice(5, "Desk lamp", 0xA101, null);
        AppTestSetup.insertDevice(6, "Hall", 0xA101, null);
        AppContext.groupDao().insertGroup("Group 1", "32785", "", "", "", "0", "", "");
        AppContext.getLightSettings().refresh();
        Intent intent = new Intent(AppContext.application, GroupManagerActivity.class).putExtra("mCurrMeshAddress", 32785);
        GroupManagerActivity editor = Robolectric.buildActivity(GroupManagerActivity.class, intent).setup().get();
        assertEquals("Group 1", ((TextView) editor.findViewById(R.id.tv_group_name)).getText().toString());

        ListView list = editor.findViewById(R.id.lv_group_devices);
        // Item 0 is added, item 1 is added, and then item 0 is removed, which the 1 or 0 after the
        // opcode shows. The address 32785 is 0x8011, sent low byte first as 0x11, 0x80.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(0);
        assertEquals(Arrays.asList(command(0xD7, 5, 1, 0x11, 0x80), command(0xD7, 6, 1, 0x11, 0x80),
                command(0xD7, 5, 0, 0x11, 0x80)).toString(), service.sentCommands.toString());

        // Reloading from storage proves the edits were saved, not only sent; a new editor then
        // shows only the second device checked.
        AppContext.getLightSettings().refresh();
        assertEquals(Collections.singletonList(6), AppContext.groups.get(32785).devices);
        list = Robolectric.buildActivity(GroupManagerActivity.class, intent).setup().get().findViewById(R.id.lv_group_devices);
        assertFalse(list.isItemChecked(0));
        assertTrue(list.isItemChecked(1));
    }
}
