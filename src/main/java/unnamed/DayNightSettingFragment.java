/*
 * Edits a mesh device's day and night rhythm settings and sends them to the device. Views are
 * bound once in onCreateView, and each onResume reloads rhythmConfig from the device's DeviceInfo
 * in AppContext.devices. Clicking a row opens a duration or time dialog whose save writes into
 * rhythmConfig; the editing flags set in onClick choose the day or night fields. saveRhythm then
 * sends day and night commands or switch packets with opcode 0xE5 through CommandSender, and
 * stores rhythmConfig as JSON through the device DAO.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.braralor.meshlamp.ui.activity.DayNightActivity;
import com.ws.mesh.europole.R;

/**
 * Dialog state lives in shared fields. rhythmConfig, hour, minute, duration and the two editing
 * flags are written by one handler and read by another, so only the values of the most recently
 * opened dialog are live.
 */
public class DayNightSettingFragment extends BaseFragment implements View.OnClickListener {

    //day day duration   night night duration
    //页面布局

    public TextView save_day_night;//保存
    public RelativeLayout day_start_time;//开始时间-
    public RelativeLayout day_durtime;//持续时间-
    public RelativeLayout night_start_time;//开始时间-
    public RelativeLayout night_durtime;//持续时间-


    public TextView day_start_time_data;//日出时间
    public TextView day_durtime_data;//日出时长
    public TextView night_start_time_data;//日落时间
    public TextView night_durtime_data;//日落时长

    /**
     * Read from the intent extra in onCreateView, with 1 as the default. It is used both as the
     * AppContext.devices key and as the command destination.
     */
    public int mCurrMeshAddress;//当前设备的Mesh地址
    public RelativeLayout rl_day;
    public RelativeLayout rl_night;
    public TextView tv_day_time;
    public TextView tv_day_durtime;
    public TextView tv_night_time;
    public TextView tv_night_durtime;
    public ImageView iv_day_switch;
    public ImageView iv_night_switch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_day_night, null);
        // bindViews must run before bindListeners, because the listeners are set on the fields it
        // fills; in the other order those fields would still be null.
        bindViews(view);
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        bindListeners();
        // The listeners read mCurrMeshAddress when clicked, not when created, so reading it after
        // bindListeners still gives them this value.
        mCurrMeshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 1);
        return view;
    }

    //绑定顶部与底部的点击事件
    public final void bindListeners() {
        save_day_night.setOnClickListener(this);//保存设置
        day_start_time.setOnClickListener(this);//日出时间
        night_start_time.setOnClickListener(this);//日落时间
        day_durtime.setOnClickListener(this);//日出时长
        night_durtime.setOnClickListener(this);//日落时长
        // Both rows open the same DayNightActivity. is_day true or false tells it which half to
        // edit, and the mesh address is passed along with it.
        rl_day.setOnClickListener(new View.OnClickListener() {//日光
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DayNightActivity.class);
                intent.putExtra("is_day", true);
                intent.putExtra("mCurrMeshAddress", mCurrMeshAddress);
                startActivity(intent);
            }
        });
        rl_night.setOnClickListener(new View.OnClickListener() {//夜光
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DayNightActivity.class);
                intent.putExtra("is_day", false);
                intent.putExtra("mCurrMeshAddress", mCurrMeshAddress);
                startActivity(intent);
            }
        });

        // A switch can be flipped only when its side has a start hour other than -1 and a duration
        // other than 0 or -1; the start minute is not checked here, though saveRhythm checks it. A
        // flip takes effect at once: the icon changes, and saveRhythm sends and stores the whole
        // config.
        iv_day_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断时间和持续时间是否为正常的时间
                if (rhythmConfig.dayDuration == 0 || rhythmConfig.dayDuration == -1 || rhythmConfig.dayStartHour == -1) {
                    showToast(getResources().getString(R.string.please_input_reasonable));
                } else {
                    rhythmConfig.daySwitchOn = !rhythmConfig.daySwitchOn;
                    iv_day_switch.setImageResource(rhythmConfig.daySwitchOn ? R.drawable.diurnalrhythm_switch_on : R.drawable.diurnalrhythm_switch_off);
                    saveRhythm();
                }
            }
        });
        iv_night_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //同上面的方法一致
                if (rhythmConfig.nightDuration == 0 || rhythmConfig.nightDuration == -1 || rhythmConfig.nightStartHour == -1) {
                    showToast(getResources().getString(R.string.please_input_reasonable));
                } else {
                    rhythmConfig.nightSwitchOn = !rhythmConfig.nightSwitchOn;
                    iv_night_switch.setImageResource(rhythmConfig.nightSwitchOn ? R.drawable.nightrhythm_switch_on : R.drawable.nightrhythm_switch_off);
                    saveRhythm();
                }
            }
        });
    }

    //绑定布局控件
    public final void bindViews(View view) {
        save_day_night = (TextView) view.findViewById(R.id.save_day_night);//保存设置
        day_start_time = (RelativeLayout) view.findViewById(R.id.day_start_time);//开始时间-
        night_start_time = (RelativeLayout) view.findViewById(R.id.night_start_time);//开始时间-
        day_durtime = (RelativeLayout) view.findViewById(R.id.day_durtime);//持续时间-
        night_durtime = (RelativeLayout) view.findViewById(R.id.night_durtime);//持续时间-

        day_start_time_data = (TextView) view.findViewById(R.id.day_start_time_data);//日出时间
        day_durtime_data = (TextView) view.findViewById(R.id.day_durtime_data);//日出时长
        night_start_time_data = (TextView) view.findViewById(R.id.night_start_time_data);//日落时间
        night_durtime_data = (TextView) view.findViewById(R.id.night_durtime_data);//日落时长

        rl_day = view.findViewById(R.id.rl_day);
        rl_night = view.findViewById(R.id.rl_night);
        tv_day_time = view.findViewById(R.id.tv_day_time);
        tv_day_durtime = view.findViewById(R.id.tv_day_durtime);
        tv_night_time = view.findViewById(R.id.tv_night_time);
        tv_night_durtime = view.findViewById(R.id.tv_night_durtime);
        iv_day_switch = view.findViewById(R.id.iv_day_switch);
        iv_night_switch = view.findViewById(R.id.iv_night_switch);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so values edited in DayNightActivity are read again. If the device
        // is unknown, rhythmConfig keeps its previous value. If it has no dayNightBean, a new bean
        // is given to the device (DayNightActivity edits that one) and the labels are left as they are.
        if (AppContext.devices.get(mCurrMeshAddress) != null) {
            rhythmConfig = AppContext.devices.get(mCurrMeshAddress).dayNightBean;
            if (rhythmConfig == null) {
                rhythmConfig = AppContext.devices.get(mCurrMeshAddress).dayNightBean = new DayNightBean();
            } else {
                // formatMinutes and formatTime are each called twice, once for the empty check and
                // once for the text. An empty result shows a blank duration, or the please_choose
                // prompt for a time.
                tv_day_durtime.setText(TextUtils.isEmpty(ViewUtils.formatMinutes(rhythmConfig.dayDuration)) ? "" : ViewUtils.formatMinutes(rhythmConfig.dayDuration) + getString(R.string.minute));
                tv_day_time.setText(TextUtils.isEmpty(ViewUtils.formatTime(rhythmConfig.dayStartHour, rhythmConfig.dayStartMinute)) ? getString(R.string.please_choose) : ViewUtils.formatTime(rhythmConfig.dayStartHour, rhythmConfig.dayStartMinute));
                tv_night_durtime.setText(TextUtils.isEmpty(ViewUtils.formatMinutes(rhythmConfig.nightDuration)) ? "" : ViewUtils.formatMinutes(rhythmConfig.nightDuration) + getString(R.string.minute));
                tv_night_time.setText(TextUtils.isEmpty(ViewUtils.formatTime(rhythmConfig.nightStartHour, rhythmConfig.nightStartMinute)) ? getString(R.string.please_choose) : ViewUtils.formatTime(rhythmConfig.nightStartHour, rhythmConfig.nightStartMinute));
                iv_day_switch.setImageResource(rhythmConfig.daySwitchOn ? R.drawable.diurnalrhythm_switch_on : R.drawable.diurnalrhythm_switch_off);
                iv_night_switch.setImageResource(rhythmConfig.nightSwitchOn ? R.drawable.nightrhythm_switch_on : R.drawable.nightrhythm_switch_off);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each case sets its editing flag before opening the dialog, because the dialog's save
        // handler reads the flag when pressed.
        switch (view.getId()) {
            case R.id.save_day_night:
                saveRhythm();
                break;
            case R.id.day_start_time://sunset
                editingDayStart = true;
                showTimeDialog(getString(R.string.sunset), rhythmConfig.dayStartHour, rhythmConfig.dayStartMinute);
                break;
            case R.id.night_start_time://sunrise
                editingDayStart = false;
                showTimeDialog(getString(R.string.sunrise), rhythmConfig.nightStartHour, rhythmConfig.nightStartMinute);
                break;
            case R.id.day_durtime://sunset
                editingDayDuration = true;
                showDurationDialog(getString(R.string.sunset), rhythmConfig.dayDuration);
                break;
            case R.id.night_durtime://sunrise
                editingDayDuration = false;
                showDurationDialog(getString(R.string.sunrise), rhythmConfig.nightDuration);
                break;
        }
    }

    /**
     * editingDayDuration and editingDayStart tell the open dialog whether its save writes the day fields or the
     * night fields. onClick sets them before each dialog opens.
     */
    public boolean editingDayDuration;
    public boolean editingDayStart;
    /**
     * hour, minute and duration hold the value being edited in the open dialog. They start at the
     * stored value and are overwritten by picker change events.
     */
    public int minute;
    public int duration;

    public final void saveRhythm() {
        // A side is complete when its hour and minute are not -1 and its duration is neither 0 nor -1. If the
        // day is incomplete and the night switch is on, the night command goes when the night is
        // complete, otherwise a toast is shown. If the day is incomplete and the night switch is
        // off, only the 0x10 switch packet goes. A complete day with an incomplete night sends
        // only the day command.
        if (rhythmConfig.dayStartHour == -1 || rhythmConfig.dayStartMinute == -1 || rhythmConfig.dayDuration == 0 || rhythmConfig.dayDuration == -1) {
            if (rhythmConfig.nightSwitchOn) {
                if (rhythmConfig.nightStartHour == -1 || rhythmConfig.nightStartMinute == -1 || rhythmConfig.nightDuration == 0 || rhythmConfig.nightDuration == -1) {
                    showToast(getResources().getString(R.string.please_input_reasonable));
                } else {
                    sendNightRhythm();
                }
            } else {
                sendRhythmSwitch(false);
            }
        } else {
            if (rhythmConfig.nightStartHour == -1 || rhythmConfig.nightStartMinute == -1 || rhythmConfig.nightDuration == 0 || rhythmConfig.nightDuration == -1) {
                if (rhythmConfig.daySwitchOn) {
                    sendDayRhythm();
                } else {
                    sendRhythmSwitch(true);
                }
            } else {
                if (rhythmConfig.daySwitchOn) {
                    //发送日光节律
                    sendDayRhythm();
                } else {
                    sendRhythmSwitch(true);
                }
                //300ms后发送夜光节律
                AppContext.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (rhythmConfig.nightSwitchOn) {
                            sendNightRhythm();
                        } else {
                            sendRhythmSwitch(false);
                        }
                    }
                }, 300);

            }
        }
        // Reached on every path, including the toast for unreasonable input, so the config is
        // stored locally even when nothing was sent. The row key is the mesh address as a string.
        // Success is shown only when saveDayNight does not return -1.
        DeviceInfo deviceInfo = AppContext.devices.get(mCurrMeshAddress);
        if (deviceInfo != null) {
            deviceInfo.dayNightBean = rhythmConfig;
            int value = AppContext.deviceDao().saveDayNight(Integer.toString(mCurrMeshAddress), JsonUtils.toJson(rhythmConfig).toJSONString());
            if (value != -1) {
                showToast(getResources().getString(R.string.success));
            }
        }
    }

    public void showDurationDialog(String name, int time) {
        // The dialog is shown before setContentView, so the custom layout goes onto the window
        // after the AlertDialog has set up its own content. Clearing FLAG_NOT_FOCUSABLE and
        // FLAG_ALT_FOCUSABLE_IM lets its views take focus and the soft keyboard.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.day_night_dur_time);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        TextView title = window.findViewById(R.id.tv_day_night_name);
        title.setText(name);
        NumberPicker durationPicker = window.findViewById(R.id.day_night_dur_time);
        // The picker range is 1 to 30, and a stored 0 or -1 (unset) is shown as 1. Other
        // out-of-range values are clamped by NumberPicker only on screen. For example, a stored 45
        // shows as 30, yet duration stays 45 and is saved as 45 if the picker is not moved.
        durationPicker.setMinValue(1);
        durationPicker.setMaxValue(30);
        durationPicker.setValue(((time == 0 || time == -1) ? 1 : time));
        // Seeding duration with the stored value means that saving without touching the picker
        // keeps that value. For example, a stored -1 shows 1 and duration is -1; the save step
        // then maps it to 1.
        duration = time;
        Button cancel = window.findViewById(R.id.cancel_day_night_change);
        Button save = window.findViewById(R.id.save_day_night_change);
        durationPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                duration = newVal;
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only 0 and -1 are mapped here. The picker never produces them, so this mapping
                // only affects an unset duration that is saved without moving the picker.
                duration = duration == 0 || duration == -1 ? 1 : duration;
                if (editingDayDuration) {
                    rhythmConfig.dayDuration = duration;
                    day_durtime_data.setText(ViewUtils.formatMinutes(duration) + getString(R.string.minute));
                } else {
                    rhythmConfig.nightDuration = duration;
                    night_durtime_data.setText(ViewUtils.formatMinutes(duration) + getString(R.string.minute));
                }
                dialog.dismiss();
            }
        });
    }

    public int hour;

    public void showTimeDialog(String name, int startHour, int startMinute) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.day_night_start_time);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        TimePicker startTimePicker = window.findViewById(R.id.day_night_start_time);
        TextView title = window.findViewById(R.id.tv_day_night_name);
        title.setText(name);
        // An unset -1 hour or minute is shown as 0, but the hour and minute fields keep -1 until
        // the picker moves.
        startTimePicker.setCurrentHour(startHour == -1 ? 0 : startHour);
        startTimePicker.setCurrentMinute(startMinute == -1 ? 0 : startMinute);
        Button cancel = window.findViewById(R.id.cancel_day_night_change);
        Button save = window.findViewById(R.id.save_day_night_change);
        startTimePicker.setIs24HourView(true);
        //未拨动时间选择器时保存当前的时间
        this.hour = startHour;
        this.minute = startMinute;
        startTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int newHour, int newMinute) {
                hour = newHour;
                minute = newMinute;
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editingDayStart) {
                    // Nothing is written only when both are still -1, meaning the start was unset
                    // and the picker never moved; if just one is -1, it becomes 0. For example, an
                    // unset -1:-1 saved untouched leaves the config unset, while moving the picker
                    // to 07:30 writes 7 and 30.
                    if (hour != -1 || minute != -1) {
                        rhythmConfig.dayStartHour = hour == -1 ? 0 : hour;
                        rhythmConfig.dayStartMinute = minute == -1 ? 0 : minute;
                    }
                    // The label is built from the raw hour and minute, so an untouched unset time
                    // reaches formatTime as -1, -1.
                    day_start_time_data.setText(ViewUtils.formatTime(hour, minute));
                } else {
                    if (hour != -1 || minute != -1) {
                        rhythmConfig.nightStartHour = hour == -1 ? 0 : hour;
                        rhythmConfig.nightStartMinute = minute == -1 ? 0 : minute;
                    }
                    // Same handling as the day branch, but writes the night fields and the night
                    // label.
                    night_start_time_data.setText(ViewUtils.formatTime(hour, minute));
                }
                dialog.dismiss();
            }
        });
    }

    //当前设置的时间Bean
    public DayNightBean rhythmConfig = new DayNightBean();

    /**
     * 将日光节律设置到设备上
     */
    public final void sendDayRhythm() {
        // The payload is ten bytes. Bytes 5, 6 and 9 carry the start hour, start minute and
        // duration, each cast to a byte. Bytes 1 and 8 are 0x0F here and 0x10 in the night
        // command; byte 1 is the same value sendRhythmSwitch uses to pick a side.
        CommandSender.prepare();
        CommandSender.sendCommand(mCurrMeshAddress, (byte) 0xE5,
                new byte[]{
                        0x02, 0x0F, (byte) 0x92,
                        0x00, 0x7F,
                        (byte) rhythmConfig.dayStartHour,//小时
                        (byte) rhythmConfig.dayStartMinute,//分钟
                        0x00, 0x0f,
                        (byte) rhythmConfig.dayDuration
                });
    }

    /**
     * 将夜光节律设置到设备上
     */
    public final void sendNightRhythm() {
        // Same layout as sendDayRhythm, with 0x10 in bytes 1 and 8 and the night fields in bytes
        // 5, 6 and 9.
        CommandSender.prepare();
        CommandSender.sendCommand(mCurrMeshAddress, (byte) 0xE5,
                new byte[]{
                        0x02, 0x10, (byte) 0x92,
                        0x00, 0x7F,
                        (byte) rhythmConfig.nightStartHour,//小时
                        (byte) rhythmConfig.nightStartMinute,//分钟
                        0x00, 0x10,
                        (byte) rhythmConfig.nightDuration
                });
    }

    /**
     * 发送下节律开关的状态
     */
    public final void sendRhythmSwitch(boolean isDay) {
        // A nine-byte payload in which only byte 1 is set, 0x0F for day or 0x10 for night, and the
        // rest are zero. Unlike the two rhythm senders, no CommandSender.prepare() call comes
        // first. saveRhythm sends it for a side whose switch is off.
        CommandSender.sendCommand(mCurrMeshAddress, (byte) 0xE5,
                new byte[]{0x01, isDay ? (byte) 0x0F : (byte) 0x10, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
    }
}
