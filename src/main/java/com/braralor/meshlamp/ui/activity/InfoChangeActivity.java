package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.telink.TelinkApplication;
import com.umeng.analytics.MobclickAgent;
import com.ws.mesh.europole.R;

import unnamed.AppContext;
import unnamed.BaseFragment;
import unnamed.DeviceChangeInfoFragment;
import unnamed.StatusBarHelper;

/**
 * Hosts the device info screen, chosen from the "page_type" extra, inside
 * R.id.activity_third_content.
 */
public class InfoChangeActivity extends BaseActivity {

    public static final int DEVICE_INFO = 2;
    private int mPageType;
    private FragmentTransaction mFragmentTransaction;
    private BaseFragment mCurrFragment;

    // Relaunch from the launcher when the app state has been lost
    private void restart() {
        if (AppContext.getLightSettings().getCurrentMeshId() == -1) {
            Intent i = new Intent(TelinkApplication.getInstance(), LauncherActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TelinkApplication.getInstance().startActivity(i);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_content);
        restart();
        StatusBarHelper.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        AppContext.addActivity(this, InfoChangeActivity.class.getSimpleName());
        mPageType = getIntent().getIntExtra("page_type", DEVICE_INFO);
        setFragment();
    }

    private void setFragment() {
        // Only DEVICE_INFO (2) has a screen; other pages (3 and 5 from the light control) close at once.
        switch (mPageType) {
            case DEVICE_INFO:
                mCurrFragment = new DeviceChangeInfoFragment();
                break;
        }
        if (mCurrFragment == null) {
            finish();
            return;
        }
        mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.replace(R.id.activity_third_content, mCurrFragment);
        mFragmentTransaction.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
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
        if (mCurrFragment != null) {
            mCurrFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
