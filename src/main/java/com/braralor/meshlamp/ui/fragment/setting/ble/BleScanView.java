package com.braralor.meshlamp.ui.fragment.setting.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

/**
 * Receives the devices a BleScanner finds.
 */
public interface BleScanView {
    void onDeviceFound(BluetoothDevice device, ScanRecord scanRecord, int rssi);
}
