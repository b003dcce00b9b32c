package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ws.mesh.europole.R;

import unnamed.AppContext;
import unnamed.DeviceChangeInfoFragment;

/**
 * Hosts the device info screen (page_type 2) for the device in "mCurrMeshAddress". The light
 * control's pages 3 and 5 have no screen, so they close at once.
 */
public class InfoChangeActivity extends BaseActivity {
    private DeviceChangeInfoFragment mCurrFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_content);
        if (getIntent().getIntExtra("page_type", 2) != 2) {
            finish();
            return;
        }
        // Registered so that deleting the device can close this screen with the others.
        AppContext.addActivity(this, InfoChangeActivity.class.getSimpleName());
        mCurrFragment = new DeviceChangeInfoFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_third_content, mCurrFragment).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppContext.removeActivity(InfoChangeActivity.class.getSimpleName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment starts the scanner from this activity, so the result is passed on to it.
        mCurrFragment.onActivityResult(requestCode, resultCode, data);
    }
}
