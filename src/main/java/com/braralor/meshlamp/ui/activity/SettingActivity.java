/*
 * Shows the alarm editor fragment in the shared content container; this activity itself reads no
 * extras from its intent.
 */
package com.braralor.meshlamp.ui.activity;

import android.os.Bundle;

import com.ws.mesh.europole.R;

import unnamed.AlarmEditFragment;

/**
 * Hosts the alarm editor (page_type 1) for the device in "mCurrMeshAddress".
 */
public class SettingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_content);
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_third_content, new AlarmEditFragment()).commit();
    }
}
