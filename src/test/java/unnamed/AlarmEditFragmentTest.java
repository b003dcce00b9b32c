/*
 * Tests the alarm editor, SettingActivity on page_type 1, for device address 5. Each test builds
 * the activity from intent extras that describe alarm 2 at 07:05, clicks save, and then checks the
 * last command the service recorded, the alarm JSON stored in the device row or the network, and
 * the toast. setUp seeds a Plug row of type 0xA700, reloads AppContext.devices from the database
 * and marks address 5 online, because save refuses a device that is not connected. A refused save
 * must leave no command, no stored alarms and an open activity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.SettingActivity;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.LightService;
import com.ws.mesh.europole.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlarmEditFragmentTest {
    private TelinkLightService service;
    private SettingActivity activity;

    @Before
    public void setUp() {
        // app() drops the database and preferences left by earlier tests and selects the default
        // network's tables, so the row inserted next lands in that network's device table.
        AppTestSetup.app();
        service = TelinkLightService.Instance();
        AppTestSetup.insertDevice(5, "Plug", 0xA700, null);
        // Devices are reloaded after the insert so the in-memory list holds the new row. Its
        // connection status is then set on that loaded object.
        AppContext.devices = AppContext.deviceDao().getAllDevices();
        AppContext.devices.get(5).connectionStatus = ConnectionStatus.ON;
    }

    /** Opens the editor for alarm 2 of address 5 at 07:05 with the given extras, then saves. */
    private void save(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra("page_type", 1).putExtra("mCurrMeshAddress", 5).putExtra("id", 2)
                .putExtra("hour", 7).putExtra("Min", 5).putExtras(extras);
        activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // Clearing after setup keeps any commands sent while the page opened out of the checks.
        service.sentCommands.clear();
        activity.findViewById(R.id.save_alarm).performClick();
        // 300 ms of main-looper time lets delayed work posted by save run before the command and
        // the storage are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private String storedAlarms() {
        return AppTestSetup.column(5, "alarmtext");
    }

    private LightService.Command lastCommand() {
        // Only the newest command is checked, so earlier traffic during save does not affect the
        // assertions.
        return service.sentCommands.get(service.sentCommands.size() - 1);
    }

    /**
     * Checks all four signs of a refused save together: the given reminder toast, no command, no
     * alarms column and an editor still open.
     */
    private void assertRefused(int reminder) {
        assertEquals(activity.getString(reminder), ShadowToast.getTextOfLatestToast());
        assertTrue(service.sentCommands.isEmpty());
        assertNull(storedAlarms());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void saveSendsTheRepeatingAlarmAndStoresIt() {
        // mode 3 with Dur 62 makes a repeating alarm. The stored entry keeps Dur as its repeat and
        // takes the time from the extras.
        save(new Intent().putExtra("mode", 3).putExtra("Dur", 62));

        assertEquals((byte) 0xE5, lastCommand().opcode);
        assertEquals(5, lastCommand().address);
        // AlarmFragmentTest expects these same bytes when its switch turns on a stored alarm 2
        // with repeat 62, mode 3, at 07:05. The editor and the list must therefore build this
        // packet the same way.
        assertEquals(Arrays.toString(new byte[]{2, 2, (byte) 0x92, 0, 62, 7, 5, 0, 1}),
                Arrays.toString(lastCommand().params));
        AlarmInfo stored = JsonUtils.fromJson(storedAlarms()).get(2);
        assertEquals(62, stored.repeat);
        assertEquals(3, stored.mode);
        assertEquals(7, stored.hour);
        assertTrue(stored.enabled);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aOneTimeAlarmCarriesTheDateOfItsNextOccurrence() {
        save(new Intent().putExtra("mode", 1).putExtra("Dur", 0));

        // The date bytes come from ViewUtils.nextDate for 07:05 at run time rather than being
        // fixed, so the check holds on any day. The stored month and day must match the same two
        // bytes.
        byte[] date = ViewUtils.nextDate(7, 5);
        assertEquals(Arrays.toString(new byte[]{2, 2, (byte) 0x81, date[0], date[1], 7, 5, 0, -1}),
                Arrays.toString(lastCommand().params));
        AlarmInfo stored = JsonUtils.fromJson(storedAlarms()).get(2);
        assertEquals(date[0], stored.month);
        assertEquals(date[1], stored.day);
    }

    @Test
    public void saveRefusesAMissingEvent() {
        // With no mode extra, the event counts as unchosen.
        save(new Intent().putExtra("Dur", 62));
        assertRefused(R.string.choose_event_reminder);
    }

    @Test
    public void saveRefusesAMissingRepeat() {
        // With no Dur extra, the repeat counts as unchosen even though an event is given.
        save(new Intent().putExtra("mode", 0));
        assertRefused(R.string.choose_week_reminder);
    }

    @Test
    public void cancellingTheCustomRepeatLeavesTheRepeatUnchosen() {
        // The page is opened with a mode but no Dur, so the repeat starts unchosen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra("page_type", 1).putExtra("mCurrMeshAddress", 5).putExtra("id", 2).putExtra("mode", 0);
        activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        activity.findViewById(R.id.choose_custom).performClick();
        // Cancelling the custom-days dialog must leave the repeat unchosen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared after the dialog so only the effects of save are checked. This test clicks save
        // directly, so it skips the 300 ms idle in save().
        service.sentCommands.clear();

        activity.findViewById(R.id.save_alarm).performClick();
        assertRefused(R.string.choose_week_reminder);
    }

    @Test
    public void saveRefusesAnOfflineDevice() {
        // Set after setUp's reload, on the object held in AppContext.devices, so the page built
        // next sees the device as offline.
        AppContext.devices.get(5).connectionStatus = ConnectionStatus.OFFLINE;
        save(new Intent().putExtra("mode", 0).putExtra("Dur", 62));
        assertRefused(R.string.alarm_online_reminder);
    }

    @Test
    public void anAlarmOfTheNetworkIsStoredWithTheNetwork() {
        // A fresh network is applied with its alarms cleared, so whatever ends up in
        // mesh.mAlarmStr comes from this save.
        Mesh mesh = new Mesh();
        mesh.name = "x";
        AppContext.getLightSettings().applyMesh(mesh);
        AppContext.getLightSettings().setAlarms(null);

        // type 1 with SceId 0 gives a network alarm. It is stored in the mesh's alarm string with
        // meshAddress 5, and the device row stays without alarms.
        save(new Intent().putExtra("type", 1).putExtra("SceId", 0).putExtra("Dur", 127));

        assertEquals(Arrays.toString(new byte[]{2, 2, (byte) 0x90, 0, 127, 7, 5, 0, -1}),
                Arrays.toString(lastCommand().params));
        assertEquals(5, JsonUtils.fromJson(mesh.mAlarmStr).get(2).meshAddress);
        assertNull(storedAlarms());
        assertTrue(activity.isFinishing());
    }
}
