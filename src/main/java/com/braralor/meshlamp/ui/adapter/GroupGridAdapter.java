/*
 * Shows a grid whose first tile stands for every device at mesh address 65535 and whose other
 * tiles show the groups in groupList, so adapter position p maps to groupList index p - 1.
 * loadGroups fills groupList from AppContext.groups. onGroupChanged turns change events into
 * RecyclerView notifications with the same one-tile offset. onBindViewHolder wires each tile to
 * open ContentActivity or GroupManagerActivity, or to send on/off commands through CommandSender.
 * Deleting a group sends removal commands and drops it from the list, the shared map and the DAO,
 * then tells the optional GroupRemoveListener.
 */
package com.braralor.meshlamp.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.GroupManagerActivity;
import com.ws.mesh.europole.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ViewUtils;
import unnamed.CommandSender;
import unnamed.GroupViewHolder;
import unnamed.AppContext;
import unnamed.ImageUtils;
import unnamed.GroupInfo;

public class GroupGridAdapter extends RecyclerView.Adapter {

    public Activity activity;
    /**
     * When false only the all-devices tile is shown; setEnabled redraws the grid after changing
     * it.
     */
    public boolean enabled = true;
    /**
     * Adapter position of the selected tile, -1 for none; deleteGroup resets it when the deleted
     * tile held it.
     */
    public int selectedPosition = -1;
    public List<GroupInfo> groupList = new ArrayList<>();
    public GroupRemoveListener groupRemoveListener;

    public GroupGridAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Type codes: 1 appends and inserts, 3 removes and redraws all, 2 updates, 4 redraws all, 5
     * updates the given raw adapter position. Position is read only for type 5. For types 1 and 2
     * the list index gets +1 for the all-devices tile, so the third group (index 2) is notified at
     * adapter position 3.
     */
    public void onGroupChanged(GroupInfo groupInfo, int position, int type) {
        if (groupList != null) {
            switch (type) {
                case 1:
                    groupList.add(groupInfo);
                    notifyItemInserted(groupList.indexOf(groupInfo) + 1);
                    break;
                case 3:
                    groupList.remove(groupInfo);
                    notifyDataSetChanged();
                    break;
                case 2:
                    notifyItemChanged(groupList.indexOf(groupInfo) + 1);
                    break;
                case 4:
                    notifyDataSetChanged();
                    break;
                case 5:
                    notifyItemChanged(position);
                    break;
            }
        }
    }

    /**
     * Rebuilds groupList from the shared collection and skips null entries. When that collection
     * is null it does nothing and leaves the old list shown. Synchronized so two calls cannot
     * interleave their clear and add steps.
     */
    public synchronized void loadGroups() {
        if (AppContext.groups == null) return;
        groupList.clear();
        for (int i = 0; i < AppContext.groups.size(); i++) {
            GroupInfo groupInfo = AppContext.groups.valueAt(i);
            if (groupInfo != null) {
                groupList.add(groupInfo);
            }
        }
        notifyDataSetChanged();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    public void setGroupRemoveListener(GroupRemoveListener groupRemoveListener) {
        this.groupRemoveListener = groupRemoveListener;
    }

    @Override
    public int getItemCount() {
        // There is always at least one item, the all-devices tile. With 3 groups and enabled true
        // the count is 4; an empty list or enabled false gives 1.
        return enabled ? (ViewUtils.isEmpty(groupList) ? 1 : groupList.size() + 1) : 1;
    }

    private void onItemClick(int position, View v) {
        // Position 0 opens the all-devices view at 65535; any other position opens the group at
        // groupList index position - 1.
        if (position == 0) {
            Intent intent = new Intent(activity, ContentActivity.class);
            intent.putExtra("mCurrMeshAddress", 65535);
            intent.putExtra("name", activity.getString(R.string.all_device));
            intent.putExtra("page_type", false);
            activity.startActivity(intent);
        } else {
            GroupInfo groupInfo = groupList.get(position - 1);
            Intent intent = new Intent(activity, ContentActivity.class);
            intent.putExtra("mCurrMeshAddress", groupInfo.meshAddress);
            intent.putExtra("name", groupInfo.name);
            intent.putExtra("page_type", false);
            activity.startActivity(intent);
        }
    }

    private boolean onAllDeviceLongClick(View v) {
        // Needs a logged-in mesh connection. When offline it shows the toast and returns false,
        // which leaves the long press unconsumed.
        if (TelinkLightService.Instance().isLogin()) {
            Intent intent = new Intent(activity, ContentActivity.class);
            intent.putExtra("mCurrMeshAddress", 65535);
            intent.putExtra("name", activity.getString(R.string.all_device));
            intent.putExtra("page_type", false);
            activity.startActivity(intent);
            return true;

        } else {
            ViewUtils.showToast(R.string.offline_reminder);
            return false;
        }

    }

    private void openGroupContent(GroupInfo groupInfo, View v) {
        Intent intent = new Intent(activity, ContentActivity.class);
        intent.putExtra("mCurrMeshAddress", groupInfo.meshAddress);
        intent.putExtra("name", groupInfo.name);
        intent.putExtra("page_type", false);
        activity.startActivity(intent);
    }

    private void deleteGroup(int position, GroupInfo groupInfo, View v) {
        // Clears the selection before this tile's position goes away, so the selection cannot end
        // up pointing at another group.
        if (position == selectedPosition) {
            selectedPosition = -1;
        }
        // Per-device removals are queued on the shared handler and paced 300 ms apart. The lambda
        // keeps its own groupInfo reference, so the queued work still has the device list after
        // removeGroup below drops the group from the shared state.
        AppContext.handler.post(() -> {
            if (groupInfo.devices != null && groupInfo.devices.size() > 0) {
                for (int light : groupInfo.devices) {
                    CommandSender.removeFromGroup(light, groupInfo.meshAddress);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Runs right after posting, so the group-delete command and the list update may go out
        // before the queued per-device removals.
        removeGroup(groupInfo.meshAddress);
    }

    private void openGroupManager(GroupInfo groupInfo, View v) {
        Intent intent = new Intent(activity, GroupManagerActivity.class);
        intent.putExtra("mCurrMeshAddress", groupInfo.meshAddress);
        activity.startActivity(intent);
    }

    private void openAllDevice(View v) {
        Intent intent = new Intent(activity, ContentActivity.class);
        intent.putExtra("mCurrMeshAddress", 65535);
        intent.putExtra("name", activity.getString(R.string.all_device));
        intent.putExtra("page_type", false);
        activity.startActivity(intent);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
        groupViewHolder.arrow.setVisibility(View.GONE);
        // Lambdas capture the position at bind time. Removals call notifyDataSetChanged, which
        // rebinds the tiles and refreshes those captured positions.
        groupViewHolder.container.setOnClickListener(v -> onItemClick(position, v));

        if (position == 0) {
            groupViewHolder.icon.setImageResource(R.drawable.icon_all_light);
            groupViewHolder.editButton.setVisibility(View.GONE);
            groupViewHolder.deleteButton.setVisibility(View.GONE);
            groupViewHolder.nameText.setText(activity.getString(R.string.all_device));
            groupViewHolder.detailButton.setOnClickListener(v -> openAllDevice(v));
            groupViewHolder.container.setOnLongClickListener(v -> onAllDeviceLongClick(v));
            // Commands to 65535 reach all devices. Each on/off button sends only when logged in
            // and otherwise shows the offline toast.
            groupViewHolder.onButton.setOnClickListener(v -> {
                if (!TelinkLightService.Instance().isLogin()) {
                    ViewUtils.showToast(R.string.offline_reminder);
                } else {
                    CommandSender.switchOnOff(65535, true);

                }
            });
            groupViewHolder.offButton.setOnClickListener(v -> {
                if (!TelinkLightService.Instance().isLogin()) {
                    ViewUtils.showToast(R.string.offline_reminder);
                } else {
                    CommandSender.switchOnOff(65535, false);
                }
            });

        } else {
            GroupInfo groupInfo = groupList.get(position - 1);

            // Same rule as the all-devices long press, but it opens this group's address and name.
            groupViewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (TelinkLightService.Instance().isLogin()) {
                        Intent intent = new Intent(activity, ContentActivity.class);
                        intent.putExtra("mCurrMeshAddress", groupInfo.meshAddress);
                        intent.putExtra("name", groupInfo.name);
                        intent.putExtra("page_type", false);
                        activity.startActivity(intent);
                        return true;
                    } else {
                        ViewUtils.showToast(R.string.offline_reminder);
                        return false;
                    }
                }
            });
            // The icon file name is the group's icon field plus a .png suffix.
            groupViewHolder.icon.setImageBitmap(ImageUtils.loadGroupIcon(activity, groupInfo.icon + ".png"));
            groupViewHolder.editButton.setOnClickListener(v -> openGroupManager(groupInfo, v));
            groupViewHolder.deleteButton.setOnClickListener(v -> deleteGroup(position, groupInfo, v));
            groupViewHolder.detailButton.setOnClickListener(v -> openGroupContent(groupInfo, v));
            groupViewHolder.nameText.setText(groupInfo.name);
            groupViewHolder.onButton.setOnClickListener(v -> {
                if (!TelinkLightService.Instance().isLogin()) {
                    ViewUtils.showToast(R.string.offline_reminder);
                } else {
                    CommandSender.switchOnOff(groupInfo.meshAddress, true);
                }
            });
            groupViewHolder.offButton.setOnClickListener(v -> {
                if (!TelinkLightService.Instance().isLogin()) {
                    ViewUtils.showToast(R.string.offline_reminder);
                } else {
                    CommandSender.switchOnOff(groupInfo.meshAddress, false);
                }
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_group_details_item, parent, false);
        return new GroupViewHolder(view);
    }

    public final void removeGroup(int address) {
        // Addresses with no group are ignored. Otherwise the order is: device command, visible
        // list, shared map, stored record keyed by the address as a decimal string, then the
        // listener.
        GroupInfo groupInfo = AppContext.groups.get(address);
        if (groupInfo != null) {
            CommandSender.deleteGroup(address);
            onGroupChanged(groupInfo, -1, 3);
            AppContext.groups.delete(address);
            AppContext.groupDao().deleteGroup(Integer.toString(address));
            if (groupRemoveListener != null) {
                groupRemoveListener.remove();
            }
        }
    }

    /**
     * Callback run with no arguments after removeGroup has finished deleting a group; the adapter
     * holds at most one.
     */
    public interface GroupRemoveListener {

        void remove();
    }
}
