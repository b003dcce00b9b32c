/*
 * Hosts the device list fragment, wires the header taps either to the fragment or to
 * ThirdContentActivity, and listens for the mesh's online-status event while alive. A status
 * report updates AppContext.devices in place and, for an unknown address, adds and stores a new
 * entry before the fragment is told. The event listener and the activity registration made in
 * onCreate are both undone in onDestroy, so each pair must stay together.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.braralor.meshlamp.application.MeshLampApplication;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.ws.mesh.europole.R;

import java.util.List;

import unnamed.AppContext;
import unnamed.DeviceEvent;
import unnamed.DeviceInfo;
import unnamed.DeviceListFragment;
import unnamed.OnlineStatus;

/**
 * The main screen: the current network's devices and groups, and the links to the language,
 * network and Bluetooth pages of ThirdContentActivity.
 */
public class MainActivity extends BaseActivity implements EventListener<String> {
    private DeviceListFragment deviceListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        deviceListFragment = new DeviceListFragment();
        // commitNow adds the fragment synchronously instead of on a later pass of the main loop.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_main_content, deviceListFragment).commitNow();
        // Page types for ThirdContentActivity: 0 language, 1 network and, below, 4 Bluetooth.
        findViewById(R.id.tv_main_language).setOnClickListener(v -> openPage(0));
        findViewById(R.id.tv_main_network).setOnClickListener(v -> openPage(1));
        findViewById(R.id.tv_main_ble).setOnClickListener(v -> openPage(4));
        // These two only switch the fragment between its device and group lists; no other screen
        // opens.
        findViewById(R.id.tv_main_devices).setOnClickListener(v -> deviceListFragment.setGroupListVisible(false));
        findViewById(R.id.tv_main_groups).setOnClickListener(v -> deviceListFragment.setGroupListVisible(true));
        ((MeshLampApplication) getApplication()).addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        AppContext.addActivity(this, MainActivity.class.getSimpleName());
    }

    private void openPage(int pageType) {
        Intent intent = new Intent(this, ThirdContentActivity.class);
        intent.putExtra("page_type", pageType);
        startActivity(intent);
    }

    /** Shows the current network's devices and groups once the lists are laid out. */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so changes made on other screens to AppContext.devices or the
        // groups show on return.
        deviceListFragment.deviceRecyclerView.post(() -> {
            deviceListFragment.postSetDevices(AppContext.devices);
            deviceListFragment.refreshGroups();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MeshLampApplication) getApplication()).removeEventListener(this);
        AppContext.removeActivity(MainActivity.class.getSimpleName());
    }

    /**
     * Marks the reported devices online or offline with their brightness; an address the network
     * does not hold yet becomes a stored device.
     */
    @Override
    public void performed(Event<String> event) {
        // The unchecked cast expects this event's args to be a list of online-status entries; the
        // listener is registered only for that event type.
        List<OnlineStatus.OnlineStatusEntry> statusList = (List<OnlineStatus.OnlineStatusEntry>) ((DeviceEvent) event).getArgs();
        SparseArray<DeviceInfo> devices = AppContext.devices;
        for (OnlineStatus.OnlineStatusEntry entry : statusList) {
            DeviceInfo device = devices.get(entry.meshAddress);
            // Operation code handed to the fragment: 2 for a device already in the map, 1 for one
            // created just below.
            int operation = 2;
            if (device == null) {
                device = new DeviceInfo();
                device.meshAddress = entry.meshAddress;
                devices.put(device.meshAddress, device);
                // A new device is stored with only its address set here; its name and type stay
                // empty.
                AppContext.deviceDao().insertDevice(device);
                operation = 1;
            }
            // Status and brightness go only to the shared in-memory entry, not to the database.
            device.connectionStatus = entry.connectionStatus;
            device.brightness = entry.brightness;
            // Called once per entry, so a report that covers several devices yields one update
            // each.
            deviceListFragment.postUpdateDevice(device, operation);
        }
    }
}
