package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braralor.meshlamp.views.ColorPickView;
import com.braralor.meshlamp.views.CustomSeekBar;
import com.ws.mesh.europole.R;

import unnamed.AppContext;
import unnamed.AppData;
import unnamed.AppPrefs;
import unnamed.ColorModels;
import unnamed.CommandSender;
import unnamed.DeviceChangeInfoFragment;
import unnamed.DeviceCtrlFragment;
import unnamed.DeviceInfo;
import unnamed.SceneItem;
import unnamed.ViewUtils;

/**
 * Hosts the device info screen (page_type 2) for the device in "mCurrMeshAddress", and the light
 * control's preset slot editor: page 3 picks the colour, page 5 the white level of slot "color_id"
 * of the slots kept for "color_lump_type".
 */
public class InfoChangeActivity extends BaseActivity {
    private DeviceChangeInfoFragment mCurrFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("page_type", 2) != 2) {
            setContentView(R.layout.activity_slot_edit);
            bindSlotEditor(getIntent().getIntExtra("page_type", 2) == 3);
            return;
        }
        setContentView(R.layout.activity_third_content);
        // Registered so that deleting the device can close this screen with the others.
        AppContext.addActivity(this, InfoChangeActivity.class.getSimpleName());
        mCurrFragment = new DeviceChangeInfoFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_third_content, mCurrFragment).commit();
    }

    private void bindSlotEditor(final boolean colorPage) {
        final int meshAddress = getIntent().getIntExtra("mCurrMeshAddress", 0);
        final int id = getIntent().getIntExtra("color_id", 0);
        final int type = getIntent().getIntExtra("color_lump_type", 4);
        final ColorPickView picker = (ColorPickView) findViewById(R.id.slot_color_picker);
        final CustomSeekBar levelBar = (CustomSeekBar) findViewById(R.id.slot_level);
        final TextView levelText = (TextView) findViewById(R.id.slot_level_text);
        // Starts at the slot's value, or at the control's default: its preset colour, or 25-100%.
        SceneItem slot = AppData.getColorLumps(type).get(id);
        if (colorPage) {
            findViewById(R.id.slot_level_row).setVisibility(View.GONE);
            int color = slot == null ? DeviceCtrlFragment.COLOR_PRESETS[id] : slot.value;
            picker.setPoint(ViewUtils.rgbToHsv(Color.red(color), Color.green(color), Color.blue(color)));
        } else {
            picker.setVisibility(View.GONE);
            levelBar.setPosition((slot == null ? (id - 9) * 25 : slot.value) / 100f);
            levelText.setText(level(levelBar) + "%");
        }
        levelBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float position, boolean finished) {
                levelText.setText(level(levelBar) + "%");
            }
        });
        findViewById(R.id.slot_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float[] hsv = picker.getPoint();
                ColorModels.RgbColor rgb = new ColorModels.RgbColor(hsv[0], hsv[1], hsv[2]);
                final SceneItem item = new SceneItem();
                item.value = colorPage ? rgb.toColor() : level(levelBar);
                item.name = colorPage ? rgb.toString() : item.value + "%";
                saveSlot(type, id, item);
                if (colorPage) {
                    CommandSender.sendColor(meshAddress, (byte) 0xE2, rgb);
                    finish();
                    return;
                }
                // As a white slot's tap: full white on the device's own channel (warm for type 5),
                // then the level as brightness 300 ms later.
                boolean dimmer = (AppContext.devices.get(meshAddress, new DeviceInfo()).deviceType >> 8) == 0xa1;
                CommandSender.sendCommand(meshAddress, (byte) 0xE2, new byte[]{9, 0, 0, 0, (byte) (type == 5 ? 0 : 255),
                        (byte) (type == 5 ? 255 : 0), (byte) item.value, 0, (byte) (dimmer ? 8 : 16)});
                // Closes only after that: closing clears the shared handler's posts.
                AppContext.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommandSender.setBrightness(meshAddress, item.value);
                        finish();
                    }
                }, 300);
            }
        });
    }

    /** The bar's level in percent, at least 5 as the control's brightness bar sends. */
    private static int level(CustomSeekBar bar) {
        return Math.max(5, (int) (bar.getPosition() * 100));
    }

    /** Stores the slot in the JSON map of slot to SceneItem that AppData.getColorLumps reads for the type. */
    private static void saveSlot(int type, int id, SceneItem item) {
        String json = type == 5 ? AppPrefs.getLumpFive() : id < 10 ? AppPrefs.getLumpFourC() : AppPrefs.getLumpFourW();
        JSONObject slots = TextUtils.isEmpty(json) ? new JSONObject() : JSON.parseObject(json);
        slots.put(Integer.toString(id), item);
        if (type == 5) {
            AppPrefs.setLumpFive(slots.toJSONString());
        } else if (id < 10) {
            AppPrefs.setLumpFourC(slots.toJSONString());
        } else {
            AppPrefs.setLumpFourW(slots.toJSONString());
        }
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
