/*
 * Drives the day/night rhythm editor for lamp 5 the way a user reaches it. open seeds a device
 * with a stored rhythm JSON through DayNightSettingFragmentTest.setUpDevice, starts MoreActivity
 * on page 8, clicks the day or night row, and builds DayNightActivity from the intent that click
 * started. Each test then edits values through the dialogs, or leaves them unset, and calls save.
 * Three outputs are checked together: the commands the service recorded, the rhythm JSON stored
 * for the device, and the toast plus finishing state. open clears the recorded commands last, so
 * the assertions see only what save sends.
 */
package com.braralor.meshlamp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braralor.meshlamp.service.TelinkLightService;
import com.ws.mesh.europole.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.Collections;

import unnamed.AppContext;
import unnamed.DayNightSettingFragmentTest;

@RunWith(RobolectricTestRunner.class)
public class DayNightActivityTest {
    /**
     * The instance returned by setUpDevice; its sentCommands list records every command the
     * screens send.
     */
    private TelinkLightService service;
    private DayNightActivity activity;

    /** The rhythm page of lamp 5, then its sunset (day) or sunrise (night) editor. */
    private void open(String dayNightJson, boolean day) {
        service = DayNightSettingFragmentTest.setUpDevice(dayNightJson);
        // Page 8 with address 5 is the rhythm page. The editor is reached only through its row
        // click, so its intent carries whatever extras that page puts on it.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)
                .putExtra("page_type", 8).putExtra("mCurrMeshAddress", 5)).setup().get();
        more.findViewById(day ? R.id.rl_day : R.id.rl_night).performClick();
        // Robolectric does not run the activity that the click started, so its intent is taken
        // here and built by hand.
        Intent intent = shadowOf(more).getNextStartedActivity();
        activity = Robolectric.buildActivity(DayNightActivity.class, intent).setup().get();
        // Clearing after setup keeps commands sent while the two screens opened out of the save
        // assertions.
        service.sentCommands.clear();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void save() {
        activity.findViewById(R.id.save_day_night).performClick();
        // The shared idle helper drains the work posted by the save click before anything is
        // checked.
        DayNightSettingFragmentTest.idle(10);
    }

    @Test
    public void editsTheSunsetSendsItWhenEnabledAndStores() {
        // daySwitchOn true is what lets the sunset be sent. The stored nightDuration of 15 must
        // survive this edit, which the stored JSON check below confirms.
        open("{\"dayStartHour\":6,\"dayStartMinute\":30,\"dayDuration\":20,\"daySwitchOn\":true,\"nightDuration\":15}", true);
        assertEquals("06:30", text(R.id.tv_time));
        assertEquals("20 min", text(R.id.tv_durtime));
        // The time dialog's own save button writes only to the activity's label, not to the
        // device.
        activity.findViewById(R.id.rl_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Sunset", ((TextView) dialog.findViewById(R.id.tv_day_night_name)).getText().toString());
        TimePicker time = dialog.findViewById(R.id.day_night_start_time);
        time.setHour(7);
        time.setMinute(15);
        dialog.findViewById(R.id.save_day_night_change).performClick();
        assertEquals("07:15", text(R.id.tv_time));
        activity.findViewById(R.id.rl_durtime).performClick();
        NumberPicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.day_night_dur_time);
        // NumberPicker.setValue calls setValueInternal with notify false, so the value-change
        // listener never fires. Calling it by reflection with true makes the listener run as it
        // would on a user scroll.
        ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                ClassParameter.from(int.class, 10), ClassParameter.from(boolean.class, true));
        ShadowDialog.getLatestDialog().findViewById(R.id.save_day_night_change).performClick();
        assertEquals("10 min", text(R.id.tv_durtime));
        // Nothing reaches the device's bean before save.
        assertEquals(6, AppContext.devices.get(5).dayNightBean.dayStartHour);

        save();
        // The whole command is compared in its string form, with opcode, address and parameter
        // bytes together. Any change to the packet layout fails here.
        assertEquals(Collections.singletonList("Command(0xE5, 0x0005, [2, 15, -110, 0, 127, 7, 15, 0, 15, 10])"),
                DayNightSettingFragmentTest.sent(service));
        JSONObject stored = JSON.parseObject(DayNightSettingFragmentTest.storedRhythm());
        assertEquals(Arrays.asList(7, 15, 10, 15), Arrays.asList(stored.getIntValue("dayStartHour"),
                stored.getIntValue("dayStartMinute"), stored.getIntValue("dayDuration"), stored.getIntValue("nightDuration")));
        // After save, the device's in-memory bean carries the edited hour, unlike the check made
        // before save.
        assertEquals(7, AppContext.devices.get(5).dayNightBean.dayStartHour);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDisabledSunriseIsStoredWithoutSending() {
        // No nightSwitchOn is stored, so the sunrise counts as disabled. The duration dialog is
        // then opened and saved without touching its picker.
        open("{\"nightStartHour\":21,\"nightStartMinute\":5}", false);
        activity.findViewById(R.id.rl_durtime).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_day_night_change).performClick();
        save();
        // A disabled sunrise sends nothing, yet the screen still stores the rhythm and finishes.
        assertEquals(0, DayNightSettingFragmentTest.sent(service).size());
        // The untouched picker stores a night duration of 1, so the duration counts as set and
        // save is allowed.
        assertEquals(1, JSON.parseObject(DayNightSettingFragmentTest.storedRhythm()).getIntValue("nightDuration"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unsetValuesAreRefused() {
        // No stored rhythm at all: the rhythm page gives the device an empty one.
        open(null, false);
        // With no stored duration, the label shows the placeholder text instead of a number.
        assertEquals("Please choose", text(R.id.tv_durtime));
        save();
        assertEquals("Please set a start time and a duration first.", ShadowToast.getTextOfLatestToast());
        // A refused save writes no rhythm, sends nothing and keeps the editor open.
        assertEquals(null, DayNightSettingFragmentTest.storedRhythm());
        assertEquals(0, service.sentCommands.size());
        assertFalse(activity.isFinishing());
    }
}
