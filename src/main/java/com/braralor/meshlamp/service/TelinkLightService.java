package com.braralor.meshlamp.service;

import com.telink.bluetooth.light.LightService;

/**
 * The app's light service. Its instance is set when the service is created.
 */
public class TelinkLightService extends LightService {
    private static TelinkLightService instance;

    /**
     * The running service, or null before it is created.
     */
    public static TelinkLightService Instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
