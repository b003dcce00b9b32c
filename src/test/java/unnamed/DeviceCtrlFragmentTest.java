/*
 * Drives the device control screen the way a user would and checks the exact light commands it
 * sends. `open` registers one device, starts the content activity for its address, waits for
 * startup and then clears the command log, so each test sees only the commands its own actions
 * cause. Touches, clicks and fake device reports go into the fragment's picker, brightness bar and
 * slot buttons. The sent list is then compared, as text, with commands built by `command`. `setUp`
 * empties the three preset stores, so each slot shows its default unless a test saves its own
 * entry first.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.LightService;
import com.telink.bluetooth.light.NotificationInfo;
import com.ws.mesh.europole.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceCtrlFragmentTest {
    /**
     * Shared test service whose `sentCommands` list records every command the screen sends.
     */
    private TelinkLightService service;
    private ContentActivity activity;
    private DeviceCtrlFragment fragment;

    @Before
    public void setUp() {
        service = AppTestSetup.start();
        // Clearing the stores makes labels such as "Yellow" and hues such as 60 come from the
        // defaults and not from an earlier test.
        AppPrefs.setLumpFourC("");
        AppPrefs.setLumpFourW("");
        AppPrefs.setLumpFive("");
    }

    /**
     * The device is added before the activity is built, because the activity reads the device for
     * its address while it starts.
     */
    private void open(int address, int type) {
        AppTestSetup.addDevice(address, type, true);
        activity = Robolectric.buildActivity(ContentActivity.class, AppTestSetup.open(address)).setup().get();
        // Idling 200 ms on the main looper lets the fragment finish laying out, so the picker and
        // bar have a width, height and starting position.
        idle(200);
        fragment = (DeviceCtrlFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_content);
        // Anything sent while the screen opened is discarded here, so expected lists start with
        // the test's first action.
        service.sentCommands.clear();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Each call makes one event stamped with the current uptime; the throttling in the tests
     * depends on these times and on idling between events.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private String sent() {
        return service.sentCommands.toString();
    }

    /**
     * Each int is cast to a byte, so 255 becomes -1. The string comes from the same
     * `Command.toString` the service logs, so the expected and sent lists print alike.
     */
    private static String command(int opcode, int address, int... params) {
        byte[] bytes = new byte[params.length];
        for (int i = 0; i < params.length; i++) bytes[i] = (byte) params[i];
        return new LightService.Command((byte) opcode, address, bytes).toString();
    }

    private TextView text(int id) {
        return fragment.getView().findViewById(id);
    }

    @Test
    public void aColourLightOpensTheControlAndItsPickerSendsThrottledColours() {
        // A fresh device shows 50% brightness, which also sets the bar to the middle of its range
        // (0.5).
        open(5, 0xA103);
        assertEquals("50%", text(R.id.device_current_brightness).getText().toString());
        assertEquals(0.5f, fragment.brightnessSeekBar.getPosition(), 0f);

        View picker = fragment.colorPicker;
        float cx = picker.getWidth() / 2f, cy = picker.getHeight() / 2f;
        assertTrue(cx > 0);
        // Of these three events only the down and the up reach the log; the move comes within the
        // throttle window and is dropped. The lift repeats the cyan point, which gives the second
        // expected command.
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth(), cy);   // right edge: red
        touch(picker, MotionEvent.ACTION_MOVE, 0, cy);                   // left edge: cyan, within 80 ms
        touch(picker, MotionEvent.ACTION_UP, 0, cy);                     // the lift is always sent
        // Waiting 100 ms moves past the 80 ms window, so the next down is sent at once.
        idle(100);
        touch(picker, MotionEvent.ACTION_DOWN, cx, picker.getHeight());  // bottom: hue 90
        // The three bytes after the leading 9 are red, green and blue. Hue 90 gives red 255 × 0.5
        // = 127.5, sent as 128. Picker commands carry 1 in the next-to-last byte.
        assertEquals(Arrays.asList(
                command(0xE2, 5, 9, 255, 0, 0, 0, 0, 0, 1, 7),
                command(0xE2, 5, 9, 0, 255, 255, 0, 0, 0, 1, 7),
                command(0xE2, 5, 9, 128, 255, 0, 0, 0, 0, 1, 7)).toString(), sent());
    }

    @Test
    public void presetSlotsSendTheirSavedOrDefaultColourAndMoveThePicker() {
        // -16776961 is 0xFF0000FF, opaque blue. Key "1" names the second slot, as the label on
        // `tv_ctrl_2` shows, so slots are keyed from zero.
        AppPrefs.setLumpFourC("{\"1\":{\"name\":\"Sky\",\"value\":-16776961}}");
        open(5, 0xA101);
        assertEquals("Sky", text(R.id.tv_ctrl_2).getText().toString());
        assertEquals("Yellow", text(R.id.tv_ctrl_3).getText().toString());

        // A preset click sends its colour and also moves the picker to that colour's hue: 240 for
        // blue and 60 for the default yellow. Preset commands carry 0 where picker commands carry
        // 1.
        fragment.getView().findViewById(R.id.iv_ctrl_2).performClick();
        assertEquals(240f, fragment.colorPicker.getPoint()[0], 0.5f);
        fragment.getView().findViewById(R.id.iv_ctrl_3).performClick();
        assertEquals(60f, fragment.colorPicker.getPoint()[0], 0.5f);
        assertEquals(Arrays.asList(
                command(0xE2, 5, 9, 0, 0, 255, 0, 0, 0, 0, 7),
                command(0xE2, 5, 9, 255, 255, 0, 0, 0, 0, 0, 7)).toString(), sent());
    }

    @Test
    public void theBrightnessBarSendsItsLevelThrottledWithAFloorOfFive() {
        open(5, 0xA101);
        View bar = fragment.brightnessSeekBar;
        // Touching left of the bar clamps it to its floor of 5%, which is shown and sent at once.
        touch(bar, MotionEvent.ACTION_DOWN, -10, 5);
        assertEquals("5%", text(R.id.device_current_brightness).getText().toString());
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() + 10, 5);  // shown, not sent
        assertEquals("100%", text(R.id.device_current_brightness).getText().toString());
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() + 10, 5);
        // The move past the right edge only changes the label; the lift sends the final 100.
        assertEquals(Arrays.asList(command(0xD2, 5, 5), command(0xD2, 5, 100)).toString(), sent());
    }

    @Test
    public void theModeButtonSwitchesToWhiteLevelsAndBack() {
        open(5, 0xA101);
        fragment.getView().findViewById(R.id.change_mode).performClick();
        assertEquals(View.GONE, fragment.colorGroupLayout.getVisibility());
        assertEquals(View.VISIBLE, fragment.colorGroupChangeLayout.getVisibility());
        // After the mode switch the first slot shows a 25% white level with the first level icon,
        // in place of the colour name "Red".
        assertEquals("25%", text(R.id.tv_ctrl_1).getText().toString());
        assertEquals(R.drawable.icon_two_channel_level1, shadowOf(fragment.levelIcons[0].getDrawable()).getCreatedFromResId());

        // A white level: full cold channel of a dimmer (last byte 8), then its brightness.
        fragment.getView().findViewById(R.id.iv_ctrl_2).performClick();
        // Idling 300 ms lets the brightness command that follows the channel command go out before
        // the check.
        idle(300);
        // The white level goes out as two commands: a channel command with 255 in the cold byte
        // and 50 in the byte after it, then a brightness command with the same 50.
        assertEquals(Arrays.asList(command(0xE2, 5, 9, 0, 0, 0, 255, 0, 50, 0, 8), command(0xD2, 5, 50)).toString(), sent());

        fragment.getView().findViewById(R.id.change_group_mode).performClick();
        assertEquals(View.VISIBLE, fragment.colorGroupLayout.getVisibility());
        // Switching back restores the colour slots, whose first default label is "Red".
        assertEquals("Red", text(R.id.tv_ctrl_1).getText().toString());
    }

    @Test
    public void aWarmLightUsesTheWarmChannelAndItsOwnPresets() {
        // A saved entry under key "10" replaces the name and level of this device's first white
        // slot; the colour stores cleared in setUp are not used here.
        AppPrefs.setLumpFive("{\"10\":{\"name\":\"Read\",\"value\":80}}");
        open(6, 0xA201);
        fragment.getView().findViewById(R.id.change_mode).performClick();
        assertEquals("Read", text(R.id.tv_ctrl_1).getText().toString());
        fragment.getView().findViewById(R.id.iv_ctrl_1).performClick();
        idle(300);
        // The warm byte, not the cold one, is 255; the level 80 is repeated in the brightness
        // command, and the last byte is 16 rather than 8.
        assertEquals(Arrays.asList(command(0xE2, 6, 9, 0, 0, 0, 0, 255, 80, 0, 16), command(0xD2, 6, 80)).toString(), sent());
    }

    @Test
    public void statusAndColourReportsOfTheDeviceMoveTheBarAndPicker() {
        open(5, 0xA101);
        // Entries for other addresses are skipped; the screen takes only its own device's
        // brightness, 30, which sets the label and the bar to 0.3.
        List<OnlineStatus.OnlineStatusEntry> entries = Arrays.asList(
                new OnlineStatus.OnlineStatusEntry(7, ConnectionStatus.ON, 90, 1, 0),
                new OnlineStatus.OnlineStatusEntry(5, ConnectionStatus.ON, 30, 1, 0));
        service.notifyOnlineStatus(entries);
        idle(10);
        assertEquals("30%", text(R.id.device_current_brightness).getText().toString());
        assertEquals(0.3f, fragment.brightnessSeekBar.getPosition(), 0.001f);

        // A colour report moves the picker to the reported hue (pure blue, 240) and takes the
        // bar's level from the last byte, 40 giving 0.4.
        service.notifyEvent(DeviceEvent.GET_COLOR, new NotificationInfo(5, new byte[]{0, 0, (byte) 255, 0, 0, 0, 40}));
        idle(10);
        assertEquals(240f, fragment.colorPicker.getPoint()[0], 0.5f);
        assertEquals(0.4f, fragment.brightnessSeekBar.getPosition(), 0.001f);

        // Another address, a pure white report and an entry with status 0 move nothing.
        service.notifyEvent(DeviceEvent.GET_COLOR, new NotificationInfo(9, new byte[]{(byte) 255, 0, 0, 0, 0, 0, 90}));
        service.notifyEvent(DeviceEvent.GET_COLOR, new NotificationInfo(5, new byte[]{(byte) 255, (byte) 255, (byte) 255, 0, 0, 0, 90}));
        service.notifyOnlineStatus(Arrays.asList(new OnlineStatus.OnlineStatusEntry(5, ConnectionStatus.OFF, 90, 0, 0)));
        idle(10);
        assertEquals(240f, fragment.colorPicker.getPoint()[0], 0.5f);
        assertEquals(0.4f, fragment.brightnessSeekBar.getPosition(), 0.001f);
        // Reports only move the controls; none of them sends a command back to the device.
        assertEquals("[]", sent());
    }

    @Test
    public void aLongPressOpensTheSlotEditor() {
        open(5, 0xA101);
        fragment.getView().findViewById(R.id.iv_ctrl_3).performLongClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoChangeActivity.class.getName(), intent.getComponent().getClassName());
        // A long press opens the slot editor with the slot's zero-based index, so the third slot
        // passes 2.
        assertEquals(3, intent.getIntExtra("page_type", 0));
        assertEquals(2, intent.getIntExtra("color_id", -1));
        assertEquals(4, intent.getIntExtra("color_lump_type", 0));
    }
}
