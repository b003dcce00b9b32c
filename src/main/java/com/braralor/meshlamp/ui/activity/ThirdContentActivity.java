/*
 * Shows one full-screen fragment chosen by the integer "page_type" extra of the launching intent,
 * which defaults to 0. onCreate first checks that a mesh is selected. It then tints the status
 * bar, registers the activity in AppContext under its simple class name and installs the fragment
 * with a single replace transaction. onDestroy unregisters under the same name. The chosen
 * fragment is kept so activity results can be forwarded to it, and pause and resume are reported
 * to the analytics agent.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.telink.TelinkApplication;
import com.umeng.analytics.MobclickAgent;
import com.ws.mesh.europole.R;

import unnamed.StatusBarHelper;
import unnamed.PowerSwitchFragment;
import unnamed.ListFragment;
import unnamed.BleScanFragment;
import unnamed.ChoseNetworkFragment;
import unnamed.LanguageFragment;
import unnamed.AppContext;
import unnamed.BaseFragment;

public class ThirdContentActivity extends BaseActivity {

    /**
     * The page_type value that selects the power switch page; callers put it in the intent extra.
     */
    public static final int SWITCH = 6;
    private int mPageType;
    private FragmentTransaction mFragmentTransaction;
    private BaseFragment mCurrFragment;

    // Relaunch from the launcher when the app state has been lost
    private void restart() {
        // A mesh id of -1 means none is selected. The launcher is started as a new task, since the
        // application context rather than an activity starts it, and this process is killed so all
        // in-memory state starts over.
        if (AppContext.getLightSettings().getCurrentMeshId() == -1) {
            Intent i = new Intent(TelinkApplication.getInstance(), LauncherActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TelinkApplication.getInstance().startActivity(i);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_content);
        restart();
        StatusBarHelper.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        AppContext.addActivity(this, ThirdContentActivity.class.getSimpleName());
        mPageType = getIntent().getIntExtra("page_type", 0);
        setFragment();
    }

    private void setFragment() {
        mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Page types map as 0 language, 1 network choice, 2 list, 4 BLE scan and 6 power switch.
        switch (mPageType) {
            case 0:
                mCurrFragment = new LanguageFragment();
                break;
            case 1:
                mCurrFragment = new ChoseNetworkFragment();
                break;
            case 2:
                mCurrFragment = new ListFragment();
                break;
            case 4:
                mCurrFragment = new BleScanFragment();
                break;
            case SWITCH:
                mCurrFragment = new PowerSwitchFragment();
                break;
        }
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
        AppContext.removeActivity(ThirdContentActivity.class.getSimpleName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the hosted fragment, so fragments that start activities for a
        // result receive it here.
        mCurrFragment.onActivityResult(requestCode, resultCode, data);
    }
}
