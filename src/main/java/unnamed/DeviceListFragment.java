/*
 * Shows devices and groups in two RecyclerViews, and only one of them is visible at a time. Each
 * view has its own DeviceGroupAdapter: the flag is false for the device list and true for the
 * group list. Callers pass in device data through the post methods, which queue the work on
 * AppContext.handler. The null check on the adapter runs on that thread when the work runs, so
 * updates that arrive before the view exists do nothing. The device list's scroll listener keeps
 * scrollState current. onDestroyView drops the group adapter.
 */
package unnamed;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ws.mesh.europole.R;

public class DeviceListFragment extends BaseFragment {
    public DeviceGroupAdapter groupAdapter; // 设置组界面适配器
    public DeviceGroupAdapter deviceAdapter; // 设置设备适配器
    public RecyclerView deviceRecyclerView; // 布置设备的recycleView
    public RecyclerView groupRecyclerView; // 布置组的recycleView
    /**
     * The last state that the device list's scroll listener reported; it is written only in
     * onScrollStateChanged.
     */
    public int scrollState;
    public DeviceListFragment() {

    }

    /**
     * Does nothing until onCreateView has created the device adapter.
     */
    private void setDevices(SparseArray<DeviceInfo> devices) {
        if (deviceAdapter != null) {
            deviceAdapter.setDevices(devices);
        }
    }

    private void updateDevice(DeviceInfo device, int operation) {
        if (deviceAdapter != null) {
            deviceAdapter.updateDevice(device,operation);
        }
    }

    public void postSetDevices(SparseArray<DeviceInfo> devices) {
        // Posting to AppContext.handler makes the adapter change on that handler's thread. The adapter
        // null check happens when the runnable runs, not when it is posted.
        AppContext.handler.post(() -> setDevices(devices));
    }

    /**
     * synchronized covers only the posting. The update itself runs later on the handler's thread,
     * in the order it was posted.
     */
    public synchronized void postUpdateDevice(DeviceInfo device, int operation) {
        AppContext.handler.post(() -> updateDevice(device,operation));
    }

    /**
     * Does nothing before onCreateView and after onDestroyView, which clears groupAdapter.
     */
    public void refreshGroups() {
        if (groupAdapter != null) {
            groupAdapter.refresh();
        }
    }

    public void scrollToTop() {
        if (deviceRecyclerView != null) {
            deviceRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Both views are used without a null check, so calling this before onCreateView throws
     * NullPointerException.
     */
    public void setGroupListVisible(boolean show) {
        if (show) {
            deviceRecyclerView.setVisibility(View.GONE);
            groupRecyclerView.setVisibility(View.VISIBLE);
        } else {
            deviceRecyclerView.setVisibility(View.VISIBLE);
            groupRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_device_list,container,false);
        deviceRecyclerView = (RecyclerView) view.findViewById(R.id.show_data);
        groupRecyclerView = (RecyclerView) view.findViewById(R.id.show_data_group);

        deviceRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        groupRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The boolean picks the mode: false for single devices, true for groups.
        deviceAdapter = new DeviceGroupAdapter(getActivity(), false);
        groupAdapter = new DeviceGroupAdapter(getActivity(), true);


        deviceRecyclerView.setAdapter(deviceAdapter);
        groupRecyclerView.setAdapter(groupAdapter);

        // setOnScrollListener replaces any listener set earlier, so this one is the only listener.
        deviceRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only groupAdapter is cleared. deviceAdapter stays set, so posted device updates still
        // reach the old adapter.
        this.groupAdapter = null;
    }
}
