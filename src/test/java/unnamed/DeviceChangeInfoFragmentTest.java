/*
 * Tests the device info page for lamp 5 under Robolectric: InfoChangeActivity on page type 2 hosts
 * DeviceChangeInfoFragment. The fragment shows the name, sends commands through the
 * TelinkLightService singleton and reacts to device events pushed in with notifyEvent. The tests
 * cover renaming, key group toggles, type and firmware reports, control parameter scans and
 * deletion. Each one checks the stored row, the AppContext.devices map, the sent commands and the
 * toasts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.zxing.activity.CaptureActivity;
import com.telink.bluetooth.light.LightService;
import com.telink.bluetooth.light.NotificationInfo;
import com.ws.mesh.europole.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceChangeInfoFragmentTest {
    private MeshLampApplication app;
    private TelinkLightService service;

    @Before
    public void setUp() {
        app = AppTestSetup.app();
        service = TelinkLightService.Instance();
        // Lamp 5 is inserted with type 35, which shows the control parameter row, and the devices
        // map is loaded from the table.
        AppTestSetup.insertDevice(5, "Lamp", 35, null);
        AppContext.devices = AppContext.deviceDao().getAllDevices();
    }

    private String column(String column) {
        // Reads one column of lamp 5's row; the tests expect null once the row is gone or the
        // value is unset.
        return AppTestSetup.column(5, column);
    }

    private InfoChangeActivity open() {
        Intent intent = new Intent(app, InfoChangeActivity.class);
        intent.putExtra("mCurrMeshAddress", 5);
        intent.putExtra("page_type", 2);
        return Robolectric.buildActivity(InfoChangeActivity.class, intent).setup().get();
    }

    private static DeviceChangeInfoFragment fragment(Activity activity) {
        return (DeviceChangeInfoFragment) ((InfoChangeActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.activity_third_content);
    }

    private LightService.Command lastCommand() {
        return service.sentCommands.get(service.sentCommands.size() - 1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheDeviceNameAndAsksForItsType() {
        InfoChangeActivity activity = open();

        assertEquals("Lamp", ((TextView) activity.findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_change_control_param).getVisibility());
        // Opening the page sends an 0xEA request to address 5 as its first command.
        assertEquals((byte) 0xEA, service.sentCommands.get(0).opcode);
        assertEquals(5, service.sentCommands.get(0).address);
    }

    @Test
    public void otherDeviceTypesHaveNoControlParameterRow() {
        // The table is emptied so lamp 5 can be inserted again with type 0xA701.
        DatabaseManager.getInstance().getDatabase().delete(AppContext.deviceDao().tableName, null, null);
        AppTestSetup.insertDevice(5, "Lamp", 0xA701, null);
        AppContext.devices = AppContext.deviceDao().getAllDevices();

        assertEquals(View.GONE, open().findViewById(R.id.rl_change_control_param).getVisibility());
    }

    @Test
    public void renameThroughTheDialogStoresAndShowsTheName() {
        InfoChangeActivity activity = open();
        activity.findViewById(R.id.rl_change_device_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_change_group_name_input)).setText("  Desk ");
        dialog.findViewById(R.id.btn_confirm).performClick();

        // The entered name is trimmed before it is stored.
        assertEquals("Desk", column("name"));
        assertEquals("Desk", AppContext.devices.get(5).name);
        assertEquals("Desk", ((TextView) activity.findViewById(R.id.tv_device_name)).getText().toString());
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameRefusesReservedEmptyLongAndTakenNames() {
        AppTestSetup.insertDevice(6, "Other", 35, null);
        AppContext.groupDao().insertGroup("Kitchen", "32785", "", "", "", "0", "", "");
        DeviceChangeInfoFragment fragment = fragment(open());
        // A plain dialog is shown so each refusal can be checked to leave it open.
        AlertDialog dialog = new AlertDialog.Builder(fragment.getActivity()).create();
        dialog.show();

        // Pairs of a name and its expected toast: a reserved name, an empty name, 17 characters,
        // another device's name and a group's name.
        String[][] cases = {
                {"\u5168\u90e8\u706f 1", app.getString(R.string.all_device_name_reminder)},
                {"", app.getString(R.string.name_can_not_null)},
                {"0123456789abcdefg", app.getString(R.string.name_too_long)},
                {"Other", app.getString(R.string.name_exist)},
                {"Kitchen", app.getString(R.string.name_exist)},
        };
        for (String[] c : cases) {
            fragment.validateAndRename(c[0], dialog);
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            // Each refusal keeps the stored name Lamp.
            assertEquals("Lamp", column("name"));
            assertTrue(dialog.isShowing());
        }
        // Sixteen characters pass, so the limit lies between 16 and 17.
        fragment.validateAndRename("0123456789abcdef", dialog);
        assertEquals("0123456789abcdef", column("name"));
    }

    @Test
    public void keysSendGroupCommandsAndGroupReportsMarkThem() {
        InfoChangeActivity activity = open();
        DeviceChangeInfoFragment fragment = fragment(activity);

        // Each key click sends 0xD7 to lamp 5; as the clicks below show, the first param is 1 for
        // on and 0 for off and the second is the key number.
        activity.findViewById(R.id.iv_key_one_select).performClick();
        assertEquals((byte) 0xD7, lastCommand().opcode);
        assertEquals("[1, 1, -128]", Arrays.toString(lastCommand().params));
        // A second click on key one turns it off again.
        activity.findViewById(R.id.iv_key_one_select).performClick();
        assertEquals("[0, 1, -128]", Arrays.toString(lastCommand().params));
        activity.findViewById(R.id.iv_key_four_select).performClick();
        assertEquals("[1, 4, -128]", Arrays.toString(lastCommand().params));
        assertEquals(5, lastCommand().address);

        // The membership request goes out a second after the screen resumes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals((byte) 0xDD, lastCommand().opcode);

        // The report from address 6 is ignored; the one from address 5, with bytes 3, 1 and 0xFF,
        // marks keys three and one and leaves key two off.
        service.notifyEvent(DeviceEvent.GET_GROUP, new NotificationInfo(6, new byte[]{2}));
        service.notifyEvent(DeviceEvent.GET_GROUP, new NotificationInfo(5, new byte[]{3, 1, (byte) 0xFF}));
        // The key state is applied through the main looper, so the looper is idled before the
        // checks.
        idle();
        assertTrue(fragment.keyOneOn);
        assertFalse(fragment.keyTwoOn);
        assertTrue(fragment.keyThreeOn);
        assertEquals(R.drawable.device_set_group_selected,
                shadowOf(fragment.keyThreeImage.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_single_unselected,
                shadowOf(fragment.keyTwoImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void typeAndFirmwareReportsShowMacAndVersion() {
        InfoChangeActivity activity = open();
        TextView firmware = activity.findViewById(R.id.current_firmware);
        // The first four bytes are skipped, and the ASCII A1B2C3 after them is shown as text.
        byte[] type = {0, 0, 0, 0, 'A', '1', 'B', '2', 'C', '3'};

        service.notifyEvent(DeviceEvent.GET_DEVICE_TYPE, new NotificationInfo(5, type));
        assertEquals("A1B2C3", firmware.getText().toString());
        // The type report triggers an 0xC7 request.
        assertEquals((byte) 0xC7, lastCommand().opcode);

        service.notifyEvent(DeviceEvent.GET_FIRMWARE, new NotificationInfo(5, new byte[]{0, '1', '.', '4', '0'}));
        idle();
        // Bytes 1 to 3, '1', '.' and '4', become version 1.4, appended after an underscore.
        assertEquals("A1B2C3_V1.4", firmware.getText().toString());
        // First byte 2: the version is the fourth byte as a number.
        service.notifyEvent(DeviceEvent.GET_FIRMWARE, new NotificationInfo(5, new byte[]{0, 2, 0, 0, 10}));
        idle();
        assertEquals("A1B2C3_V10.0", firmware.getText().toString());
        service.notifyEvent(DeviceEvent.GET_FIRMWARE, new NotificationInfo(5, new byte[]{0, 'V', '1', '3', '6'}));
        idle();
        // The leading 'V' is dropped, and the digits 1, 3 and 6 read as 1.36.
        assertEquals("A1B2C3_V1.36", firmware.getText().toString());
        service.notifyEvent(DeviceEvent.GET_FIRMWARE, new NotificationInfo(5, new byte[]{0, 'x', 'y', 'z', '!'}));
        idle();
        // A report with no version digits leaves only the code.
        assertEquals("A1B2C3", firmware.getText().toString());
    }

    @Test
    public void scannedControlParameterIsStored() {
        InfoChangeActivity activity = open();
        activity.findViewById(R.id.rl_change_control_param).performClick();
        // The control parameter row starts CaptureActivity for a result.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("res_text", "not json"));
        // Text that is not JSON is refused: nothing is stored and the page stays open.
        assertEquals("error qrCode", ShadowToast.getTextOfLatestToast());
        assertNull(column("changevalue"));
        assertFalse(activity.isFinishing());

        String param = "{\"r\":\"1\",\"g\":\"2\",\"b\":\"3\",\"w\":\"4\",\"c\":\"5\",\"cp\":true}";
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("res_text", param));
        // Valid JSON with cp set to true is stored as given in changevalue and in the devices map,
        // and the page closes.
        assertEquals(param, column("changevalue"));
        assertEquals(param, AppContext.devices.get(5).controlParam);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScanWithoutCpOrWithoutTextIsRefused() {
        InfoChangeActivity activity = open();
        activity.findViewById(R.id.rl_change_control_param).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;

        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("res_text", "{\"r\":\"1\"}"));
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("res_text", ""));
        // A JSON without cp and an empty text each raise the error toast, two in all.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("error qrCode", ShadowToast.getTextOfLatestToast());
        assertNull(column("changevalue"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deleteRemovesTheDeviceFromTableMapAndMesh() {
        InfoChangeActivity activity = open();
        activity.findViewById(R.id.delete_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_delete_device).performClick();

        assertNull(column("id"));
        assertNull(AppContext.devices.get(5));
        // After the row and the map entry are removed, an 0xE3 command goes to address 5.
        assertEquals((byte) 0xE3, lastCommand().opcode);
        assertEquals(5, lastCommand().address);
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The page closes only after a 2 second delay.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteOfAMissingRowKeepsTheDevice() {
        DeviceChangeInfoFragment fragment = fragment(open());
        // The table is emptied after the page opens, so the row delete finds nothing.
        DatabaseManager.getInstance().getDatabase().delete(AppContext.deviceDao().tableName, null, null);
        int sent = service.sentCommands.size();

        // removeDevice(false) with no row to delete must toast the failure, keep the map entry and
        // send no command.
        fragment.removeDevice(false);

        assertEquals(app.getString(R.string.delete_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("Lamp", AppContext.devices.get(5).name);
        assertEquals(sent, service.sentCommands.size());
    }
}
