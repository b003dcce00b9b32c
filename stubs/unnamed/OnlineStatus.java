// Stand-in for the Telink Bluetooth mesh SDK (not served by any registry): only the members the app calls.
package unnamed;

import com.telink.bluetooth.light.ConnectionStatus;

public final class OnlineStatus {

    /** One device's entry of an online status report. */
    public static class OnlineStatusEntry {
        public int meshAddress;
        public ConnectionStatus connectionStatus;
        public int brightness;
        public int status;
        public int light;

        public OnlineStatusEntry() {
        }

        public OnlineStatusEntry(int meshAddress, ConnectionStatus connectionStatus, int brightness, int status, int light) {
            this.meshAddress = meshAddress;
            this.connectionStatus = connectionStatus;
            this.brightness = brightness;
            this.status = status;
            this.light = light;
        }
    }
}
