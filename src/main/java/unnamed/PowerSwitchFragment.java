/*
 * Shows one mesh device's on or off state as a switch or a socket, and lets the user toggle it or
 * schedule a one-shot delayed toggle. The delay lives in alarm slot 1 of the device's entry in
 * AppContext.devices. It is sent to the device and saved as JSON through deviceDao.
 * countdownHandler then redraws the remaining time from that slot once a second. Online-status
 * events update the connected flag, cancel a delay that is still pending and redraw the switch.
 * Taps, delays and events all share the meshAddress, connected and switchDevice fields.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.ui.activity.MoreActivity;
import com.ws.mesh.europole.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PowerSwitchFragment extends BaseFragment implements EventListener<String> {

    public LinearLayout backLayout;
    public ImageView mainSwitchImage;
    public TextView switchText;
    public LinearLayout switchLayout;
    public LinearLayout timingLayout;
    public LinearLayout delayLayout;
    public ImageView deviceInfoImage;
    /**
     * Key into AppContext.devices and target address of every command sent from this fragment;
     * defaults to 0 when the intent lacks it.
     */
    public int meshAddress;
    /**
     * Tracks whether the device is on. It is set from connect_status and from online-status
     * events, and taps and delays request the opposite state.
     */
    public boolean connected = false;
    /**
     * Chooses between switch and socket images and texts.
     */
    public boolean switchDevice = true;
    public View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks for the opposite state but leaves connected unchanged; it changes only when an
            // online-status event reports the new state.
            CommandSender.switchOnOff(meshAddress, !connected);
            // After 300 ms, any delay in slot 1 is cancelled on the device. The countdown is
            // stopped and the slot is removed and saved, so a manual toggle replaces the pending
            // delay.
            AppContext.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommandSender.deleteAlarm(meshAddress, 1);
                    countdownHandler.removeMessages(0);
                    DeviceInfo currentDevice = AppContext.devices.get(meshAddress);
                    currentDevice.alarms.remove(1);
                    AppContext.deviceDao().saveAlarms(JsonUtils.toJson(currentDevice.alarms).toString(),Integer.toString(currentDevice.meshAddress));
                }
            }, 300);
        }
    };
    public View.OnClickListener timingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the timing page, passing meshAddress under the same key this fragment reads.
            Intent intent = new Intent(getActivity(), MoreActivity.class);
            intent.putExtra("page_type", 7);
            intent.putExtra("mCurrMeshAddress", meshAddress);
            intent.putExtra(IntentKeys.EXTRA_FLAG, true);
            startActivity(intent);
        }
    };
    public View.OnClickListener delayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDelayPicker(v);
        }
    };
    /**
     * Message 0 is the countdown tick. Each tick redraws the text and posts itself one second
     * later while slot 1 lies in the future, so the loop stops on its own once the fire time
     * passes or the slot is removed.
     */
    @SuppressLint("HandlerLeak")
    public Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (computeRemainingMillis() > 0) {
                if (switchDevice) {
                    // The wording names the opposite of the current state: while on, 90 s left
                    // reads "开关将在1分30秒后关闭".
                    switchText.setText(connected ? "开关将在" + formatRemainingTime() + "后关闭" : "开关将在" + formatRemainingTime() + "后开启");
                } else {
                    switchText.setText(connected ? "插座将在" + formatRemainingTime() + "后关闭" : "插座将在" + formatRemainingTime() + "后开启");
                }
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * connect_status defaults to 1, so a missing extra counts as on. is_switch defaults to true.
     */
    public void readIntentExtras() {
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0);
        connected = getActivity().getIntent().getIntExtra("connect_status", 1) == 1;
        switchDevice = getActivity().getIntent().getBooleanExtra("is_switch", true);
    }

    /**
     * Keeps only the two largest units. For example, 3,725,000 ms gives 1 hour (125,000 left),
     * then 2 minutes (5,000 left), then 5 seconds, shown as "1小时2分". The comparisons are strict,
     * so exactly 60,000 ms stays in seconds and reads "60秒". Under 1,000 ms it reads "0秒".
     */
    public String formatRemainingTime() {
        long remainingMillis = computeRemainingMillis();
        int hours = 0;
        int minutes = 0;
        int seconds = 0;
        if (remainingMillis > 3600000) {
            hours = (int) (remainingMillis / 3600000);
            remainingMillis = remainingMillis % 3600000;
        }
        if (remainingMillis > 60000) {
            minutes = (int) (remainingMillis / 60000);
            remainingMillis = remainingMillis % 60000;
        }
        if (remainingMillis > 1000) {
            seconds = (int) (remainingMillis / 1000);
        }
        return hours != 0 ? hours + "小时" + minutes + "分" : minutes != 0 ? minutes + "分" + seconds + "秒" : seconds + "秒";
    }

    // Milliseconds until the pending delay timer (alarm slot 1) fires, or 0 if none is set
    public final long computeRemainingMillis() {
        DeviceInfo currentDevice = AppContext.devices.get(meshAddress);
        if (currentDevice.alarms.get(1) == null) {
            return 0;
        }
        int delayHour = currentDevice.alarms.get(1).hour;
        int delayMinute = currentDevice.alarms.get(1).minute;
        int delaySecond = currentDevice.alarms.get(1).second;
        int delayMonth = currentDevice.alarms.get(1).month;
        int delayDay = currentDevice.alarms.get(1).day;
        // The alarm stores only month, day and time, so the current year is supplied.
        int delayYear = Calendar.getInstance().get(Calendar.YEAR);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long delayTime, millisNow;
        try {
            // %d gives unpadded fields, such as month 3, day 5 at 9:07:00 becoming "<year>-3-5
            // 9:7:0". The padded pattern still parses this because SimpleDateFormat reads numeric
            // fields by the digits present. Both times are in milliseconds since the epoch, so
            // their difference is a plain duration.
            Date d = sdf.parse(String.format("%d-%d-%d %d:%d:%d", delayYear, delayMonth, delayDay, delayHour, delayMinute, delaySecond));
            delayTime = d.getTime();
            millisNow = Calendar.getInstance().getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        // This goes negative once the fire time passes. The checks in this class test > 0, so a
        // past delay counts as none.
        return delayTime - millisNow;
    }

    /**
     * Finds the views, wires listeners and draws the initial state from connected and
     * switchDevice. If a delay set earlier is still pending, the countdown starts at once.
     */
    public final void bindViews(View view) {
        backLayout = (LinearLayout) view.findViewById(R.id.ll_back_view);
        mainSwitchImage = (ImageView) view.findViewById(R.id.img_main_switch);
        switchText = (TextView) view.findViewById(R.id.tv_switch);
        switchLayout = (LinearLayout) view.findViewById(R.id.ll_switch);
        timingLayout = (LinearLayout) view.findViewById(R.id.ll_timing);
        delayLayout = (LinearLayout) view.findViewById(R.id.ll_delay);
        deviceInfoImage = (ImageView) view.findViewById(R.id.img_device_info_change);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        deviceInfoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), InfoChangeActivity.class);
                intent.putExtra("mCurrMeshAddress", meshAddress);
                intent.putExtra("page_type", 2);
                startActivity(intent);
            }
        });
        if (switchDevice) {
            mainSwitchImage.setImageResource(connected ? R.drawable.img_switch_on : R.drawable.img_switch_off);
            switchText.setText(getString(connected ? R.string.switch_is_on : R.string.switch_is_off));
        } else {
            mainSwitchImage.setImageResource(connected ? R.drawable.img_socket_on : R.drawable.img_socket_off);
            switchText.setText(getString(connected ? R.string.socket_is_on : R.string.socket_is_off));
        }
        // The image and its row share one listener, so tapping either toggles the device.
        mainSwitchImage.setOnClickListener(switchClickListener);
        switchLayout.setOnClickListener(switchClickListener);
        timingLayout.setOnClickListener(timingClickListener);
        delayLayout.setOnClickListener(delayClickListener);
        if (computeRemainingMillis() > 0) {
            countdownHandler.sendEmptyMessageDelayed(0, 0);
        }
    }

    // Applies online status notifications for the current device and refreshes the switch view
    public final synchronized void handleOnlineStatus(DeviceEvent event) {
        boolean connectStatus;
        // Any entry may carry another address, so each is filtered below.
        List<OnlineStatus.OnlineStatusEntry> onlineStatusList = (List<OnlineStatus.OnlineStatusEntry>) event.getStatusList();
        if (onlineStatusList == null || onlineStatusList.size() <= 0) {
            return;
        }
        for (OnlineStatus.OnlineStatusEntry onlineStatusEntry : onlineStatusList) {
            int meshAddr = onlineStatusEntry.meshAddress;
            int brightness = onlineStatusEntry.brightness;
            ConnectionStatus status = onlineStatusEntry.connectionStatus;
            DeviceInfo currentDevice = AppContext.devices.get(meshAddr);
            // Only the entry for this fragment's device is applied; the others are skipped.
            if (meshAddr != meshAddress) {
                continue;
            }
            // Entries with brightness 0 are ignored entirely, so they never change connected or
            // cancel a delay.
            if (brightness != 0) {
                currentDevice.connectionStatus = status;
                if (AppContext.devices.get(meshAddr) == null) {
                    continue;
                }
                AppContext.devices.get(meshAddr).connectionStatus = status;
                connectStatus = (status == ConnectionStatus.ON);
                // An unchanged state returns from the method and also ends the loop over any
                // remaining entries.
                if (connected == connectStatus) {
                    return;
                }
                connected = connectStatus;
                // When the state really changed while slot 1 is still in the future, the delay is
                // cancelled on the device. The countdown is stopped and the slot is removed and
                // persisted, the same steps a manual toggle takes.
                if (computeRemainingMillis() > 0) {
                    CommandSender.deleteAlarm(meshAddress, 1);
                    countdownHandler.removeMessages(0);
                    currentDevice.alarms.remove(1);
                    AppContext.deviceDao().saveAlarms(JsonUtils.toJson(currentDevice.alarms).toString(),Integer.toString(currentDevice.meshAddress));
                }
                // Views are changed only inside a Runnable posted to AppContext.handler. The
                // method itself is synchronized, so overlapping event deliveries update connected
                // one at a time.
                AppContext.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (switchDevice) {
                            mainSwitchImage.setImageResource(connected ? R.drawable.img_switch_on : R.drawable.img_switch_off);
                            switchText.setText(getString(connected ? R.string.switch_is_on : R.string.switch_is_off));
                        } else {
                            mainSwitchImage.setImageResource(connected ? R.drawable.img_socket_on : R.drawable.img_socket_off);
                            switchText.setText(getString(connected ? R.string.socket_is_on : R.string.socket_is_off));
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows a bottom popup at full screen width and half the screen height, with a picker of seven
     * delays. Done turns the picked index into a fire time, sends it and stores it in slot 1, then
     * starts the countdown.
     */
    public final void showDelayPicker(View v) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View delayPickerView = inflater.inflate(R.layout.window_set_delay_layout, null);
        final PopupWindow popupWindow = new PopupWindow(delayPickerView, ViewUtils.getScreenWidth(getActivity()), ViewUtils.getScreenHeight(getActivity()) / 2);
        Drawable rootDrawable = getResources().getDrawable(R.drawable.add_new_network_custom_dialog);
        popupWindow.setBackgroundDrawable(rootDrawable);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        TextView tvCancel = (TextView) delayPickerView.findViewById(R.id.tv_cancel);
        final TextView tvDone = (TextView) delayPickerView.findViewById(R.id.tv_done);
        final NumberPicker numberPicker = (NumberPicker) delayPickerView.findViewById(R.id.np_delay);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        numberPicker.setMinValue(0);
        // Indices 0 to 6 match the cases in getDelaySeconds. NumberPicker needs the device_delay
        // array to hold at least seven labels for this range.
        numberPicker.setMaxValue(6);
        numberPicker.setDisplayedValues(getResources().getStringArray(R.array.device_delay));
        numberPicker.setValue(0);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceInfo alarm = AppContext.devices.get(meshAddress);
                AlarmInfo alarmData = new AlarmInfo();
                fillTimingFromPicker(alarmData, numberPicker);
                sendDelaySetting(alarmData, alarm);
                // The first tick comes one second later, and the handler continues only while slot
                // 1 exists and lies in the future.
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
                popupWindow.dismiss();
            }
        });
        // When a navigation bar is present, the popup is lifted by its height so it sits above it.
        if (ViewUtils.hasNavigationBar(getActivity())) {
            popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, ViewUtils.getNavigationBarHeight(getActivity()));
        } else {
            popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Maps indices 0 to 6 to 1, 3, 10, 30, 60, 90 and 120 minutes, in seconds. Any other index
     * gives 0, a zero delay.
     */
    public final int getDelaySeconds(int index) {
        switch (index) {
            case 0:
                return 60;
            case 1:
                return 180;
            case 2:
                return 600;
            case 3:
                return 1800;
            case 4:
                return 3600;
            case 5:
                return 5400;
            case 6:
                return 7200;
        }
        return 0;
    }

    /**
     * Sends the delay to the device first, whatever the save result. It then puts the alarm in
     * slot 1 and saves the whole alarm map as JSON, keyed by the address as text. A save result of
     * -1 shows a failure toast and removes slot 1 again, so memory matches storage.
     */
    public void sendDelaySetting(AlarmInfo alarmData, DeviceInfo currentDevice) {
        // Schedules the delayed on/off action at the picked month, day and time
        CommandSender.sendCommand(meshAddress, (byte) 0xE5, new byte[]{2, 1, (byte) (connected ? 128 : 129), (byte) alarmData.month, (byte) alarmData.day, (byte) alarmData.hour, (byte) alarmData.minute, (byte) alarmData.second, (byte) 0});
        currentDevice.alarms.put(1, alarmData);
        if (AppContext.deviceDao().saveAlarms(JsonUtils.toJson(currentDevice.alarms).toString(), Integer.toString(currentDevice.meshAddress)) == -1) {
            showToast(getString(R.string.fail));
            currentDevice.alarms.remove(1);
        } else {
            showToast(getString(R.string.success));
        }
    }

    /**
     * Adds the picked delay to now and lets Calendar split the result, so day and month roll over
     * correctly. For example, 23:55:00 plus 600 s gives 00:05:00 the next day. The largest delay
     * is 7,200,000 ms, which is well inside int range for the multiplication.
     */
    public final void fillTimingFromPicker(AlarmInfo alarmData, NumberPicker numberPicker) {
        long fireTimeMillis = Calendar.getInstance().getTimeInMillis() + getDelaySeconds(numberPicker.getValue()) * 1000;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(fireTimeMillis);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // Calendar months start at 0, so adding 1 gives 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        alarmData.month = month;
        alarmData.day = day;
        alarmData.hour = hour;
        alarmData.minute = minute;
        alarmData.second = second;
        // id 1 matches slot 1, the key every read, write and delete in this fragment uses.
        alarmData.id = 1;
        alarmData.mode = 0;
        // 0 while the device is on and 1 while it is off, following the same choice as the 128 or
        // 129 byte in sendDelaySetting.
        alarmData.action = connected ? 0 : 1;
        alarmData.name = "";
        alarmData.enabled = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_switch, container, false);
        // This must come before bindViews, which reads meshAddress, connected and switchDevice.
        readIntentExtras();
        // Registered here and removed in onDestroyView, so no events arrive after the fragment is torn down.
        AppContext.application.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppContext.application.removeEventListener(this);
        // The countdown updates this view, so it stops with it; bindViews starts it again.
        countdownHandler.removeMessages(0);
    }

    @Override
    public void performed(Event<String> event) {
        // Only the online-status type is handled; other event types are ignored. That type is cast
        // to DeviceEvent to reach its status list.
        switch (event.getType()) {
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                handleOnlineStatus((DeviceEvent) event);
        }
    }
}
