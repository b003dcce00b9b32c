// Stand-in for the Telink Bluetooth mesh SDK (not served by any registry): only the members the app calls.
package unnamed;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;

/**
 * An SDK event with one payload: a list of OnlineStatus.OnlineStatusEntry for ONLINE_STATUS, a
 * ScannedDevice for DEVICE_FOUND and the UPDATE_MESH ones, a NotificationInfo for the others. The getters are the names the callers use for it.
 */
public class DeviceEvent extends Event<String> {
    public static final String ONLINE_STATUS = "com.telink.bluetooth.light.EVENT_ONLINE_STATUS";
    public static final String GET_COLOR = "com.telink.bluetooth.light.EVENT_GET_COLOR";
    public static final String GET_GROUP = "com.telink.bluetooth.light.EVENT_GET_GROUP";
    public static final String GET_FIRMWARE = "com.telink.bluetooth.light.EVENT_GET_FIRMWARE";
    public static final String GET_DEVICE_TYPE = "com.telink.bluetooth.light.GET_DEVICE_TYPE";
    public static final String STATUS_CHANGED = "com.telink.bluetooth.light.EVENT_STATUS_CHANGED";
    public static final String DEVICE_FOUND = "com.telink.bluetooth.light.EVENT_DEVICE_FOUND";
    public static final String UPDATE_MESH_COMPLETED = "com.telink.bluetooth.light.EVENT_UPDATE_MESH_COMPLETED";
    public static final String UPDATE_MESH_FAILURE = "com.telink.bluetooth.light.EVENT_UPDATE_MESH_FAILURE";

    private final Object args;

    public DeviceEvent(String type, Object args) {
        super(type);
        this.args = args;
    }

    public Object getArgs() {
        return args;
    }

    public Object getStatusList() {
        return args;
    }

    public NotificationInfo getInfo() {
        return (NotificationInfo) args;
    }

    public NotificationInfo getNotificationInfo() {
        return (NotificationInfo) args;
    }
}
