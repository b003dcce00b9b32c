/*
 * Drives a RecyclerView with a single row whose card shows either the group list or a three-column
 * device grid, chosen by groupMode at construction. Binding the row creates the nested adapter
 * lazily, stores the row's count TextView and wires the buttons. Because of this, setDevices and
 * updateDevice only take effect after a device-mode bind, and updateGroupCount needs a group-mode
 * bind first. Groups live in the shared AppContext.groups map: createGroup picks a free id, saves
 * the group through the group DAO, adds it to the map and posts a UI refresh to
 * AppContext.handler.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.braralor.meshlamp.ui.adapter.GroupGridAdapter;
import com.ws.mesh.europole.R;

import java.util.ArrayList;

public class DeviceGroupAdapter extends RecyclerView.Adapter {
    public Activity activity;

    /**
     * Keyed by mesh address; stays null until setDevices or updateDevice supplies a map.
     */
    public SparseArray<DeviceInfo> devices;

    /**
     * Scratch values that createGroup resets and then fills for the group it is creating.
     */
    public String groupName = "";
    public int newGroupId = 0;
    /**
     * Fixed at construction; it selects which of the two layouts every bind produces.
     */
    public boolean groupMode;
    public GroupGridAdapter groupGridAdapter;
    public DeviceGridAdapter deviceAdapter;
    public GridDividerDecoration itemDecoration;
    /**
     * Both count views are taken from the bound row, so each stays null until the bind for its
     * mode has run.
     */
    public TextView groupCountView;
    public TextView deviceCountView;

    public DeviceGroupAdapter(Activity activity, boolean groupMode) {
        this.activity = activity;
        this.groupMode = groupMode;
    }


    /**
     * If the card is expanded after the group is created, a simulated tap on the more icon runs
     * onToggleExpand, which flips the flag to collapsed.
     */
    private void onAddGroupClick(RecyclerView.ViewHolder view, View target) {
        createGroup();
        ItemViewHolder viewHolder = (ItemViewHolder) view;
        if (ItemViewHolder.isExpanded(viewHolder))
            ItemViewHolder.getMoreIcon(viewHolder).performClick();

    }

    private void onToggleExpand(RecyclerView.ViewHolder view, View target) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) view;
        // The flag is read before it is flipped below. An expanded card turns the icon to 180
        // degrees and enables the group grid, then becomes collapsed; a collapsed card turns the
        // icon to 0, disables the grid, then becomes expanded.
        if (ItemViewHolder.isExpanded(itemViewHolder)) {
            target.setRotation(180);
            if (groupGridAdapter != null) {
                groupGridAdapter.setEnabled(true);
            }
        } else {
            target.setRotation(0);
            if (groupGridAdapter != null) {
                groupGridAdapter.setEnabled(false);
            }
        }
        ItemViewHolder.setExpanded(itemViewHolder, !ItemViewHolder.isExpanded(itemViewHolder));

    }

    /**
     * Runs on AppContext.handler after createGroup has already put the group in AppContext.groups,
     * so the count read by updateGroupCount includes it.
     */
    private void onGroupCreated(GroupInfo info) {
        if (groupGridAdapter != null)
            groupGridAdapter.onGroupChanged(info, -1, 1);

        updateGroupCount();

    }
    /**
     * Passed as the group removal listener so the count is recomputed after a removal.
     */
    private void refreshGroupCount(){
        updateGroupCount();
    }

    public void setDevices(SparseArray<DeviceInfo> devices) {
        // A null map or a device adapter not yet created makes the call do nothing, and the
        // previous map stays in place.
        if (deviceAdapter != null && devices != null) {
            this.devices = devices;
            deviceAdapter.setDevices(devices);
            // Shown as a dash and the size, for example "— 3", and hidden entirely when the map is
            // empty.
            deviceCountView.setText("—" + " " + this.devices.size());
            deviceCountView.setVisibility(this.devices.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    public void updateDevice(DeviceInfo deviceInfo, int operation) {
    	// The map is created even when the rest of the call is skipped, so later calls and binds
    	// find a map.
    	if (devices == null) {
    		devices = new SparseArray<>();
    	}
        if (deviceAdapter != null && deviceInfo != null) {
        	// Only operation 1 stores the device, under its mesh address, replacing any entry with
        	// the same address; every operation is still passed to the device adapter.
        	if (operation == 1) {
        		devices.put(deviceInfo.meshAddress, deviceInfo);
			}
            deviceAdapter.updateDevice(deviceInfo, operation);
	        // deviceCountView is non-null here because it is set in the same bind that creates
	        // deviceAdapter, before that adapter exists.
	        deviceCountView.setText("—" + " " + devices.size());
	        deviceCountView.setVisibility(devices.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    public void refresh() {
        // Does nothing until a group-mode bind has created the group adapter.
        if (groupGridAdapter != null) {
            notifyDataSetChanged();
            groupGridAdapter.loadGroups();
        }
    }
    public final void updateGroupCount(){
        // Expects groupCountView to have been set by a group-mode bind; the update is skipped
        // while the shared group map is null.
        if (AppContext.groups != null) {
            groupCountView.setText("—" + " " + AppContext.groups.size());
            groupCountView.setVisibility(AppContext.groups.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        String title;
        // Only the title text depends on groupMode here; the same row layout serves both modes.
        if (groupMode) {
            title = activity.getString(R.string.group);
        } else {
            title = activity.getString(R.string.device);
        }
        if (groupMode){
            ItemViewHolder groupViewHolder = (ItemViewHolder) viewHolder;
            ItemViewHolder.getTitleView(groupViewHolder).setText(title);
            // The group list is a vertical linear list, unlike the three-column device grid.
            ItemViewHolder.getRecyclerView(groupViewHolder).setLayoutManager(new LinearLayoutManager(activity));
            if (groupGridAdapter == null) {
                groupGridAdapter = new GroupGridAdapter(activity);
            }
            ItemViewHolder.getReminderView(groupViewHolder).setVisibility(View.GONE);
            // The decoration is added only on the first group-mode bind; later binds skip it
            // because the field is already set.
            if (itemDecoration == null) {
                itemDecoration = new GridDividerDecoration(activity, (int) ViewUtils.dpToPx(5.0), 0, false);
                ItemViewHolder.getRecyclerView(groupViewHolder).addItemDecoration(itemDecoration);
            }
            // Each bind replaces the stored count view with the one in the row being bound.
            groupCountView = ItemViewHolder.getCountView(groupViewHolder);
            updateGroupCount();
            ItemViewHolder.getRecyclerView(groupViewHolder).setAdapter(groupGridAdapter);
            if (groupGridAdapter != null){
                groupGridAdapter.loadGroups();
            }
            // A removal inside the group grid calls refreshGroupCount, which updates the count.
            groupGridAdapter.setGroupRemoveListener(this::refreshGroupCount);
            // Both listeners capture the bound holder, which carries the expanded flag they read
            // and flip.
            ItemViewHolder.getAddGroupButton(groupViewHolder).setOnClickListener(view -> onAddGroupClick(viewHolder, view));
            ItemViewHolder.getMoreIcon(groupViewHolder).setOnClickListener(view -> onToggleExpand(viewHolder, view));
            if (groupMode){
                ItemViewHolder.getFrameLayout(groupViewHolder).setVisibility(View.VISIBLE);
            } else {
                ItemViewHolder.getFrameLayout(groupViewHolder).setVisibility(View.GONE);
            }
        }else {
            ItemViewHolder deviceViewHolder = (ItemViewHolder) viewHolder;
            ItemViewHolder.getTitleView(deviceViewHolder).setText(title);
            // Device mode hides the expand icon and the add-group button and shows the reminder
            // text instead.
            ItemViewHolder.getMoreIcon(deviceViewHolder).setVisibility(View.GONE);
            ItemViewHolder.getAddGroupButton(deviceViewHolder).setVisibility(View.GONE);
            ItemViewHolder.getReminderView(deviceViewHolder).setVisibility(View.VISIBLE);
            deviceCountView = ItemViewHolder.getCountView(deviceViewHolder);
            // With no device map yet, the count view keeps whatever text and visibility it already
            // has.
            if (devices != null)
            {
                ItemViewHolder.getCountView(deviceViewHolder).setText("—" + " " + devices.size());
                ItemViewHolder.getCountView(deviceViewHolder).setVisibility(devices.size() == 0 ? View.GONE : View.VISIBLE);
            }
            ItemViewHolder.getRecyclerView(deviceViewHolder).setLayoutManager(new GridLayoutManager(activity, 3));
            // All animations are zeroed so device updates redraw in place. The cast requires the
            // animator to be a SimpleItemAnimator.
            ItemViewHolder.getRecyclerView(deviceViewHolder).getItemAnimator().setAddDuration(0);
            ItemViewHolder.getRecyclerView(deviceViewHolder).getItemAnimator().setChangeDuration(0);
            ItemViewHolder.getRecyclerView(deviceViewHolder).getItemAnimator().setMoveDuration(0);
            ItemViewHolder.getRecyclerView(deviceViewHolder).getItemAnimator().setRemoveDuration(0);
            ((SimpleItemAnimator) ItemViewHolder.getRecyclerView(deviceViewHolder).getItemAnimator()).setSupportsChangeAnimations(false);
            // Created once and kept across binds, so data already given to it stays with it.
            if (deviceAdapter == null) {
                deviceAdapter = new DeviceGridAdapter(activity);
            }
            ItemViewHolder.getRecyclerView(deviceViewHolder).setAdapter(deviceAdapter);
            if (groupMode){
                ItemViewHolder.getFrameLayout(deviceViewHolder).setVisibility(View.GONE);
            } else {
                ItemViewHolder.getFrameLayout(deviceViewHolder).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent for its layout params but not attached, as RecyclerView
        // requires.
        View linearLayout = LayoutInflater.from(activity).inflate(R.layout.view_linear_item, viewGroup, false);
        return new ItemViewHolder(linearLayout);
    }

    /**
     * Scans ids 32785 to 32984 for the first one with no entry in AppContext.groups, so at most
     * 200 groups fit. The name is the single_group string plus the id's ordinal; for example, id
     * 32785 gives suffix 1 and id 32790 gives suffix 6.
     */
    public final void createGroup() {
        groupName = "";
        newGroupId = 0;
        for (int i = 32785; i < 32985; i++) {
            GroupInfo info = AppContext.groups.get(i);
            if (info == null) {
                newGroupId = i;
                groupName = activity.getString(R.string.single_group) + (i - 32784);
                break;
            }
        }

        // Both values keep their reset values when every id in the range is taken.
        if (TextUtils.isEmpty(groupName) || newGroupId == 0) {
            ViewUtils.showToast("sorry, your groups number too much!!!");
        } else {
            final GroupInfo groupInfo = new GroupInfo();
            groupInfo.meshAddress = newGroupId;
            groupInfo.name = groupName;
            groupInfo.type = 0;
            groupInfo.devices = new ArrayList<>();
            // The DAO is pointed at the current mesh's group table before the insert, so the row
            // is stored in that mesh's table.
            AppContext.groupDao().setTableName(AppContext.getLightSettings().getCurrentMesh().groupTable);
            AppContext.groupDao().insertGroup(groupInfo.name, Integer.toString(groupInfo.meshAddress), "", "", "", "0", "", "");
            // The shared map is updated on the calling thread, while the UI refresh is posted to
            // AppContext.handler.
            AppContext.groups.put(groupInfo.meshAddress, groupInfo);
            AppContext.handler.post(()->onGroupCreated(groupInfo));
        }
    }

    @Override
    public int getItemCount() {
        // The outer list always has exactly one row; the mode decides its content, not the count.
        return 1;
    }

    /**
     * Caches the row's views and its own expand flag, which starts collapsed.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public TextView titleView;
        public TextView reminderView;
        public View addGroupButton;
        public ImageView moreIcon;
        public boolean expanded = false;
        public TextView countView;
        public LinearLayout frameLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.specific_data_recyclerView);
            moreIcon = itemView.findViewById(R.id.iv_more_room);
            addGroupButton = itemView.findViewById(R.id.main_item_add_group);
            titleView = itemView.findViewById(R.id.tv_main_item_title);
            countView = itemView.findViewById(R.id.tv_current_num);
            reminderView = itemView.findViewById(R.id.item_reminder_text);
            frameLayout = itemView.findViewById(R.id.ll_item_frame);
        }

        public static TextView getTitleView(ItemViewHolder viewHolder) {
            return viewHolder.titleView;
        }

        public static RecyclerView getRecyclerView(ItemViewHolder viewHolder) {
            return viewHolder.recyclerView;
        }

        public static TextView getReminderView(ItemViewHolder viewHolder) {
            return viewHolder.reminderView;
        }

        public static TextView getCountView(ItemViewHolder viewHolder) {
            return viewHolder.countView;
        }

        public static View getAddGroupButton(ItemViewHolder viewHolder) {
            return viewHolder.addGroupButton;
        }

        public static ImageView getMoreIcon(ItemViewHolder viewHolder) {
            return viewHolder.moreIcon;
        }

        public static LinearLayout getFrameLayout(ItemViewHolder viewHolder)
        {
            return viewHolder.frameLayout;
        }
        public static boolean isExpanded(ItemViewHolder viewHolder) {
            return viewHolder.expanded;
        }

        /**
         * Returns the value it has just stored.
         */
        public static boolean setExpanded(ItemViewHolder viewHolder, boolean expand) {
            viewHolder.expanded = expand;
            return expand;
        }


    }
}
