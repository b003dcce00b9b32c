package unnamed;

import android.util.SparseArray;

import com.telink.bluetooth.light.ConnectionStatus;

/**
 * A device of the current network, as its table row and its latest notifications describe it.
 */
public class DeviceInfo {
    public int meshAddress;
    public String name;
    public int deviceType;
    public String version;
    public String controlParam;
    public int brightness;
    public ConnectionStatus connectionStatus = ConnectionStatus.OFFLINE;
    public SparseArray<AlarmInfo> alarms = new SparseArray<>();
    public DayNightBean dayNightBean;
}
