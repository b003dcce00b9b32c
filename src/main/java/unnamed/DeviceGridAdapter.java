/*
 * Shows the network's devices as grid tiles in list order. setDevices replaces the whole list, and
 * updateDevice patches one tile found by mesh address. Binding picks the icon from the connection
 * status and makes a tap open ContentActivity with the device's address, name and on state.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.telink.bluetooth.light.ConnectionStatus;
import com.ws.mesh.europole.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The device tiles, their icon showing on, off or offline; a tap opens the device's control screen.
 */
public class DeviceGridAdapter extends RecyclerView.Adapter<DeviceViewHolder> {
    public Activity activity;
    public List<DeviceInfo> deviceList = new ArrayList<>();

    public DeviceGridAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Copies the array's values in key order, so the tiles follow ascending mesh address.
     */
    public void setDevices(SparseArray<DeviceInfo> devices) {
        deviceList.clear();
        for (int i = 0; i < devices.size(); i++) {
            deviceList.add(devices.valueAt(i));
        }
        notifyDataSetChanged();
    }

    /** Operation 1 adds the device or replaces the tile with its address; others redraw it. */
    public void updateDevice(DeviceInfo device, int operation) {
        // Matching uses the mesh address only, and a match is replaced whatever operation is
        // passed.
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).meshAddress == device.meshAddress) {
                deviceList.set(i, device);
                notifyItemChanged(i);
                return;
            }
        }
        // A device not yet listed is dropped silently unless the operation is 1.
        if (operation == 1) {
            deviceList.add(device);
            notifyItemInserted(deviceList.size() - 1);
        }
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(activity).inflate(R.layout.view_device_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        DeviceInfo device = deviceList.get(position);
        holder.nameText.setText(device.name);
        // Any status other than ON or OFF, offline included, shows the offline icon.
        holder.icon.setImageResource(device.connectionStatus == ConnectionStatus.ON ? R.drawable.icon_device_on
                : device.connectionStatus == ConnectionStatus.OFF ? R.drawable.icon_device_off : R.drawable.icon_device_offline);
        holder.clickArea.setOnClickListener(v -> {
            Intent intent = new Intent(activity, ContentActivity.class);
            intent.putExtra("mCurrMeshAddress", device.meshAddress);
            intent.putExtra("name", device.name);
            // Sends 1 only for ON; OFF and offline devices both send 0.
            intent.putExtra("connect_status", device.connectionStatus == ConnectionStatus.ON ? 1 : 0);
            activity.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }
}
