/*
 * Builds a checkable list from the shared device map and keeps three things in step on each tap:
 * the mesh command, the group's member set in memory and the stored member JSON. Row i and the
 * click handler's keyAt(i) name the same device only while AppContext.devices keeps the same
 * contents during the screen's life.
 */
package com.braralor.meshlamp.ui.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ws.mesh.europole.R;

import unnamed.AppContext;
import unnamed.CommandSender;
import unnamed.DeviceInfo;
import unnamed.GroupInfo;
import unnamed.JsonUtils;

/**
 * The group editor opened for the group in "mCurrMeshAddress": its name and the network's devices,
 * checked when members. A tap adds or removes the device and stores the group's members.
 */
public class GroupManagerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manager);
        GroupInfo group = AppContext.groups.get(getIntent().getIntExtra("mCurrMeshAddress", 0));
        ((TextView) findViewById(R.id.tv_group_name)).setText(group.name);
        ListView list = (ListView) findViewById(R.id.lv_group_devices);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        list.setAdapter(adapter);
        for (int i = 0; i < AppContext.devices.size(); i++) {
            DeviceInfo device = AppContext.devices.valueAt(i);
            adapter.add(device.name == null ? Integer.toString(device.meshAddress) : device.name);
            // The check uses the same index i as the adapter row, so rows follow the SparseArray's
            // ascending order of addresses, not the order of the group's members.
            list.setItemChecked(i, group.devices.contains(device.meshAddress));
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            // When the listener runs, the list has already toggled the row, so isItemChecked gives
            // the new state: checked means the device was just added.
            Integer address = AppContext.devices.keyAt(position);
            if (list.isItemChecked(position)) {
                CommandSender.addToGroup(address, group.meshAddress);
                group.devices.add(address);
            } else {
                CommandSender.removeFromGroup(address, group.meshAddress);
                // address is a boxed Integer, so on a list this calls remove(Object) and drops
                // that value rather than the entry at that index.
                group.devices.remove(address);
            }
            // The whole member set is rewritten on every tap, serialised to JSON and keyed by the
            // group's address as a string.
            AppContext.groupDao().updateDevice(JsonUtils.toJson(group.devices).toString(), Integer.toString(group.meshAddress));
        });
    }
}
