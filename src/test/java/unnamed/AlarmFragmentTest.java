/*
 * Tests the alarm list on MoreActivity page 7 for address 5. open writes an alarms JSON into the
 * device row through the DAO, reloads AppContext.devices, sets the device's connection status and
 * builds the page, clearing the recorded commands last. Rows are taken straight from the list
 * adapter, so tests check each row's labels, on/off switch, swipe menu and delete button without
 * laying out the list. Most checks read back both the service's last command and the alarms column
 * stored for address 5, so each action must update both the device and storage.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.MoreActivity;
import com.braralor.meshlamp.ui.activity.SettingActivity;
import com.braralor.meshlamp.views.SwipeMenuLayout;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.LightService;
import com.ws.mesh.europole.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlarmFragmentTest {
    private TelinkLightService service;
    private MoreActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        AppTestSetup.app();
        service = TelinkLightService.Instance();
        AppTestSetup.insertDevice(5, "Plug", 0xA700, null);
    }

    /** Stores the alarms in the device's row, loads the devices and opens page 7 for address 5. */
    private void open(String alarmsJson, ConnectionStatus status) {
        // The DAO takes the address as a string id, matching the id column that insertDevice
        // writes.
        AppContext.deviceDao().saveAlarms(alarmsJson, "5");
        AppContext.devices = AppContext.deviceDao().getAllDevices();
        AppContext.devices.get(5).connectionStatus = status;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)
                .putExtra("page_type", 7).putExtra("mCurrMeshAddress", 5);
        activity = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.alarm_data_list_view);
        service.sentCommands.clear();
    }

    private View row(int position) {
        // Passing null as convertView makes a new row on each call. The recycling test passes an
        // old row instead.
        return list.getAdapter().getView(position, null, list);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String storedAlarms() {
        return AppTestSetup.column(5, "alarmtext");
    }

    private LightService.Command lastCommand() {
        return service.sentCommands.get(service.sentCommands.size() - 1);
    }

    /**
     * The two alarms carry order 2 and 1, so the list must sort by order and show alarm 2 first
     * even though it comes second in the JSON. Alarm 2 is off and alarm 1 is on.
     */
    private static final String TWO = "[{\"id\":1,\"hour\":22,\"minute\":30,\"repeat\":127,\"mode\":0,\"enabled\":true,\"order\":2},"
            + "{\"id\":2,\"hour\":7,\"minute\":5,\"repeat\":62,\"mode\":3,\"enabled\":false,\"order\":1}]";

    @Test
    public void listShowsStoredAlarmsInOrderWithTimeDaysAndEvent() {
        open(TWO, ConnectionStatus.ON);

        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is alarm 2, because its order is 1.
        View first = row(0);
        assertEquals("07:05", text(first, R.id.alarm_time_data));
        assertEquals("Mon Tue Wed Thu Fri ,  Scene 2", text(first, R.id.alarm_week_data));
        assertFalse(((SwitchCompat) first.findViewById(R.id.alarm_status)).isChecked());
        View second = row(1);
        assertEquals("22:30", text(second, R.id.alarm_time_data));
        assertEquals("Sun Mon Tue Wed Thu Fri Sat ,  Turn on", text(second, R.id.alarm_week_data));
        assertTrue(((SwitchCompat) second.findViewById(R.id.alarm_status)).isChecked());
    }

    @Test
    public void switchSendsTheOnAndOffPacketsAndStores() {
        open(TWO, ConnectionStatus.ON);
        SwitchCompat onOff = row(0).findViewById(R.id.alarm_status);

        // Switching on alarm 2, which is off in storage, sends its full alarm packet and marks it
        // enabled in storage. The 300 ms idle lets delayed sends run.
        onOff.setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals((byte) 0xE5, lastCommand().opcode);
        assertEquals(5, lastCommand().address);
        assertEquals(Arrays.toString(new byte[]{2, 2, (byte) 0x92, 0, 62, 7, 5, 0, 1}),
                Arrays.toString(lastCommand().params));
        assertTrue(JsonUtils.fromJson(storedAlarms()).get(2).enabled);

        // The off path is checked without idling, so it must send at once, and its packet is
        // shorter than the on packet.
        onOff.setChecked(false);
        assertEquals(Arrays.toString(new byte[]{1, 2, 0, 0, 0, 0, 0, 0}), Arrays.toString(lastCommand().params));
        assertFalse(JsonUtils.fromJson(storedAlarms()).get(2).enabled);
    }

    @Test
    public void aRecycledRowDoesNotSwitchTheAlarmItShowedBefore() {
        open(TWO, ConnectionStatus.ON);
        // Binding position 1 into the view made for position 0 must not fire row 0's switch
        // listener with alarm 1's checked state. No command goes out, and alarm 2 stays disabled.
        list.getAdapter().getView(1, row(0), list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertTrue(service.sentCommands.isEmpty());
        assertFalse(AppContext.devices.get(5).alarms.get(2).enabled);
    }

    @Test
    public void deleteSendsTheRemovalAndStoresTheRest() {
        open(TWO, ConnectionStatus.ON);

        // row(1) is alarm 1. Deleting it sends a two-byte removal and leaves only alarm 2 stored
        // and listed.
        row(1).findViewById(R.id.delete_alarm).performClick();

        assertEquals((byte) 0xE5, lastCommand().opcode);
        assertEquals(Arrays.toString(new byte[]{1, 1}), Arrays.toString(lastCommand().params));
        assertNull(JsonUtils.fromJson(storedAlarms()).get(1));
        assertEquals(62, JsonUtils.fromJson(storedAlarms()).get(2).repeat);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void deleteOnAnOfflineDeviceIsRefused() {
        open(TWO, ConnectionStatus.OFFLINE);

        // On an offline device, delete is refused with a toast, sends nothing and leaves both
        // alarms stored.
        row(1).findViewById(R.id.delete_alarm).performClick();

        assertTrue(service.sentCommands.isEmpty());
        assertEquals(activity.getString(R.string.device_offline_not_set), ShadowToast.getTextOfLatestToast());
        assertEquals(2, JsonUtils.fromJson(storedAlarms()).size());
    }

    @Test
    public void addTakesTheFirstFreeIdAndOpensTheEditor() {
        // Ids 1 and 3 are taken, so the first free id is 2. Each entry gives only an id and a
        // repeat.
        open("[{\"id\":1,\"repeat\":1},{\"id\":3,\"repeat\":1}]", ConnectionStatus.ON);

        activity.findViewById(R.id.add_new_device_alarm).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("page_type", 0));
        assertEquals(2, started.getIntExtra("id", 0));
        assertEquals(5, started.getIntExtra("mCurrMeshAddress", 0));
    }

    @Test
    public void addGivesAToastWhenAllFourIdsAreTaken() {
        // With ids 1 to 4 all taken, no editor opens and the max-alarm toast shows.
        open("[{\"id\":1,\"repeat\":1},{\"id\":2,\"repeat\":1},{\"id\":3,\"repeat\":1},{\"id\":4,\"repeat\":1}]",
                ConnectionStatus.ON);

        activity.findViewById(R.id.add_new_device_alarm).performClick();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.max_alarm_reminder), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addOnAnAddressWithNoDeviceIsRefused() {
        // No device exists at address 9: devices are loaded without inserting one, and open is not
        // used.
        AppContext.devices = AppContext.deviceDao().getAllDevices();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)
                .putExtra("page_type", 7).putExtra("mCurrMeshAddress", 9);
        activity = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();

        activity.findViewById(R.id.add_new_device_alarm).performClick();

        assertNull(shadowOf(activity).getNextStartedActivity());
        // A missing device gives the same toast as an offline one.
        assertEquals(activity.getString(R.string.device_offline_not_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipingARowRevealsItsMenu() {
        open(TWO, ConnectionStatus.ON);
        // The row's root view is the SwipeMenuLayout itself.
        SwipeMenuLayout swipe = (SwipeMenuLayout) row(0);
        // The row is measured and laid out by hand at 480 px wide so the menu children get real
        // widths. A row that was never laid out reports 0.
        swipe.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        swipe.layout(0, 0, 480, swipe.getMeasuredHeight());
        int menu = swipe.findViewById(R.id.edit_alarm).getWidth() + swipe.findViewById(R.id.delete_alarm).getWidth();

        // Touch goes down at x 400 and then moves left to 300 and to 0. A drag longer than the
        // menu must stop with scrollX at exactly the menu's width.
        swipe.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 400, 10, 0));
        swipe.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 300, 10, 0));
        swipe.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_MOVE, 0, 10, 0));

        assertTrue(menu > 0);
        assertEquals(menu, swipe.getScrollX());
        // quickClose must bring scrollX back to 0 at once, with no looper idling.
        swipe.quickClose();
        assertEquals(0, swipe.getScrollX());
    }
}
