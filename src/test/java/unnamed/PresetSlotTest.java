/*
 * Drives the lamp control screen (ContentActivity) and its slot editor (InfoChangeActivity) under
 * Robolectric, checking what a saved slot shows and sends. Each test adds a lamp through
 * AppTestSetup and opens the control screen for its address. It long-presses a slot to open the
 * editor, touches a picker, saves, and compares the recorded commands with strings built by
 * command. The control screen is then resumed, and later rebuilt from scratch, and slot taps the
 * slot to read its label and capture what it sends. edit and slot both clear the shared service's
 * sentCommands, so each check sees only the commands of the step it measures.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.telink.bluetooth.light.LightService;
import com.ws.mesh.europole.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

/** A slot changed in InfoChangeActivity, as the control screen shows and sends it. */
@RunWith(RobolectricTestRunner.class)
public class PresetSlotTest {
    /**
     * Returned by AppTestSetup.start; its sentCommands list is what every assertion reads.
     */
    private TelinkLightService service;

    @Before
    public void setUp() {
        service = AppTestSetup.start();
        // Writes empty strings to the three preset entries before each test, so every test starts
        // from the same stored presets.
        AppPrefs.setLumpFourC("");
        AppPrefs.setLumpFourW("");
        AppPrefs.setLumpFive("");
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks due by then; the screens post
     * delayed work, so without this their effects never arrive.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Sends a single ACTION_UP at (x, y), in the view's own coordinates, with no preceding down;
     * the picker and the level bar take their value from this event alone.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String command(int opcode, int address, int... params) {
        byte[] bytes = new byte[params.length];
        for (int i = 0; i < params.length; i++) bytes[i] = (byte) params[i];
        // Each int is narrowed to a byte, so 255 is stored as -1 and prints as -1; command(0xD2,
        // 6, 100) gives "Command(0xD2, 0x0006, [100])", the same text the recorded list prints.
        return new LightService.Command((byte) opcode, address, bytes).toString();
    }

    private ActivityController<ContentActivity> control(int address) {
        // setup() runs create, start, resume and visible; the 200 ms idle lets the screen's posted
        // start-up work finish before any slot is touched.
        ActivityController<ContentActivity> control = Robolectric.buildActivity(ContentActivity.class, AppTestSetup.open(address)).setup();
        idle(200);
        return control;
    }

    private static View view(ActivityController<ContentActivity> control, int id) {
        // The slots live in the fragment held by the activity_content container, not in the
        // activity's own layout.
        return control.get().getSupportFragmentManager().findFragmentById(R.id.activity_content).getView().findViewById(id);
    }

    /** Long-presses the slot and opens the editor it asks for over the control screen. */
    private InfoChangeActivity edit(ActivityController<ContentActivity> control, int slot) {
        // The long press only records the start of InfoChangeActivity; the editor is built here
        // from that recorded intent.
        view(control, slot).performLongClick();
        // Pauses and stops the control screen, as the editor would cover it; the tests later
        // resume it with restart().start().resume().
        control.pause().stop();
        InfoChangeActivity editor = Robolectric.buildActivity(InfoChangeActivity.class,
                shadowOf(control.get()).getNextStartedActivity()).setup().get();
        idle(10);
        // Cleared after opening, so any commands sent while the editor started are not counted.
        service.sentCommands.clear();
        return editor;
    }

    /** The slot's label, and what a tap on it sends. */
    private String slot(ActivityController<ContentActivity> control, int icon, int label) {
        service.sentCommands.clear();
        view(control, icon).performClick();
        idle(300);
        // Label text, a space, then the list's toString, e.g. "#00FFFF [Command(0xE2, 0x0005,
        // [...])]".
        return ((TextView) view(control, label)).getText() + " " + service.sentCommands;
    }

    @Test
    public void aColourSavedIntoAColourSlotIsShownAndSentByItAfterReturnAndRestart() {
        AppTestSetup.addDevice(5, 0xA101, true);
        ActivityController<ContentActivity> control = control(5);
        InfoChangeActivity editor = edit(control, R.id.iv_ctrl_3);
        View picker = editor.findViewById(R.id.slot_color_picker);
        touch(picker, 0, picker.getHeight() / 2f);  // left edge: cyan
        editor.findViewById(R.id.slot_save).performClick();
        // Checked without idling, so this command is sent at once when save is clicked.
        String cyan = command(0xE2, 5, 9, 0, 255, 255, 0, 0, 0, 0, 7);
        assertEquals(Arrays.asList(cyan).toString(), service.sentCommands.toString());
        assertTrue(editor.isFinishing());

        // Returning to the same instance: the slot must already show and send the saved colour.
        control.restart().start().resume();
        assertEquals("#00FFFF [" + cyan + "]", slot(control, R.id.iv_ctrl_3, R.id.tv_ctrl_3));
        // A freshly built screen for the same address proves the colour was stored, not only held
        // by the old instance.
        control.pause().stop().destroy();
        assertEquals("#00FFFF [" + cyan + "]", slot(control(5), R.id.iv_ctrl_3, R.id.tv_ctrl_3));
    }

    @Test
    public void aWhiteLevelSavedIntoAWhiteSlotIsShownAndSentByItAfterReturnAndRestart() {
        AppTestSetup.addDevice(6, 0xA201, true);
        ActivityController<ContentActivity> control = control(6);
        // Switches the screen to its white slots before the long press.
        view(control, R.id.change_mode).performClick();
        InfoChangeActivity editor = edit(control, R.id.iv_ctrl_2);
        // The level the editor shows before any touch.
        assertEquals("50%", ((TextView) editor.findViewById(R.id.slot_level_text)).getText().toString());
        View bar = editor.findViewById(R.id.slot_level);
        touch(bar, bar.getWidth(), 5);  // right end: 100%
        editor.findViewById(R.id.slot_save).performClick();
        // Idled here, unlike the colour case, because the second command is only recorded after
        // the wait.
        idle(300);
        String sent = Arrays.asList(command(0xE2, 6, 9, 0, 0, 0, 0, 255, 100, 0, 16), command(0xD2, 6, 100)).toString();
        assertEquals(sent, service.sentCommands.toString());
        assertTrue(editor.isFinishing());

        control.restart().start().resume();
        assertEquals("100% " + sent, slot(control, R.id.iv_ctrl_2, R.id.tv_ctrl_2));
        control.pause().stop().destroy();
        control = control(6);
        // The rebuilt screen needs the mode switch again, while the restarted instance at 122 kept
        // it.
        view(control, R.id.change_mode).performClick();
        assertEquals("100% " + sent, slot(control, R.id.iv_ctrl_2, R.id.tv_ctrl_2));
    }
}
