/*
 * Tests the day and night rhythm page for lamp 5 under Robolectric. The rhythm is stored as JSON
 * in the lamp's dayandnight column, shown on the page, edited through time and duration dialogs,
 * and sent to the lamp as commands before it is stored again. The static helpers set up the
 * device, read the stored rhythm and filter the sent commands for the assertions.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.MoreActivity;
import com.telink.bluetooth.light.LightService;
import com.ws.mesh.europole.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DayNightSettingFragmentTest {
    /**
     * A complete day side switched on (06:30 for 20 min) and a complete night side switched off
     * (21:05 for 15 min).
     */
    static final String DAY_ON_NIGHT_OFF = "{\"dayStartHour\":6,\"dayStartMinute\":30,\"dayDuration\":20,\"daySwitchOn\":true,"
            + "\"nightStartHour\":21,\"nightStartMinute\":5,\"nightDuration\":15,\"nightSwitchOn\":false}";
    private TelinkLightService service;
    private MoreActivity activity;
    private DayNightSettingFragment fragment;

    /** The database as LauncherActivity leaves it, with lamp 5 storing the given rhythm (or none). */
    public static TelinkLightService setUpDevice(String dayNightJson) {
        AppTestSetup.app();
        // Inserts lamp 5 with the given rhythm JSON, or with none when null, then refreshes the
        // light settings.
        AppTestSetup.insertDevice(5, "Lamp", 0xA101, dayNightJson);
        AppContext.getLightSettings().refresh();
        return TelinkLightService.Instance();
    }

    public static String storedRhythm() {
        return AppTestSetup.column(5, "dayandnight");
    }

    public static List<String> sent(LightService service) {
        List<String> out = new ArrayList<>();
        for (LightService.Command c : service.sentCommands) {
            // Leaves out every 0xE4 command, so assertions see only the other commands in the
            // order they were sent.
            if (c.opcode != (byte) 0xE4) out.add(c.toString());
        }
        return out;
    }

    public static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the page as a user does: the device screen's more tab, then Day/night. */
    private void openFromDeviceScreen(String dayNightJson) {
        service = setUpDevice(dayNightJson);
        // Opens the device screen for address 5 and picks item 8 from the more tab's popup menu,
        // which must start MoreActivity.
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, AppTestSetup.open(5)).setup().get();
        content.findViewById(R.id.more_tab).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(8));
        Intent intent = shadowOf(content).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        fragment = (DayNightSettingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_third_content);
        // Commands sent while the screens opened are cleared, so tests count only those their own
        // actions send.
        service.sentCommands.clear();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // A short idle lets work posted by the click handlers run.
        idle(10);
    }

    private void dialogSave() {
        ShadowDialog.getLatestDialog().findViewById(R.id.save_day_night_change).performClick();
    }

    @Test
    public void theDeviceScreenOpensTheStoredRhythm() {
        openFromDeviceScreen(DAY_ON_NIGHT_OFF);
        assertEquals("06:30", text(R.id.tv_day_time));
        assertEquals("20 min", text(R.id.tv_day_durtime));
        assertEquals("21:05", text(R.id.tv_night_time));
        assertEquals("15 min", text(R.id.tv_night_durtime));
        // The switch images are checked by the drawable resource they were created from.
        assertEquals(R.drawable.diurnalrhythm_switch_on, shadowOf(((ImageView) activity.findViewById(R.id.iv_day_switch)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.nightrhythm_switch_off, shadowOf(((ImageView) activity.findViewById(R.id.iv_night_switch)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theTimeAndDurationDialogsChangeTheRhythm() {
        openFromDeviceScreen(DAY_ON_NIGHT_OFF);
        click(R.id.night_start_time);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog for the night start time is titled Sunrise and opens at the stored hour 21.
        assertEquals("Sunrise", ((TextView) dialog.findViewById(R.id.tv_day_night_name)).getText().toString());
        TimePicker time = dialog.findViewById(R.id.day_night_start_time);
        assertEquals(21, (int) time.getCurrentHour());
        time.setHour(22);
        time.setMinute(45);
        dialogSave();
        assertEquals(22, fragment.rhythmConfig.nightStartHour);
        assertEquals(45, fragment.rhythmConfig.nightStartMinute);
        assertEquals("22:45", text(R.id.night_start_time_data));

        click(R.id.day_durtime);
        NumberPicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.day_night_dur_time);
        assertEquals(20, picker.getValue());
        // NumberPicker.setValue does not notify its listener, so the private setValueInternal is
        // called with notify true, as a user scroll would be.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, 25), ClassParameter.from(boolean.class, true));
        dialogSave();
        assertEquals(25, fragment.rhythmConfig.dayDuration);
        assertEquals("25 min", text(R.id.day_durtime_data));

        // Cancel keeps the rhythm.
        click(R.id.day_start_time);
        ((TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.day_night_start_time)).setHour(3);
        // Cancel drops the hour 3 picked above and keeps the stored 6.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_day_night_change).performClick();
        assertEquals(6, fragment.rhythmConfig.dayStartHour);
    }

    @Test
    public void aPageForAnAddressWithNoDeviceStillOpensItsDialogs() {
        service = setUpDevice(null);
        // No device has address 9; page type 8 opens the rhythm page directly.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)
                .putExtra("page_type", 8).putExtra("mCurrMeshAddress", 9);
        activity = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        click(R.id.day_durtime);
        // The duration dialog still opens, titled Sunset for the day side.
        assertEquals("Sunset", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_day_night_name)).getText().toString());
    }

    @Test
    public void anUntouchedUnsetDurationIsSavedAsOneMinute() {
        openFromDeviceScreen(null);
        click(R.id.night_durtime);
        // With no stored rhythm the picker is saved untouched, and the duration becomes 1.
        dialogSave();
        assertEquals(1, fragment.rhythmConfig.nightDuration);
    }

    @Test
    public void saveSendsTheDayRhythmAndTheNightSwitchThenStores() {
        openFromDeviceScreen(DAY_ON_NIGHT_OFF);
        click(R.id.save_day_night);
        // Save sends one 0xE5 command to lamp 5 at once; its params carry the day start 6 and 30
        // and the duration 20.
        assertEquals(Arrays.asList("Command(0xE5, 0x0005, [2, 15, -110, 0, 127, 6, 30, 0, 15, 20])"), sent(service));
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // The second command, for the night switch, only goes out after a delay, so the test idles
        // 300 ms first.
        idle(300);
        assertEquals("Command(0xE5, 0x0005, [1, 16, 0, 0, 0, 0, 0, 0, 0])", sent(service).get(1));
        // The stored column then holds the same rhythm as the starting JSON.
        assertEquals(JSON.parseObject(DAY_ON_NIGHT_OFF), JSON.parseObject(storedRhythm()));
    }

    @Test
    public void aSwitchRefusesAnIncompleteSide() {
        // Only the night side is set, so the day side has no start time and no duration.
        openFromDeviceScreen("{\"nightStartHour\":21,\"nightStartMinute\":5,\"nightDuration\":15}");
        click(R.id.iv_day_switch);
        assertEquals("Please set a start time and a duration first.", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the day switch off and sends nothing.
        assertFalse(fragment.rhythmConfig.daySwitchOn);
        assertEquals(0, service.sentCommands.size());

        // The complete night side switches on and is saved at once.
        click(R.id.iv_night_switch);
        // Switching the complete night side on updates the lamp in the devices map, sends one
        // command carrying 21, 5 and 15, and stores the JSON.
        assertTrue(AppContext.devices.get(5).dayNightBean.nightSwitchOn);
        assertEquals(Arrays.asList("Command(0xE5, 0x0005, [2, 16, -110, 0, 127, 21, 5, 0, 16, 15])"), sent(service));
        assertTrue(JSON.parseObject(storedRhythm()).getBooleanValue("nightSwitchOn"));
    }
}
