// Stand-in for the Telink Bluetooth mesh SDK (not served by any registry): only the members the app calls.
package com.telink.bluetooth.light;

/**
 * A lamp found by a scan: its MAC, its advertised name, its product type, and its mesh address
 * (the new one once a move is done).
 */
public class ScannedDevice {
    public String macAddress;
    public String deviceName;
    public int productType;
    public int meshAddress;

    public ScannedDevice(String macAddress, String deviceName, int productType, int meshAddress) {
        this.macAddress = macAddress;
        this.deviceName = deviceName;
        this.productType = productType;
        this.meshAddress = meshAddress;
    }
}
