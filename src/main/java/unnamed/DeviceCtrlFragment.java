/*
 * Drives one mesh lamp or group from a color picker, a brightness slider and a row of preset
 * icons, switching between a color mode and a white-level mode. onCreateView binds views and
 * listeners and then reads the target address and device type from the activity intent. onStart
 * registers for color and online-status events, loads saved presets and seeds the slider after a
 * short delay. User input updates the shared red/green/blue, cold/warm and brightness fields, and
 * the send methods pack those fields into commands, throttling them while a gesture is still
 * moving. Notifications for the same address move the picker and slider through the main handler.
 */
package unnamed;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.views.ColorPickView;
import com.braralor.meshlamp.views.CustomSeekBar;
import com.ws.mesh.europole.R;

import java.util.List;

public class DeviceCtrlFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {

    public ColorPickView colorPicker;

    public CustomSeekBar brightnessSeekBar;

    /**
     * Parallel arrays: the label at each index belongs to the icon at the same index.
     */
    public ImageView[] levelIcons;
    public TextView[] levelLabels;

    /**
     * True shows the hue picker and color presets (scene keys 0-6); false shows the white-level
     * presets (scene keys 10-13). Only the two change-mode icons toggle it.
     */
    public boolean colorMode = true;

    /**
     * Only one of these two preset rows is visible at a time, chosen by colorMode in
     * refreshModeView.
     */
    public LinearLayout colorGroupLayout;
    public LinearLayout colorGroupChangeLayout;

    /**
     * Both icons route to onClick, where either one flips colorMode.
     */
    public ImageView changeModeIcon;
    public ImageView changeGroupModeIcon;

    /**
     * Channels packed into bytes 1-3 of the color command; set from the picker or setColor, and
     * zeroed in white mode and by resetLevels.
     */
    public int red;
    public int green;
    public int blue;

    /**
     * White channels packed into bytes 4 and 5; in white mode one is 255 and the other 0, chosen
     * by warmDevice, and both are 0 in color mode unless setColor gets a warm weight.
     */
    public int coldLevel;
    public int warmLevel;
    /**
     * Slider-driven values lie in 5-100, but preset clicks load whatever scene value is stored;
     * starts at 100 in onCreateView.
     */
    public int brightness;
    /**
     * Hue, saturation and value of the last picked or reported color.
     */
    public float[] hsvValues;
    public TextView brightnessText;

    /**
     * Saved presets keyed 0-6 for color and 10-13 for white levels; a missing key falls back to
     * COLOR_PRESETS or levelPercents.
     */
    public SparseArray<SceneItem> sceneMap;
    /**
     * Target address, 0xFFFF when the intent has no extra; also used to filter incoming events.
     */
    public int meshAddress;
    public byte[] lastCommandParams;

    /**
     * Only the high byte is tested: 0xa2 sets warmDevice and 0xa1 makes isDimmerDevice true.
     */
    public int deviceType;

    /**
     * ARGB defaults for color-mode icons 1-7 when no scene is saved under keys 0-6.
     */
    public static final int[] COLOR_PRESETS = {0xffff0000, 0xffff8000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff, 0xff8000ff, 0xffffc0cb};

    /**
     * Icons for the four white-level presets on a warm device; other devices use
     * AppData.warmIcons.
     */
    public final int[] levelIconRes = new int[]{
            R.drawable.icon_one_channel_level1,
            R.drawable.icon_one_channel_level2,
            R.drawable.icon_one_channel_level3,
            R.drawable.icon_one_channel_level4
    };

    public final String[] levelLabelTexts = new String[]{"25%", "50%", "75%", "100%"};
    /**
     * Default brightness for white presets 1-4 when scenes 10-13 are absent.
     */
    public final int[] levelPercents = new int[]{25, 50, 75, 100};

    /**
     * Picks the picker background, stock icons, which white channel goes to 255, the tint base
     * color, and preset group 5 versus 4.
     */
    public boolean warmDevice = false;

    /**
     * Runs at the end of onCreateView, so meshAddress and warmDevice are set before onStart loads
     * presets and before any listener fires.
     */
    public void initArguments(){
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", (255<<8)+255);
        // A group or 0xFFFF has no device entry and counts as type 0.
        deviceType = AppContext.devices.get(meshAddress, new DeviceInfo()).deviceType;
        warmDevice = (deviceType >> 8) == 0xa2;
    }

    /**
     * Sizes both arrays from AppData.ctrlIconIds and takes each label from AppData.ctrlTextIds at
     * the same index, so that array must be at least as long. Each icon gets this fragment's click
     * handler and longClickListener.
     */
    public final void bindViews(View view){
        brightnessText = (TextView)view.findViewById(R.id.device_current_brightness);
        levelIcons = new ImageView[AppData.ctrlIconIds.length];
        levelLabels = new TextView[AppData.ctrlIconIds.length];
        colorGroupLayout = (LinearLayout) view.findViewById(R.id.llayout_color_group);
        colorGroupChangeLayout = (LinearLayout) view.findViewById(R.id.llayout_color_group_change_mode);
        colorPicker = (ColorPickView) view.findViewById(R.id.custom_view_color_picker_view);
        brightnessSeekBar = (CustomSeekBar) view.findViewById(R.id.csGrayLevel);

        for(int idx = 0; idx < levelIcons.length; idx++){
            levelIcons[idx] = (ImageView)view.findViewById(AppData.ctrlIconIds[idx]);
            levelIcons[idx].setOnClickListener(this);
            levelIcons[idx].setOnLongClickListener(longClickListener);
            levelLabels[idx] = (TextView)view.findViewById(AppData.ctrlTextIds[idx]);
        }

        changeModeIcon = (ImageView) view.findViewById(R.id.change_mode);
        changeGroupModeIcon = (ImageView) view.findViewById(R.id.change_group_mode);
        
    }

    public final boolean isDimmerDevice(){
        return (deviceType >> 8) == 0xa1;
    }

    /**
     * Redraws the picker background and the preset icons for the current mode: color mode walks
     * every icon with keys from 0, white mode only the first four with keys 10-13. An icon with no
     * saved scene gets its stock image and label; one with a scene keeps its current drawable,
     * tinted with the scene's color or level.
     */
    public final void refreshModeView(){
        if(!colorMode){
            colorPicker.setCWBgImg(warmDevice);
        }else{
            colorPicker.setBackgroundImg(true);
        }
        changeModeIcon.setImageResource(colorMode ? R.drawable.icon_ctrl_warm_light_mode : R.drawable.icon_color_mode);
        for(int idx = 0; idx < (colorMode ? levelIcons.length : 4); idx++) {

            if(!colorMode){
                colorGroupLayout.setVisibility(View.GONE);
                colorGroupChangeLayout.setVisibility(View.VISIBLE);
            }else{
                colorGroupLayout.setVisibility(View.VISIBLE);
                colorGroupChangeLayout.setVisibility(View.GONE);
            }
            SceneItem sceneItem = sceneMap.get(colorMode ? idx : idx + 10);
            
            if (sceneItem == null) {
                levelIcons[idx].setImageResource(colorMode ? AppData.colorIcons[idx] : (warmDevice ? levelIconRes[idx] : AppData.warmIcons[idx]));
                levelLabels[idx].setText(colorMode ? getString(AppData.colorNames[idx]) : levelLabelTexts[idx]);
            } else {
                // The drawable is detached, wrapped and mutated so the tint changes this icon's
                // own copy rather than state shared with other drawables.
                Drawable drawable = levelIcons[idx].getDrawable();
                levelIcons[idx].setImageDrawable(null);
                drawable = DrawableCompat.wrap(drawable).mutate();
                Log.i("TestData", "warm" + sceneItem.value);
                if (colorMode) {
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(sceneItem.value));
                } else {
                    // A stored brightness percent becomes the blend weight, e.g. 50 gives 0.50
                    // between the tint color and white.
                    float alpha = sceneItem.value / 100F;
                    int color = warmDevice ? ColorBlend.blend(0xFF00CEFC, 0xFFFFFFFF, alpha) : ColorBlend.blend(0xFFFBB41B, 0xFFFFFFFF, alpha);
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(color));
                    
                }
                levelIcons[idx].setImageDrawable(drawable);
                levelLabels[idx].setText(sceneItem.name);
            }
        }
    }

    /**
     * Picker moves rewrite the channel fields for the current mode and send with scene byte 1;
     * slider moves set brightness and send it. Both pass the gesture's finished flag, so only the
     * final value skips the throttle.
     */
    public final void bindListeners() {
        colorPicker.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(float[] hsv, boolean finished) {
                if (colorMode) {
                    hsvValues = hsv;
                    ColorModels.RgbColor customRgb = new ColorModels.RgbColor(hsvValues[0], hsvValues[1], hsvValues[2]);
                    int color = customRgb.toColor();
                    red = Color.red(color);
                    green = Color.green(color);
                    blue = Color.blue(color);

                    coldLevel = warmLevel = 0;
                } else {
                    // In white mode the picker position is ignored: RGB goes to zero and the
                    // device kind decides whether warm or cold is set to full.
                    red = green = blue = 0;
                    if (warmDevice) {
                        warmLevel = 255;
                        coldLevel = 0;
                    }
                    else {
                        warmLevel = 0;
                        coldLevel = 255;
                    }
                }
                sendColorCommand(finished, 1);
            }
        });

        changeModeIcon.setOnClickListener(this);
        changeGroupModeIcon.setOnClickListener(this);
        
        
        brightnessSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float position, boolean finished) {
                // Position 0.0-1.0 becomes a percent by truncation with a floor of 5, e.g. 0.037
                // gives 3, raised to 5.
                brightness = (int)(position*100);
                if(brightness < 5){
                    brightness = 5;
                }
                brightnessText.setText(Integer.toString(brightness) + "%");
                sendBrightnessCommand(finished);
            }
        });
    }

    /**
     * Sets full white for the device kind and sends at once with scene byte 0; white presets call
     * this before their delayed brightness send.
     */
    public final void resetLevels(){
        red = green = blue = 0;
        if (warmDevice) {
            warmLevel = 255;
            coldLevel = 0;
        }
        else {
            warmLevel = 0;
            coldLevel = 255;
        }
        sendColorCommand(true, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindListeners runs before initArguments, which is fine because the listeners read
        // meshAddress and warmDevice only when a callback fires, after this returns.
        View rootView = inflater.inflate(R.layout.fragment_device_ctrl_four, container, false);
        bindViews(rootView);
        bindListeners();

        initArguments();
        brightness = 100;
        return rootView;
    }

    /**
     * Maps icons 1-7 to a preset key, 0-6 in color mode or 10-16 in white mode, and opens the
     * editor for that key; any other view falls through with key 0.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int color_id = 0;
            switch (v.getId()){
                case R.id.iv_ctrl_1:
                    color_id = 0;
                    if(!colorMode){
                        color_id = 10;
                    }
                    break;

                case R.id.iv_ctrl_2:
                    color_id = colorMode ? 1 : 11;
                    break;

                case R.id.iv_ctrl_3:
                    color_id = colorMode ? 2 : 12;
                    break;

                case R.id.iv_ctrl_4:
                    color_id = colorMode ? 3 : 13;
                    break;

                case R.id.iv_ctrl_5:
                    color_id = colorMode ? 4 : 14;
                    break;

                case R.id.iv_ctrl_6:
                    color_id = colorMode ? 5 : 15;
                    break;

                case R.id.iv_ctrl_7:
                    color_id = colorMode ? 6 : 16;
                    break;

                default:
                    break;
            }
            Intent intent = new Intent(getActivity(), InfoChangeActivity.class);
            intent.putExtra("page_type", colorMode ? 3 : 5);
            intent.putExtra("mCurrMeshAddress", meshAddress);
            intent.putExtra("color_id", color_id);
            // Uses the same 5-or-4 choice onStart passes to AppData.getColorLumps.
            intent.putExtra("color_lump_type", warmDevice ? 5 : 4);
            startActivity(intent);
            return true;
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the registrations made in onStart, guarded against AppContext.application being
        // null.
        if (AppContext.application != null) {
            AppContext.application.removeEventListener(this);
        }
    }

    /**
     * In color mode each of icons 1-7 sends its saved scene color or its COLOR_PRESETS entry
     * through setColor with no warm weight. In white mode only icons 1-4 act and icons 5-7 do
     * nothing. The two mode icons flip colorMode and redraw.
     */
    @Override
    public void onClick(View v) {
        ViewUtils.onViewClicked(v);
        int color;
        switch (v.getId()){
            case R.id.iv_ctrl_1:
                if (colorMode) {
                    color = sceneMap.get(0) == null ? COLOR_PRESETS[0] : sceneMap.get(0).value;
                    setColor(color, -1);
                }else{
                    brightness = sceneMap.get(10) == null ? levelPercents[0] : sceneMap.get(10).value;
                    // Full white is sent at once, then the brightness command runs 300 ms later on
                    // the shared handler, using whatever value the brightness field holds at that
                    // moment.
                    resetLevels();
                    AppContext.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendBrightnessCommand(true);
                        }
                    }, 300);
                }
                break;
            case R.id.iv_ctrl_2:
                if (colorMode) {
                    color = sceneMap.get(1) == null ? COLOR_PRESETS[1] : sceneMap.get(1).value;
                    setColor(color, -1);
                }else{
                    brightness = sceneMap.get(11) == null ? levelPercents[1] : sceneMap.get(11).value;
                    resetLevels();
                    AppContext.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendBrightnessCommand(true);
                        }
                    }, 300);
                }
                break;
            case R.id.iv_ctrl_3:
                if (colorMode) {
                    color = sceneMap.get(2) == null ? COLOR_PRESETS[2] : sceneMap.get(2).value;
                    setColor(color, -1);
                }else{
                    brightness = sceneMap.get(12) == null ? levelPercents[2] : sceneMap.get(12).value;
                    resetLevels();
                    AppContext.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendBrightnessCommand(true);
                        }
                    }, 300);
                }
                break;
            case R.id.iv_ctrl_4:
                if (colorMode) {
                    color = sceneMap.get(3) == null ? COLOR_PRESETS[3] : sceneMap.get(3).value;
                    setColor(color, -1);
                }else{
                    brightness = sceneMap.get(13) == null ? levelPercents[3] : sceneMap.get(13).value;
                    resetLevels();
                    AppContext.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendBrightnessCommand(true);
                        }
                    }, 300);
                }
                break;
            case R.id.iv_ctrl_5:
                if (colorMode) {
                    color = sceneMap.get(4) == null ? COLOR_PRESETS[4] : sceneMap.get(4).value;
                    setColor(color, -1);
                }
                break;
            case R.id.iv_ctrl_6:
                if (colorMode) {
                    color = sceneMap.get(5) == null ? COLOR_PRESETS[5] : sceneMap.get(5).value;
                    setColor(color, -1);
                }
                break;
            case R.id.iv_ctrl_7:
                if (colorMode) {
                    color = sceneMap.get(6) == null ? COLOR_PRESETS[6] : sceneMap.get(6).value;
                    setColor(color, -1);
                }
                break;
            case R.id.change_mode:
            case R.id.change_group_mode:
                colorMode = !colorMode;
                refreshModeView(); 
                break;
                
        }
    }

    @Override
    public void performed(Event<String> event) {
        // Both handlers post their view updates to AppContext.handler rather than touching views
        // here; other event types are ignored.
        switch (event.getType()) {
            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                this.onColorNotification((DeviceEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                this.onOnlineStatus((DeviceEvent) event);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AppContext.application.addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        AppContext.application.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        // Presets reload on every start, so scenes saved from the long-click editor appear the
        // next time this fragment starts.
        sceneMap = AppData.getColorLumps(warmDevice ? 5 : 4);
        refreshModeView();
        // Addresses above 0x8000 get a 100% seed after 50 ms, others 50% after 100 ms; the
        // runnables write the label and slider position, not the brightness field.
        if(meshAddress>0x8000) {
            AppContext.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    brightnessText.setText("100%");
                    brightnessSeekBar.setPosition(1.0f);
                }
            }, 50);
        }else{
            AppContext.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    brightnessText.setText("50%");
                    brightnessSeekBar.setPosition(0.5f);
                }
            }, 100);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        CommandSender.stopControl(meshAddress);
    }

    /**
     * ww of -1 keeps both white channels off; any other value is a warm level whose complement
     * goes to cold, e.g. 200 gives warm 200 and cold 55. Color mode moves the picker to the
     * color's HSV; white mode moves it to hue 90 with saturation warm/255. Every call ends with an
     * immediate send carrying scene byte 0.
     */
    public final void setColor(int c, int ww) {
        red = Color.red(c);
        green = Color.green(c);
        blue = Color.blue(c);

        if (ww == -1) {
            coldLevel = warmLevel = 0;
        }
        else {
            warmLevel = ww;
            coldLevel = 255 - ww;
        }
        if (colorMode) {
            colorPicker.setPoint(ViewUtils.rgbToHsv(red, green, blue));
        }
        else {
            float[] hsv = new float[3];
            hsv[0] = 90.0f;
            hsv[1] = warmLevel / 255.0f;
            hsv[2] = 1;
            colorPicker.setPoint(hsv);
        }
        sendColorCommand(true, 0);
    }

    /**
     * Only the low byte of info.src is compared, so this matches only when meshAddress is in
     * 0-255. RGB comes from params 0-2 and the brightness percent from params 6, so a non-null
     * payload needs at least seven bytes.
     */
    public final void onColorNotification(final DeviceEvent event) {
        NotificationInfo info = event.getNotificationInfo();
        int meshAddr = info.src & 0xFF;
        final byte[] params = info.params;
        if (meshAddr != meshAddress) {
            return;
        }
        if (params != null) {
            // These locals shadow the fields of the same names, so the channel fields keep their
            // values and only hsvValues and the views change.
            final int red = params[0] & 0xFF;
            final int green = params[1] & 0xFF;
            final int blue = params[2] & 0xFF;
            final int brightnessValue = params[6] & 0xFF;
            // A pure white or pure black report is ignored and leaves the picker where it is.
            if (red == green && red == blue && (red == 255 || red == 0)) {
                return;
            }
            AppContext.handler.post(new Runnable() {
                @Override
                public void run() {
                    hsvValues = ViewUtils.rgbToHsv(red, green, blue);
                    colorPicker.setPoint(hsvValues);
                    brightnessSeekBar.setPosition(brightnessValue / 100.0f);
                }
            });
        }
    }

    /**
     * Skips entries with status 0 and shows the brightness of the entry matching meshAddress; a
     * reading below 5 shows as 0%, e.g. 3 shows 0% at position 0 while 60 shows 60% at 0.6.
     * Synchronized on the fragment, so status events are handled one at a time.
     */
    public final synchronized void onOnlineStatus(final DeviceEvent event) {
        List<OnlineStatus.OnlineStatusEntry> statusList = (List<OnlineStatus.OnlineStatusEntry>) event.getArgs();

        if (statusList != null && statusList.size() > 0) {
            for(OnlineStatus.OnlineStatusEntry entry : statusList) {
                final int meshAddr = entry.meshAddress;
                final int bright = entry.brightness;
                int on = entry.status;
                if(on == 0) continue;
                if(meshAddr == meshAddress) {
                    AppContext.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(bright<5){
                                brightnessText.setText("0%");
                                brightnessSeekBar.setPosition(0.0f);
                            }else{
                                brightnessText.setText(bright + "%");
                                brightnessSeekBar.setPosition(bright/100.0f);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * When immediate is false, a send the gate refuses is dropped, not queued.
     */
    public final void sendBrightnessCommand(final boolean immediate){
        // Finished gestures and preset clicks pass true and always send.
        if (immediate) {
            CommandSender.setBrightness(meshAddress, brightness);
        }
        else {
            if (sendThrottle.tryAcquire()) {
                CommandSender.setBrightness(meshAddress, brightness);
            }
        }
    }

    /**
     * Payload layout: 1-3 RGB, 4-5 cold and warm, 6 brightness, 7 the caller's scene byte (1 from
     * the picker, 0 otherwise), 8 a mode byte; it goes to CommandSender.sendCommand with 0xe2. A
     * non-immediate call the gate refuses sends nothing.
     */
    public final void sendColorCommand(final boolean immediate, final int sceneSave) {
        if (colorMode) {
            // Created empty so a send before any picker change still has an array; this method
            // does not read its contents.
            if (hsvValues == null) {
                hsvValues = new float[3];
            }
            if (immediate || sendThrottle.tryAcquire()) {
                sendThrottle.tryAcquire();
                byte r = (byte) (red & 255);
                byte g = (byte) (green & 255);
                byte b = (byte) (blue & 255);
                byte bright = (byte) (brightness & 255);
                
                lastCommandParams = new byte[9];

                lastCommandParams[0] = 9; // length of the parameters array
                lastCommandParams[1] = r;
                lastCommandParams[2] = g;
                lastCommandParams[3] = b;
                lastCommandParams[4] = 0;
                lastCommandParams[5] = 0;
                // Byte 6 carries brightness only when meshAddress is 0 or less; any positive
                // address sends 0 there.
                lastCommandParams[6] = meshAddress > 0 ? 0 : bright;
                lastCommandParams[7] = (byte)sceneSave;
                lastCommandParams[8] = 7;
                CommandSender.sendCommand(meshAddress, (byte) 0xe2, lastCommandParams);
            }
        }
        else {
            if (immediate || sendThrottle.tryAcquire()) {
                sendThrottle.tryAcquire();

                lastCommandParams = new byte[9];

                lastCommandParams[0] = 9; // length of the parameters array
                lastCommandParams[1] = 0;
                lastCommandParams[2] = 0;
                lastCommandParams[3] = 0;
                lastCommandParams[4] = (byte) (coldLevel & 0xFF);
                lastCommandParams[5] = (byte) (warmLevel & 0xFF);
                // The cast keeps the low eight bits, so values 0-100 pass through unchanged.
                lastCommandParams[6] = (byte) brightness;
                lastCommandParams[7] = (byte)sceneSave;
                // Byte 8 is 8 for a device whose type high byte is 0xa1 and 16 for every other
                // device.
                lastCommandParams[8] = (byte) (isDimmerDevice() ? 8 : 16);
                CommandSender.sendCommand(meshAddress, (byte) 0xe2, lastCommandParams);
            }
        }
    }
    /**
     * One gate serves both send methods, so rapid picker and slider updates share the same
     * allowance.
     */
    public ViewUtils.ThrottleGate sendThrottle = new ViewUtils.ThrottleGate(80);

}
