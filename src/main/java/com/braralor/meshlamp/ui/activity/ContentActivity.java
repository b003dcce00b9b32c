/*
 * Shows the control screen for one mesh address taken from the intent. getData reads the address
 * and, for addresses below 0x8000, the device type from AppContext.devices; onCreate then uses
 * that type to choose the first fragment. A two-tab header swaps the R.id.activity_content
 * container between a type-specific control fragment and BreathFragment. mIsShowColor records the
 * active tab, so tapping the tab that is already active does nothing. When the type's high byte is
 * 0xA7, the tabs are skipped and PowerSwitchFragment is shown instead, while the editor and more
 * buttons open other screens for the same address.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.telink.TelinkApplication;
import com.umeng.analytics.MobclickAgent;
import com.ws.mesh.europole.R;

import unnamed.AllLampFragment;
import unnamed.AppContext;
import unnamed.BaseFragment;
import unnamed.BreathFragment;
import unnamed.DeviceCtrlFragment;
import unnamed.LightControlFragment;
import unnamed.ModeFragment;
import unnamed.PowerSwitchFragment;
import unnamed.RemoteControlFragment;
import unnamed.SensorControlFragment;
import unnamed.StatusBarHelper;
import unnamed.SwitchControlFragment;

public class ContentActivity extends BaseActivity {
    /**
     * UI控制相关
     *********************************************************************************************************/
    private TextView mTvCtrlColor;
    private TextView mTvCtrlBreath;
    private ImageView mIvEditor;
    private RelativeLayout mBackView;
    private LinearLayout mMoreTab;
    /**
     * Starts false so that the performClick in onCreate gets past the guard in showColorTab.
     */
    public boolean mIsShowColor = false;
    /**
     * Comes from the intent and is 0xffff when the extra is absent; openInfoEditor treats values
     * from 0x8000 upward as groups.
     */
    private int deviceAddress;
    /**
     * Left at 0 for groups, for 0xffff and for addresses of 0 or less, which sends showColorTab to
     * its final LightControlFragment branch.
     */
    private int mDevType;

    /**
     * 当前页面Fragment相关
     ****************************************************************************************************/
    private BaseFragment mCurrFragment;

    private void initListener() {
        mIvEditor.setOnClickListener(v -> openInfoEditor(v));
        mBackView.setOnClickListener(v -> onBackClick(v));
        mTvCtrlColor.setOnClickListener(v -> showColorTab(v));
        mTvCtrlBreath.setOnClickListener(v -> showBreathTab(v));
        mMoreTab.setOnClickListener(v -> showMorePages(v));
    }

    /** Opens the device's day/night, music or photo-colour page (MoreActivity pages 8 to 10). */
    private void showMorePages(View v) {
        PopupMenu menu = new PopupMenu(this, v);
        // Each item id is passed on as the page_type extra, so these ids are exactly the values
        // MoreActivity receives.
        menu.getMenu().add(0, 8, 0, R.string.day_night);
        menu.getMenu().add(0, 9, 0, R.string.music);
        menu.getMenu().add(0, 10, 0, R.string.take_photo);
        menu.setOnMenuItemClickListener(item -> {
            Intent intent = new Intent(this, MoreActivity.class);
            intent.putExtra("page_type", item.getItemId());
            intent.putExtra("mCurrMeshAddress", deviceAddress);
            startActivity(intent);
            return true;
        });
        menu.show();
    }



    private void openInfoEditor(View v) {
        // Example: 0xffff also reaches the group branch, but getData hides this button for that
        // address, so only explicit group addresses get there.
        if (deviceAddress <= 0) {
            showToast(getString(R.string.login_remind));
        } else if (deviceAddress >= 0x8000) {
            Intent intent = new Intent(this, GroupManagerActivity.class);
            intent.putExtra("mCurrMeshAddress", deviceAddress);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, InfoChangeActivity.class);
            intent.putExtra("mCurrMeshAddress", deviceAddress);
            intent.putExtra("page_type",2);
            startActivity(intent);
        }
    }

    private void restart() {
        // When the stored current mesh id is -1, the app restarts at LauncherActivity and kills
        // its own process. FLAG_ACTIVITY_NEW_TASK is needed because the start uses the application
        // context rather than an activity.
        if (AppContext.getLightSettings().getCurrentMeshId() == -1) {
            Intent main = new Intent(TelinkApplication.getInstance(), LauncherActivity.class);
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TelinkApplication.getInstance().startActivity(main);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    private void showColorTab(View v) {
        // The guard makes repeated taps on the active tab a no-op, so the fragment is not rebuilt.
        if (mIsShowColor) return;
        mIsShowColor = true;
        mTvCtrlColor.setBackgroundResource(R.drawable.ctrl_device_color_tab_background);
        mTvCtrlBreath.setBackgroundResource(R.drawable.ctrl_dev_breath_background);
        mTvCtrlColor.setTextColor(0xff999999);
        mTvCtrlBreath.setTextColor(0xffffffff);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The checks run in order, low byte first. Example: type 0xA424 has low byte 0x24 and gets
        // AllLampFragment, even though its high part 0xA4 would otherwise pick
        // SensorControlFragment.
        if ((mDevType & 0xff) == 0x24) {
            mCurrFragment = new AllLampFragment();
            // Only this branch relabels the tabs, and nothing resets the labels afterwards.
            mTvCtrlColor.setText("All");
            mTvCtrlBreath.setText("TTTT");
        } else if ((mDevType & 0xff) == 0x23) {
            mCurrFragment = new SwitchControlFragment();
        } else if ((mDevType >> 8) == 0xA4) {
            mCurrFragment = new SensorControlFragment();
        } else if ((mDevType >> 8) == 0xA6 || (mDevType >> 8) == 0xA5) {
            mCurrFragment = new RemoteControlFragment();
        } else if ((mDevType >> 8) == 0xA3) {
            mCurrFragment = new ModeFragment();
        } else if ((mDevType >> 8) == 0xA2 || (mDevType >> 8) == 0xA1) {
            mCurrFragment = new DeviceCtrlFragment();
        } else {
            mCurrFragment = new LightControlFragment();
        }
        // replace removes whatever fragment the container held; commit schedules the change rather
        // than running it at once.
        transaction.replace(R.id.activity_content, mCurrFragment);
        transaction.commit();
    }

    private void showBreathTab(View v) {
        if (!mIsShowColor) return;
        mIsShowColor = false;
        mTvCtrlBreath.setTextColor(0xff999999);
        mTvCtrlColor.setTextColor(0xffffffff);
        mTvCtrlColor.setBackgroundResource(R.drawable.ctrl_dev_color_background);
        mTvCtrlBreath.setBackgroundResource(R.drawable.ctrl_device_breath_tab_background);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A new BreathFragment is created on each switch; fragment instances are never reused
        // between tabs.
        mCurrFragment = new BreathFragment();
        transaction.replace(R.id.activity_content, mCurrFragment);
        transaction.commit();
    }


    public void getData() {
        Intent intent = this.getIntent();
        if (intent == null) {
            this.finish();
            return;
        }
        // Defaults to 0xffff when the extra is missing, which hides the editor button and leaves
        // mDevType at 0.
        deviceAddress = intent.getIntExtra("mCurrMeshAddress", 0xffff);
        if (deviceAddress <= 0) {
            mDevType = 0;
        } else if (deviceAddress == 0xffff) {
            mIvEditor.setVisibility(View.GONE);

        } else {
            // Only single-device addresses are looked up. The screen finishes when the device map
            // is not loaded or has no entry, but onCreate still continues after getData returns,
            // with mDevType still 0.
            if (deviceAddress < 0x8000) {
                if (AppContext.devices == null) {
                    finish();
                    return;
                }

                if (AppContext.devices.get(deviceAddress) == null) {
                    finish();
                    return;
                }
                mDevType = AppContext.devices.get(deviceAddress).deviceType;
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        // Runs before any view is looked up; when it kills the process, nothing below executes.
        restart();

        StatusBarHelper.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        mTvCtrlColor = (TextView) findViewById(R.id.tv_dev_ctrl_color);
        mTvCtrlBreath = (TextView) findViewById(R.id.tv_dev_ctrl_breath);
        mIvEditor = (ImageView) findViewById(R.id.iv_device_info_change);
        mBackView = (RelativeLayout) findViewById(R.id.ll_back_view);
        mMoreTab = (LinearLayout) findViewById(R.id.more_tab);
        // Listeners must exist before the performClick below, because that click is what loads the
        // first fragment.
        initListener();
        getData();

        // Example: type 0xA701 gives 0xA7 and takes the power-switch branch, while 0xA301 gives
        // 0xA3 and goes through the tabs.
        int deviceShowType = ((mDevType >> 8) & 0xff);
        if (deviceShowType == 0xA7) {
            // PowerSwitchFragment brings its own back and info bar, as ThirdContentActivity needs.
            findViewById(R.id.content_top_bar).setVisibility(View.GONE);
            mTvCtrlColor.setVisibility(View.GONE);
            mTvCtrlBreath.setVisibility(View.GONE);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            mCurrFragment = new PowerSwitchFragment();
            transaction.replace(R.id.activity_content, mCurrFragment);
            transaction.commit();
        } else {
            mTvCtrlColor.setVisibility(View.VISIBLE);
            mTvCtrlBreath.setVisibility(View.VISIBLE);
            // Goes through the listener from initListener into showColorTab, which selects the
            // colour tab and loads the type's control fragment.
            mTvCtrlColor.performClick();
        }
        // Registered under the class's simple name; onDestroy removes it under the same key.
        AppContext.addActivity(this, ContentActivity.class.getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppContext.removeActivity(ContentActivity.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are reported to the Umeng analytics agent as a pair.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
