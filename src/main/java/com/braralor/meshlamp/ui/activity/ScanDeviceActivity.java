package com.braralor.meshlamp.ui.activity;

/**
 * The screen that adds devices to the current network (opened from a network's swipe menu).
 */
public class ScanDeviceActivity extends BaseActivity {
}
