/*
 * Picks one fragment by page type, shows it in the shared content container and hands activity
 * results and permission results on to it. A fragment that starts another activity or asks for a
 * permission through this activity gets the answer this way.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ws.mesh.europole.R;

import unnamed.AlarmFragment;
import unnamed.BaseFragment;
import unnamed.DayNightSettingFragment;
import unnamed.MusicFragment;
import unnamed.TakePhotoFragment;

/**
 * Hosts one of a device's further pages, chosen from the "page_type" extra: 7 alarms, 8 day/night
 * rhythm, 9 music, 10 colour from a photo.
 */
public class MoreActivity extends BaseActivity {
    private BaseFragment mCurrFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_content);
        // Any page type other than 8, 9 or 10, including a missing extra (default 7), opens the
        // alarm page.
        switch (getIntent().getIntExtra("page_type", 7)) {
            case 8:
                mCurrFragment = new DayNightSettingFragment();
                break;
            case 9:
                mCurrFragment = new MusicFragment();
                break;
            case 10:
                mCurrFragment = new TakePhotoFragment();
                break;
            default:
                mCurrFragment = new AlarmFragment();
                break;
        }
        // mCurrFragment is non-null after the switch in every case, which both forwarders below
        // depend on.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_third_content, mCurrFragment).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on by hand after the activity's own handling.
        mCurrFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mCurrFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
