/*
 * Starts a scan with the current network's factory login and lists each lamp found. A tap asks the
 * light service to move that lamp to a free address under the network's own name and password.
 * Three device events drive the rest: found adds a row, completion stores the device and drops its
 * row, and failure shows a message. found and the adapter are kept index for index, so a row's
 * position picks its ScannedDevice and a completed move removes the pair together.
 */
package com.braralor.meshlamp.ui.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;
import com.telink.bluetooth.light.ScannedDevice;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.ws.mesh.europole.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.DeviceEvent;
import unnamed.DeviceInfo;

/**
 * The screen that adds devices to the current network (opened from a network's swipe menu): it
 * scans for lamps still in the default network and moves a tapped one into the current network.
 */
public class ScanDeviceActivity extends BaseActivity implements EventListener<String> {
    /**
     * Parallel to the adapter's rows: found.get(i) is the device shown in row i.
     */
    private final List<ScannedDevice> found = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_device);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.lv_scan_device);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> move(found.get(position)));
        MeshLampApplication application = (MeshLampApplication) getApplication();
        application.addEventListener(DeviceEvent.DEVICE_FOUND, this);
        application.addEventListener(DeviceEvent.UPDATE_MESH_COMPLETED, this);
        application.addEventListener(DeviceEvent.UPDATE_MESH_FAILURE, this);
        Mesh mesh = AppContext.getLightSettings().getCurrentMesh();
        TelinkLightService.Instance().startScan(mesh.factoryName, mesh.factoryPassword);
    }

    /** Moves the lamp into the current network at the lowest address that no device holds. */
    private void move(ScannedDevice device) {
        // Addresses start at 1; with devices at 1, 2 and 4, for example, the loop stops at 3.
        int address = 1;
        while (AppContext.devices.get(address) != null) {
            address++;
        }
        Mesh mesh = AppContext.getLightSettings().getCurrentMesh();
        // The address is only chosen here; nothing is stored until UPDATE_MESH_COMPLETED arrives
        // for the device.
        TelinkLightService.Instance().updateMesh(device, mesh.name, mesh.password, address);
    }

    @Override
    public void performed(Event<String> event) {
        // The cast is made for every event type, the failure one included, before the type is
        // checked.
        ScannedDevice device = (ScannedDevice) ((DeviceEvent) event).getArgs();
        if (DeviceEvent.DEVICE_FOUND.equals(event.getType())) {
            found.add(device);
            // The MAC address is shown when the device has no name.
            String name = device.deviceName == null ? device.macAddress : device.deviceName;
            adapter.add(getString(R.string.scan_device_item, name, device.productType));
        } else if (DeviceEvent.UPDATE_MESH_COMPLETED.equals(event.getType())) {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.meshAddress = device.meshAddress;
            deviceInfo.name = device.deviceName == null ? device.macAddress : device.deviceName;
            deviceInfo.deviceType = device.productType;
            // device.meshAddress is taken as the new address and goes into both the database and
            // the shared map, so the next move's address search skips it.
            AppContext.deviceDao().insertDevice(deviceInfo);
            AppContext.devices.put(deviceInfo.meshAddress, deviceInfo);
            // The row index comes from found, so this must run before found.remove drops the
            // device.
            adapter.remove(adapter.getItem(found.indexOf(device)));
            found.remove(device);
            showToast(getString(R.string.success));
        } else {
            showToast(getString(R.string.add_device_fail));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MeshLampApplication) getApplication()).removeEventListener(this);
        TelinkLightService.Instance().stopScan();
    }
}
