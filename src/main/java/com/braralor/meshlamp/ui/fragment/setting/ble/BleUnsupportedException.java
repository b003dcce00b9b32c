package com.braralor.meshlamp.ui.fragment.setting.ble;

/**
 * Thrown when the phone has no Bluetooth adapter to scan with.
 */
public class BleUnsupportedException extends Exception {
    public BleUnsupportedException(String message) {
        super(message);
    }
}
