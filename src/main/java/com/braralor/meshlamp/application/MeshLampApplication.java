package com.braralor.meshlamp.application;

import android.os.Handler;
import android.os.Looper;

import com.braralor.meshlamp.service.TelinkLightService;
import com.telink.TelinkApplication;

import unnamed.AppContext;
import unnamed.AppPrefs;

/**
 * The app: sets up the shared context and preferences, and starts the light service on doInit.
 */
public class MeshLampApplication extends TelinkApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.context = this;
        AppContext.handler = new Handler(Looper.getMainLooper());
        new AppPrefs(this);
    }

    @Override
    public void doInit() {
        super.doInit();
        startLightService(TelinkLightService.class);
    }
}
