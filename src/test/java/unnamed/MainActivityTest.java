/*
 * Drives MainActivity through Robolectric against a started TelinkLightService that records the
 * commands it is asked to send. Each test starts from one stored device at mesh address 5. It then
 * clicks views or feeds online-status reports through the service and checks shown text, icons,
 * started intents, stored devices and groups, and recorded commands. Views are found by walking
 * the decor view, so only views currently shown count. The main looper is idled before reads so
 * posted updates are applied.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.meshlamp.service.TelinkLightService;
import com.telink.bluetooth.light.ConnectionStatus;
import com.braralor.meshlamp.ui.adapter.GroupGridAdapter;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.GroupManagerActivity;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.ws.mesh.europole.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The main screen: devices, groups, on/off, and the way into each control screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private TelinkLightService service;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * The device is stored and the settings refreshed before the activity is built, so the device
     * is already present when the screen first loads.
     */
    @Before
    public void setUp() {
        service = AppTestSetup.start();
        AppTestSetup.insertDevice(5, "Desk lamp", 0xA101, null);
        AppContext.getLightSettings().refresh();
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        main = controller.get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Walks depth-first, parent before children, so index 0 is the first match in layout order.
     * Views with the id are skipped if isShown is false, which also covers views under a hidden
     * parent.
     */
    private List<View> find(View view, int id) {
        List<View> found = new ArrayList<>();
        if (view.getId() == id && view.isShown()) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }

    /**
     * Throws IndexOutOfBoundsException when no shown view has the id, which fails the test at that
     * step.
     */
    private View first(int id) {
        ShadowLooper.idleMainLooper();
        return find(main.getWindow().getDecorView(), id).get(0);
    }

    private Intent nextStarted() {
        // Returns and consumes the next recorded startActivity intent, or null when none is left,
        // so each call sees a different launch.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void showsTheNetworksDevicesAndATapOpensItsControl() {
        assertEquals("Desk lamp", ((TextView) first(R.id.tv_device_name)).getText().toString());
        assertEquals("— 1", ((TextView) first(R.id.tv_current_num)).getText().toString());

        first(R.id.llayout_click_area).performClick();

        Intent intent = nextStarted();
        assertEquals(ContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5, intent.getIntExtra("mCurrMeshAddress", 0));
    }

    @Test
    public void aTileShowsItsDeviceOfflineOrOnAndItsTapPassesTheState() {
        assertEquals(R.drawable.icon_device_offline, shadowOf(((ImageView) first(R.id.iv_device_icon)).getDrawable()).getCreatedFromResId());
        // The entry is address 5 with status ON, followed by 40, 1 and 0. After it arrives the
        // tile's icon moves from the offline drawable to the on drawable, and the tap then carries
        // connect_status 1.
        service.notifyOnlineStatus(Collections.singletonList(new OnlineStatus.OnlineStatusEntry(5, ConnectionStatus.ON, 40, 1, 0)));
        assertEquals(R.drawable.icon_device_on, shadowOf(((ImageView) first(R.id.iv_device_icon)).getDrawable()).getCreatedFromResId());

        first(R.id.llayout_click_area).performClick();
        assertEquals(1, nextStarted().getIntExtra("connect_status", 0));
    }

    @Test
    public void onlineStatusReachesTheOpenMainScreenOnly() {
        OnlineStatus.OnlineStatusEntry on = new OnlineStatus.OnlineStatusEntry(5, ConnectionStatus.ON, 40, 1, 0);
        service.notifyOnlineStatus(Collections.singletonList(on));
        assertEquals(ConnectionStatus.ON, AppContext.devices.get(5).connectionStatus);
        assertEquals(40, AppContext.devices.get(5).brightness);

        // After the screen is destroyed, the same entry object is switched to OFFLINE and sent
        // again. The stored device keeping ON shows the report no longer reaches the device map
        // once this screen is gone.
        controller.pause().stop().destroy();
        on.connectionStatus = ConnectionStatus.OFFLINE;
        service.notifyOnlineStatus(Collections.singletonList(on));
        assertEquals(ConnectionStatus.ON, AppContext.devices.get(5).connectionStatus);
    }

    @Test
    public void unknownReportedAddressesBecomeStoredDevices() {
        // Addresses 7 and 9 are not stored yet. After the report, each gets a tile beside device 5
        // and a row in the device table, making three of each.
        service.notifyOnlineStatus(java.util.Arrays.asList(new OnlineStatus.OnlineStatusEntry(7, ConnectionStatus.ON, 50, 1, 0),
                new OnlineStatus.OnlineStatusEntry(9, ConnectionStatus.OFF, 0, 0, 0)));
        ShadowLooper.idleMainLooper();
        assertEquals(3, find(main.getWindow().getDecorView(), R.id.llayout_click_area).size());
        assertEquals(3, AppContext.deviceDao().getAllDevices().size());

        // Rebuilding the activity after refreshing the settings reloads the devices from storage.
        // It shows three tiles again, and device 9 comes back with deviceType 0.
        controller.pause().stop().destroy();
        AppContext.getLightSettings().refresh();
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertEquals(3, find(main.getWindow().getDecorView(), R.id.llayout_click_area).size());
        assertEquals(0, AppContext.devices.get(9).deviceType);
    }

    @Test
    public void theLinksOpenTheLanguageNetworkAndBluetoothPages() {
        // Links and page numbers pair by index: language opens page 0, network page 1 and
        // Bluetooth page 4, each on ThirdContentActivity.
        int[] links = {R.id.tv_main_language, R.id.tv_main_network, R.id.tv_main_ble};
        int[] pages = {0, 1, 4};
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            Intent intent = nextStarted();
            assertEquals(ThirdContentActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(pages[i], intent.getIntExtra("page_type", -1));
        }
    }

    @Test
    public void aCreatedGroupIsListedStoredAndDeletedAgain() {
        // Opening the groups tab and pressing add twice creates two groups: address 32785 named
        // Group 1 and address 32786 named Group 2, both in memory and in the group table.
        main.findViewById(R.id.tv_main_groups).performClick();
        first(R.id.main_item_add_group).performClick();
        first(R.id.main_item_add_group).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Group 1", AppContext.groups.get(32785).name);
        assertEquals("Group 1", AppContext.groupDao().getAllGroups().get(32785).name);
        assertEquals("Group 2", AppContext.groupDao().getAllGroups().get(32786).name);
        // Name index 1 is Group 1, so one shown group name comes before it. The grid counts three
        // items for the two groups.
        assertEquals("Group 1", ((TextView) find(main.getWindow().getDecorView(), R.id.tv_group_name).get(1)).getText().toString());
        GroupGridAdapter grid = ((DeviceListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_main_content)).groupAdapter.groupGridAdapter;
        assertEquals(3, grid.getItemCount());

        // Putting device 5 in the group before deleting it makes the delete also send a command to
        // that device. The second recorded command goes to address 5 with the three bytes checked
        // below, after a first command to 0xFFFF.
        AppContext.groups.get(32785).devices.add(5);
        find(main.getWindow().getDecorView(), R.id.tv_group_delete).get(0).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(AppContext.groups.get(32785));
        assertNull(AppContext.groupDao().getAllGroups().get(32785));
        assertEquals(2, grid.getItemCount());
        assertEquals(0xFFFF, service.sentCommands.get(0).address);
        TelinkLightService.Command removal = service.sentCommands.get(1);
        assertEquals(5, removal.address);
        assertArrayEquals(new byte[]{0, 0x11, (byte) 0x80}, removal.params);
    }

    @Test
    public void aChangedGroupIsRedrawnAndItsLongPressOpensItUnderItsName() {
        main.findViewById(R.id.tv_main_groups).performClick();
        first(R.id.main_item_add_group).performClick();
        ShadowLooper.idleMainLooper();
        GroupGridAdapter grid = ((DeviceListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_main_content)).groupAdapter.groupGridAdapter;
        AppContext.groups.get(32785).name = "Kitchen";
        // onGroupChanged is called directly after the rename, with -1 and 2 as its other
        // arguments. The tile must then show the new name, and its long press must pass both
        // address and name to the started screen.
        grid.onGroupChanged(AppContext.groups.get(32785), -1, 2);
        ShadowLooper.idleMainLooper();

        assertEquals("Kitchen", ((TextView) find(main.getWindow().getDecorView(), R.id.tv_group_name).get(1)).getText().toString());
        find(main.getWindow().getDecorView(), R.id.ll_group_container).get(1).performLongClick();
        Intent intent = nextStarted();
        assertEquals(32785, intent.getIntExtra("mCurrMeshAddress", 0));
        assertEquals("Kitchen", intent.getStringExtra("name"));
    }

    @Test
    public void onAndOffReachAllDevicesOrAGroupAndNeedTheLogin() {
        main.findViewById(R.id.tv_main_groups).performClick();
        first(R.id.main_item_add_group).performClick();
        // This uses the first on button and the second off button. The first sends to 0xFFFF with
        // first byte 1, and the second sends to group 32785 with first byte 0.
        first(R.id.tv_group_on).performClick();
        find(main.getWindow().getDecorView(), R.id.tv_group_off).get(1).performClick();

        assertEquals(0xFFFF, service.sentCommands.get(0).address);
        assertArrayEquals(new byte[]{1, 0, 0}, service.sentCommands.get(0).params);
        assertEquals(32785, service.sentCommands.get(1).address);
        assertArrayEquals(new byte[]{0, 0, 0}, service.sentCommands.get(1).params);

        // Once disconnected, a tap sends nothing, so the count stays at two. The offline reminder
        // toast is shown instead.
        service.disconnect();
        first(R.id.tv_group_on).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, service.sentCommands.size());
        assertEquals(main.getString(R.string.offline_reminder), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEditButtonOpensDeviceInfoOrTheGroupManager() {
        // ContentActivity opened for device 5 routes the edit button to InfoChangeActivity page 2.
        // Opened for 32785, it routes to GroupManagerActivity and shows the colour tab.
        ContentActivity device = Robolectric.buildActivity(ContentActivity.class, AppTestSetup.open(5)).setup().get();
        device.findViewById(R.id.iv_device_info_change).performClick();
        Intent info = shadowOf(device).getNextStartedActivity();
        assertEquals(InfoChangeActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(2, info.getIntExtra("page_type", 0));

        ContentActivity group = Robolectric.buildActivity(ContentActivity.class, AppTestSetup.open(32785)).setup().get();
        group.findViewById(R.id.iv_device_info_change).performClick();
        assertEquals(GroupManagerActivity.class.getName(), shadowOf(group).getNextStartedActivity().getComponent().getClassName());
        assertTrue(group.findViewById(R.id.tv_dev_ctrl_color).isShown());
    }
}
