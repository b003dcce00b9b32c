/*
 * Tests PowerSwitchFragment, the page ContentActivity shows for the switch at mesh address 8,
 * against the recording TelinkLightService. open stores the device, can plant a delay alarm due
 * some seconds from now, opens the page and clears the command list. That way each test sees only
 * the commands caused by its own taps or reports. Checks cover the switch tap, choosing and
 * storing a delay, a delay that cannot be stored, the timing row, and online reports naming this
 * device.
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
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.MoreActivity;
import com.telink.bluetooth.light.ConnectionStatus;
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
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PowerSwitchFragmentTest {
    private TelinkLightService service;
    private ContentActivity activity;
    private PowerSwitchFragment fragment;
    private DeviceInfo device;

    @Before
    public void setUp() {
        service = AppTestSetup.start();
    }

    /**
     * Alarm id 1 is set to the clock time pendingSeconds ahead; Calendar.MONTH counts from 0,
     * hence the +1. stored is passed to addDevice, and with false, saving a delay later reports
     * Failed.
     */
    private void open(boolean stored, int pendingSeconds) {
        device = AppTestSetup.addDevice(8, 0xA701, stored);
        if (pendingSeconds > 0) {
            Calendar at = Calendar.getInstance();
            at.add(Calendar.SECOND, pendingSeconds);
            AlarmInfo delay = new AlarmInfo();
            delay.id = 1;
            delay.month = at.get(Calendar.MONTH) + 1;
            delay.day = at.get(Calendar.DAY_OF_MONTH);
            delay.hour = at.get(Calendar.HOUR_OF_DAY);
            delay.minute = at.get(Calendar.MINUTE);
            delay.second = at.get(Calendar.SECOND);
            device.alarms.put(1, delay);
        }
        activity = Robolectric.buildActivity(ContentActivity.class, AppTestSetup.open(8)).setup().get();
        idle(10);
        fragment = (PowerSwitchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_content);
        service.sentCommands.clear();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String switchText() {
        return ((TextView) fragment.getView().findViewById(R.id.tv_switch)).getText().toString();
    }

    private String storedAlarms() {
        // Reads the alarmtext column of device 8's row, where "[]" means no alarms are stored.
        return AppTestSetup.column(8, "alarmtext");
    }

    @Test
    public void aSwitchOpensThePowerPageAndItsTapSendsPowerAndClearsThePendingDelay() {
        open(true, 120);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_dev_ctrl_color).getVisibility());
        // With a 120 s delay planted just before, the text must read 1 minute and 50 to 59
        // seconds. The colour tab is hidden on this page.
        assertTrue(switchText(), switchText().matches("开关将在1分5\\d秒后关闭"));

        fragment.getView().findViewById(R.id.img_main_switch).performClick();
        idle(300);
        // Within 300 ms the tap records 0xD0 to address 8 and then 0xE5 with [1, 1]. Afterwards
        // alarm 1 is gone from memory and storage, and no countdown message remains.
        assertEquals(Arrays.asList("Command(0xD0, 0x0008, [0, 0, 0])", "Command(0xE5, 0x0008, [1, 1])").toString(),
                service.sentCommands.toString());
        assertNull(device.alarms.get(1));
        assertEquals("[]", storedAlarms());
        assertFalse(fragment.countdownHandler.hasMessages(0));
    }

    @Test
    public void aChosenDelaySendsE5IsStoredAndCountsDown() {
        open(true, 0);
        fragment.getView().findViewById(R.id.ll_delay).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) popup.getContentView().findViewById(R.id.np_delay)).setValue(2);  // 10 min
        popup.getContentView().findViewById(R.id.tv_done).performClick();

        AlarmInfo delay = device.alarms.get(1);
        // Picker value 2 leaves between 590 and 600 seconds remaining. The E5 command carries 2, 1
        // and -128, then the alarm's month, day, hour, minute and second, then 0.
        long remaining = fragment.computeRemainingMillis();
        assertTrue(remaining > 590000 && remaining <= 600000);
        assertEquals(Arrays.asList(String.format("Command(0xE5, 0x0008, [2, 1, -128, %d, %d, %d, %d, %d, 0])",
                delay.month, delay.day, delay.hour, delay.minute, delay.second)).toString(), service.sentCommands.toString());
        assertEquals(0, delay.action);
        assertTrue(storedAlarms(), storedAlarms().contains("\"hour\":" + delay.hour));
        // The stored JSON holds the hour, the toast says Done and the popup closes. One second
        // later the countdown reads 9 minutes and 50 to 59 seconds.
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());

        idle(1000);
        assertTrue(switchText(), switchText().matches("开关将在9分5\\d秒后关闭"));
    }

    @Test
    public void aDelayThatCannotBeStoredIsDropped() {
        open(false, 0);
        fragment.getView().findViewById(R.id.ll_delay).performClick();
        // Pressing done with storage failing shows Failed and leaves no alarm in memory.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_done).performClick();
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertNull(device.alarms.get(1));
    }

    @Test
    public void theTimingRowOpensTheAlarmPage() {
        open(true, 0);
        fragment.getView().findViewById(R.id.ll_timing).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), intent.getComponent().getClassName());
        // Opens page 7 of MoreActivity for address 8 with EXTRA_FLAG set.
        assertEquals(7, intent.getIntExtra("page_type", 0));
        assertEquals(8, intent.getIntExtra("mCurrMeshAddress", 0));
        assertTrue(intent.getBooleanExtra(IntentKeys.EXTRA_FLAG, false));
    }

    @Test
    public void aReportListingAnotherDeviceFirstStillShowsThisOne() {
        open(true, 0);
        // Address 3 comes first in the list, yet the page still finds address 8 and shows it as
        // off.
        service.notifyOnlineStatus(Arrays.asList(new OnlineStatus.OnlineStatusEntry(3, ConnectionStatus.ON, 100, 1, 0),
                new OnlineStatus.OnlineStatusEntry(8, ConnectionStatus.OFF, 100, 1, 0)));
        idle(10);
        assertEquals("Switch is off", switchText());
        assertEquals(ConnectionStatus.OFF, device.connectionStatus);
    }

    @Test
    public void aReportOfTheOtherStateShowsItAndDropsThePendingDelay() {
        open(true, 120);
        // While the delay is pending, a report of ON sends nothing. OFF then shows the off text,
        // sends the same E5 [1, 1] the switch tap sends, and drops alarm 1.
        service.notifyOnlineStatus(Arrays.asList(new OnlineStatus.OnlineStatusEntry(8, ConnectionStatus.ON, 100, 1, 0)));
        assertEquals("[]", service.sentCommands.toString());

        service.notifyOnlineStatus(Arrays.asList(new OnlineStatus.OnlineStatusEntry(8, ConnectionStatus.OFF, 100, 1, 0)));
        idle(10);
        assertEquals("Switch is off", switchText());
        assertEquals("[Command(0xE5, 0x0008, [1, 1])]", service.sentCommands.toString());
        assertNull(device.alarms.get(1));
        assertEquals(ConnectionStatus.OFF, device.connectionStatus);
    }
}
