// Stand-in for the Telink Bluetooth mesh SDK (not served by any registry): only the members the app calls.
package com.telink.bluetooth.light;

/**
 * A notification from a device: the mesh address it came from and its parameter bytes.
 */
public class NotificationInfo {
    public int src;
    public byte[] params;

    public NotificationInfo() {
    }

    public NotificationInfo(int src, byte[] params) {
        this.src = src;
        this.params = params;
    }
}
