// Stand-in for the Telink Bluetooth mesh SDK (not served by any registry): only the members the app calls.
package com.telink.bluetooth.light;

public enum ConnectionStatus {
    ON, OFF, OFFLINE
}
