/*
 * Edits one device's day (sunset) or night (sunrise) schedule, chosen by the is_day extra, for the
 * mesh address in the intent. The stored DayNightBean from AppContext.devices is copied into
 * dayNightBeanTemp; the time and duration dialogs change only that copy and the row text. On save,
 * a complete entry whose switch flag is on is sent to the device with opcode 0xE5. The copy is
 * then written back to the stored bean and persisted as JSON through the device DAO, and the
 * screen closes when that write reports success. Throughout, -1 marks an unset hour, minute or
 * duration.
 */
package com.braralor.meshlamp.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.ws.mesh.europole.R;

import unnamed.AppContext;
import unnamed.CommandSender;
import unnamed.DayNightBean;
import unnamed.DeviceInfo;
import unnamed.JsonUtils;
import unnamed.StatusBarHelper;
import unnamed.ViewUtils;

public class DayNightActivity extends BaseActivity {

    private TextView tvTime;
    private TextView tvDurtime;
    /**
     * The live bean held in AppContext.devices; only saveDayNight changes it.
     */
    private DayNightBean dayNightBean;
    /**
     * Working copy edited by the dialogs; leaving the screen without saving discards it.
     */
    private DayNightBean dayNightBeanTemp;
    private int meshAddress;
    /**
     * True edits the day fields under the sunset label; false edits the night fields under the
     * sunrise label.
     */
    private boolean isDay;
    /**
     * Last values reported by the open dialog's picker and read by its save button; they are
     * reseeded each time a dialog opens.
     */
    public int mHours;
    public int mMinutes;
    public int mDuration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_night);
        StatusBarHelper.setStatusBarColor(this, this.getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        // The device must already be in AppContext.devices under this address, since its bean is
        // read directly below.
        meshAddress = this.getIntent().getIntExtra("mCurrMeshAddress", 0);
        isDay = getIntent().getBooleanExtra("is_day", true);
        dayNightBeanTemp = new DayNightBean();
        // map.get returns the stored object itself, so later writes into dayNightBean change the
        // shared device entry.
        dayNightBean = AppContext.devices.get(meshAddress).dayNightBean;
        copyTempValue(dayNightBeanTemp, dayNightBean);
        initView();
    }

    /**
     * Copies every sunset and sunrise field from sourceBean into targetBean; the destination is the first
     * argument.
     */
    private void copyTempValue(DayNightBean targetBean, DayNightBean sourceBean) {
        targetBean.dayDuration = sourceBean.dayDuration;
        targetBean.dayStartHour = sourceBean.dayStartHour;

        targetBean.dayStartMinute = sourceBean.dayStartMinute;
        targetBean.daySwitchOn = sourceBean.daySwitchOn;

        targetBean.nightDuration = sourceBean.nightDuration;
        targetBean.nightStartHour = sourceBean.nightStartHour;

        targetBean.nightStartMinute = sourceBean.nightStartMinute;
        targetBean.nightSwitchOn = sourceBean.nightSwitchOn;
    }

    private String getTime() {
        // Reads from the temp bean, so the row reflects unsaved edits; an empty result from
        // formatTime shows the please-choose text instead.
        String time = isDay ? ViewUtils.formatTime(dayNightBeanTemp.dayStartHour, dayNightBeanTemp.dayStartMinute) : ViewUtils.formatTime(dayNightBeanTemp.nightStartHour, dayNightBeanTemp.nightStartMinute);
        if (TextUtils.isEmpty(time)) {
            time = getString(R.string.please_choose);
        }
        return time;
    }

    private void addSunset() {
        CommandSender.prepare();
        // Ten-byte payload for opcode 0xE5. Byte 1 is 0x0F here and 0x10 in addSunrise, the same
        // values delete puts in byte 1, and byte 8 repeats that value in decimal.
        byte[] data = new byte[10];
        data[0] = 0x02;
        data[1] = 0x0F;
        data[2] = (byte) 0x92;
        data[3] = 0x00;
        data[4] = 0x7F;
        // Hour, minute and duration are each cast to one byte; saveDayNight calls this only after
        // checking that none of them is -1.
        data[5] = (byte) dayNightBeanTemp.dayStartHour;
        data[6] = (byte) dayNightBeanTemp.dayStartMinute;
        data[7] = 0x00;
        data[8] = 15;
        data[9] = (byte) dayNightBeanTemp.dayDuration;
        CommandSender.sendCommand(meshAddress, (byte) 0xE5, data);
    }

    private void addSunrise() {
        CommandSender.prepare();
        // Same layout as addSunset, but with the night fields and 0x10 and 16 in bytes 1 and 8.
        byte[] data = new byte[10];
        data[0] = 0x02;
        data[1] = 0x10;
        data[2] = (byte) 0x92;
        data[3] = 0x00;
        data[4] = 0x7F;
        data[5] = (byte) dayNightBeanTemp.nightStartHour;
        data[6] = (byte) dayNightBeanTemp.nightStartMinute;
        data[7] = 0x00;
        data[8] = 16;
        data[9] = (byte) dayNightBeanTemp.nightDuration;
        CommandSender.sendCommand(meshAddress, (byte) 0xE5, data);
    }

    private void delete(boolean isDay) {
        CommandSender.sendCommand(meshAddress, (byte) 0xE5,
                new byte[]{0x01, (byte) (isDay ? 0x0F : 0x10), 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
    }

    private String getDurtime() {
        // The minute unit is appended only when formatNumber returns text; an empty result shows
        // the please-choose text with no unit.
        String durationText = isDay ? ViewUtils.formatNumber(dayNightBeanTemp.dayDuration) : ViewUtils.formatNumber(dayNightBeanTemp.nightDuration);
        if (TextUtils.isEmpty(durationText)) {
            durationText = getString(R.string.please_choose);
        } else {
            durationText = durationText + getString(R.string.minute);
        }
        return durationText;
    }

    private void initView() {
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvDurtime = (TextView) findViewById(R.id.tv_durtime);
        tvTime.setText(getTime());
        tvDurtime.setText(getDurtime());
        findViewById(R.id.rl_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartDialog();
            }
        });

        findViewById(R.id.rl_durtime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurTimeDialog();
            }
        });

        findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.save_day_night).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDayNight();
            }
        });
    }

    private void saveDayNight() {
        if (isDay) {
            // All three fields must be set; otherwise a toast appears and nothing is sent or
            // stored.
            if (dayNightBeanTemp.dayStartHour != -1 && dayNightBeanTemp.dayStartMinute != -1 && dayNightBeanTemp.dayDuration != -1) {
                // With the switch off, no command reaches the device, but the schedule is still
                // saved below.
                if (dayNightBeanTemp.daySwitchOn) {
                    addSunset();
                }
            } else {
                showToast(getResources().getString(R.string.please_input_reasonable));
                return;
            }
        } else {
            if (dayNightBeanTemp.nightStartHour != -1 && dayNightBeanTemp.nightStartMinute != -1 && dayNightBeanTemp.nightDuration != -1) {
                if (dayNightBeanTemp.nightSwitchOn) addSunrise();
            } else {
                showToast(getResources().getString(R.string.please_input_reasonable));
                return;
            }
        }
        // When the device entry is gone, nothing is stored and the screen stays open without a
        // message.
        DeviceInfo deviceInfo = AppContext.devices.get(meshAddress);
        if (deviceInfo != null) {
            // The stored bean is overwritten before the database write. If saveDayNight returns -1, the
            // screen stays open with the in-memory bean already changed.
            copyTempValue(dayNightBean,dayNightBeanTemp);
            // Keyed by the address as a string, with the whole bean serialised to JSON; any result
            // other than -1 counts as success.
            int i = AppContext.deviceDao().saveDayNight(Integer.toString(meshAddress), JsonUtils.toJson(dayNightBean).toJSONString());
            if (i != -1) {
                showToast(getResources().getString(R.string.success));
                finish();
            }
        }
    }

    /*显示日出日落对话框*/
    public void showDurTimeDialog() {
        String day_night;
        int storedDuration;
        if (isDay) {
            day_night = getString(R.string.sunset);
            storedDuration = dayNightBeanTemp.dayDuration;
        } else {
            day_night = getString(R.string.sunrise);
            storedDuration = dayNightBeanTemp.nightDuration;
        }
        // The dialog is shown first so that its window exists; setContentView then puts the custom
        // layout in it.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window dialogWindow = alertDialog.getWindow();
        dialogWindow.setContentView(R.layout.day_night_dur_time);
        // Clearing these window flags lets the dialog take focus and input-method interaction, and
        // the soft keyboard is then asked to be visible.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        TextView tv_day_night_name = (TextView) dialogWindow.findViewById(R.id.tv_day_night_name);
        tv_day_night_name.setText(day_night);
        NumberPicker numberPicker = (NumberPicker) dialogWindow.findViewById(R.id.day_night_dur_time);
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(30);
        // The picker allows 1–30 minutes. An unset (-1) or 0 duration shows as 1. mDuration keeps
        // the raw value until save, where it is also mapped to 1. So saving an untouched unset
        // duration stores 1.
        numberPicker.setValue(storedDuration == 0 || storedDuration == -1 ? 1 : storedDuration);
        mDuration = storedDuration;
        Button cancel_day_night_change = (Button) dialogWindow.findViewById(R.id.cancel_day_night_change);
        Button save_day_night_change = (Button) dialogWindow.findViewById(R.id.save_day_night_change);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only changes reported by the picker reach mDuration; if the picker is never
                // moved, the value seeded above is what gets saved.
                mDuration = newVal;
            }
        });
        cancel_day_night_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        save_day_night_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存 分钟
                mDuration = mDuration == 0 || mDuration == -1 ? 1 : mDuration;
                // Only the temp bean and the row text change here; the device and database are
                // updated only by the activity's save button.
                if (isDay) {
                    dayNightBeanTemp.dayDuration = mDuration;
                } else {
                    dayNightBeanTemp.nightDuration = mDuration;
                }
                tvDurtime.setText(ViewUtils.formatNumber(mDuration) + getString(R.string.minute));
                alertDialog.dismiss();
            }
        });
    }

    public void showStartDialog() {
        String day_night;
        int hours;
        int min;
        if (isDay) {
            day_night = getString(R.string.sunset);
            hours = dayNightBeanTemp.dayStartHour;
            min = dayNightBeanTemp.dayStartMinute;
        } else {
            day_night = getString(R.string.sunrise);
            hours = dayNightBeanTemp.nightStartHour;
            min = dayNightBeanTemp.nightStartMinute;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window dialogWindow = alertDialog.getWindow();
        dialogWindow.setContentView(R.layout.day_night_start_time);
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        TimePicker day_night_start_time = (TimePicker) dialogWindow.findViewById(R.id.day_night_start_time);
        TextView tv_day_night_name = (TextView) dialogWindow.findViewById(R.id.tv_day_night_name);
        tv_day_night_name.setText(day_night);
        //_______________________________设置当前时间_Start_______________________________________

        day_night_start_time.setCurrentHour(hours == -1 ? 0 : hours);
        day_night_start_time.setCurrentMinute(min == -1 ? 0 : min);
        // Seeded with the displayed time so that saving without moving the picker keeps it.
        // Example: an unset -1:-1 opens at 0:00 and saves as hour 0, minute 0.
        mHours = hours == -1 ? 0 : hours;
        mMinutes = min == -1 ? 0 : min;

        //_______________________________设置当前时间_End_______________________________________


        Button cancel_day_night_change = (Button) dialogWindow.findViewById(R.id.cancel_day_night_change);
        Button save_day_night_change = (Button) dialogWindow.findViewById(R.id.save_day_night_change);
        // 24-hour mode makes the listener report hours from 0 to 23, matching the hour byte sent
        // to the device.
        day_night_start_time.setIs24HourView(true);
        day_night_start_time.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                mHours = hour;
                mMinutes = minute;
            }
        });
        cancel_day_night_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        save_day_night_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in the duration dialog, this only updates the temp bean and the row; the
                // schedule is not sent or stored until saveDayNight.
                if (isDay) {
                    if (mHours != -1 || mMinutes != -1) {
                        dayNightBeanTemp.dayStartHour = mHours == -1 ? 0 : mHours;
                        dayNightBeanTemp.dayStartMinute = mMinutes == -1 ? 0 : mMinutes;
                    }
                } else {
                    if (mHours != -1 || mMinutes != -1) {
                        dayNightBeanTemp.nightStartHour = mHours == -1 ? 0 : mHours;
                        dayNightBeanTemp.nightStartMinute = mMinutes == -1 ? 0 : mMinutes;
                    }
                }
                // The row text is built from the picker values directly rather than through
                // getTime.
                tvTime.setText(ViewUtils.formatTime(mHours, mMinutes));
                alertDialog.dismiss();
            }
        });
    }
}
