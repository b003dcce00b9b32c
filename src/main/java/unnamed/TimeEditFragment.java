/*
 * Lets the user edit one alarm of a mesh device and send it to that device. onCreateView binds the
 * views, reads the time, repeat mask and event index from the host activity's intent, and draws
 * the repeat and event rows. The click listeners then change the fragment's public fields, while
 * the two picker dialogs edit working copies that only their confirm buttons write back. A save
 * click builds an AlarmInfo from those fields, puts it into the device's alarm map and calls
 * submitAlarm, which posts a delayed mesh command and writes the whole map to storage. weekRepeat
 * stays null until a repeat option is picked, and both saving and the repeat row treat null as
 * nothing chosen.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.core.os.HandlerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.ws.mesh.europole.R;

import java.util.Calendar;

/**
 * 编辑闹钟的碎片类，用来设置时间、星期重复、事件等条件
 */
public class TimeEditFragment extends BaseFragment {
    public static final String TAG = TimeEditFragment.class.getSimpleName();
    public int meshAddress;   //控制设备的地址
    public int hour;          //闹钟的小时
    public int minute;        //闹钟的分钟
    public int alarmId;       //闹钟的id
    public int eventIndex;    //事件列表下标
    public int[] weekRepeat;  //星期重复集合
    public StringBuilder weekBuilder;   //星期重复显示文本
    /**
     * Working copy of eventIndex for the event dialog: showEventPicker loads it, EventAdapter rows
     * change it, and only the dialog's confirm button writes it back to eventIndex.
     */
    public int tempEventIndex = 0;
    /**
     * Working copy of weekRepeat for the week dialog, always seven slots; showWeekPicker fills it
     * from weekRepeat and only confirm copies it back, so toggles in a cancelled dialog are
     * dropped.
     */
    public int[] tempWeekRepeat = new int[7];
    public String[] eventNames;   //事件名称列表
    /**
     * Day labels from R.array.week_data, loaded lazily by the repeat display or the week dialog;
     * WeekAdapter shows one row per entry, indexed the same way as weekRepeat.
     */
    public String[] weekNames;
    public boolean customFromUnset;   //自定义点击前是否未选择星期重复
    /**
     * Set on every save click from the map entry under alarmId, so it is null when no alarm was
     * stored under that id, and then nothing is put back on failure.
     */
    public AlarmInfo replacedAlarm;   //被本次保存替换的闹钟，保存失败时放回


    public TimePicker timePicker;   //时间选择器
    public TextView saveButton;     //保存按钮
    public RelativeLayout backView;  //返回按钮的布局
    public RelativeLayout taskLayout;//事件的布局
    public TextView eventNameView;   //用来显示事件列表标题
    //其他的一些配置
    public ImageView everydayButton; //每天
    public ImageView workdayButton;   //工作日
    public ImageView customButton;    //自定义
    public ImageView neverRepeatButton;//从不
    public TextView customDetailView;  //详细的自定义配置

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: readArguments needs timePicker from bindViews, and the two
        // update calls read the weekRepeat and eventIndex that readArguments fills in.
        View rootView = inflater.inflate(R.layout.fragment_time_edit, container
                , false);
        //界面的布局
        bindViews(rootView);
        //读取传递过来的参数
        readArguments();
        //设置点击事件监听器
        bindClickListeners();
        // With no Dur extra weekRepeat is still null here, so the repeat buttons are left as the
        // layout draws them.
        onRepeatViewsUpdate();
        eventViewUpdate();
        DeviceInfo deviceInfo = AppContext.devices.get(meshAddress);
        String deviceFlag = deviceInfo.version;
        return rootView;
    }

    /**
     * 读取传递过来的参数
     */
    public final void readArguments() {
        //设置时间选择器为12小时制
        timePicker.setIs24HourView(false);
        // The current time is only the fallback for missing hour and Min extras, so a new alarm
        // opens at the present hour and minute.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Intent intent = getActivity().getIntent();
        // Missing extras: address and id fall back to 1, Dur to -1 so weekRepeat stays null, and
        // mode to -1 so no event is selected and a save is refused.
        meshAddress = intent.getIntExtra("mCurrMeshAddress", 1);
        alarmId = intent.getIntExtra("id", 1);
        int hours = intent.getIntExtra("hour", calendar.get(Calendar.HOUR_OF_DAY));
        int minutes = intent.getIntExtra("Min", calendar.get(Calendar.MINUTE));
        int repeatMask = intent.getIntExtra("Dur", -1);
        eventIndex = intent.getIntExtra("mode", -1);
        Log.i(TAG, "mMessAddress==" + meshAddress + ",mAlaId" + alarmId + ",hours==" + hours + ",minutes=" + minutes);
        hour = hours;
        minute = minutes;
        //根据传递过来的参数给时间选择器和星期选择器赋值
        timePicker.setCurrentHour(hours);
        timePicker.setCurrentMinute(minutes);
        // Each change goes straight into hour and minute, which the save click and the delayed
        // command read; the time has no separate confirm step.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                hour = hourOfDay;
                TimeEditFragment.this.minute = minute;
            }
        });
        // Only -1 keeps weekRepeat null; any other value, 0 included, is unpacked by
        // ViewUtils.toWeekDays, so 0 later shows as never rather than as unset.
        if (repeatMask != -1) {
            weekRepeat = ViewUtils.toWeekDays(repeatMask);
        }
    }

    public final void bindClickListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving here saves nothing, since the alarm map is only touched by a save click.
                getActivity().finish();
            }
        });
        taskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEventPicker();
            }
        });
        neverRepeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each repeat button creates a seven-slot array if none exists, sets all four
                // images so exactly one looks selected, then fills the slots; here every slot
                // becomes 0, which submitAlarm treats as a one-time alarm.
                if (weekRepeat == null) {
                    weekRepeat = new int[7];
                }
                everydayButton.setImageResource(R.drawable.icon_single_unselected);
                workdayButton.setImageResource(R.drawable.icon_single_unselected);
                customButton.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatButton.setImageResource(R.drawable.icon_single_selected);
                for (int i = 0; i < weekRepeat.length; i++) {
                    weekRepeat[i] = 0;
                }
                customDetailView.setText("");
            }
        });
        everydayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekRepeat == null) {
                    weekRepeat = new int[7];
                }
                // Every slot becomes 1 below.
                everydayButton.setImageResource(R.drawable.icon_single_selected);
                workdayButton.setImageResource(R.drawable.icon_single_unselected);
                customButton.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatButton.setImageResource(R.drawable.icon_single_unselected);
                for (int i = 0; i < weekRepeat.length; i++) {
                    weekRepeat[i] = 1;
                }
                customDetailView.setText("");
            }
        });
        customButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records whether weekRepeat was null before this tap, so cancelling the week
                // dialog can make it null again; the array created next only gives the dialog a
                // blank start.
                customFromUnset = weekRepeat == null;
                if (weekRepeat == null) {
                    weekRepeat = new int[7];
                }
                customButton.setImageResource(R.drawable.icon_single_selected);
                everydayButton.setImageResource(R.drawable.icon_single_unselected);
                workdayButton.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatButton.setImageResource(R.drawable.icon_single_unselected);
                // The custom detail text is only written when the dialog's confirm calls
                // onRepeatViewsUpdate.
                showWeekPicker();
            }
        });
        workdayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekRepeat == null) {
                    weekRepeat = new int[7];
                }
                workdayButton.setImageResource(R.drawable.icon_single_selected);
                everydayButton.setImageResource(R.drawable.icon_single_unselected);
                customButton.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatButton.setImageResource(R.drawable.icon_single_unselected);
                for (int i = 0; i < weekRepeat.length; i++) {
                    weekRepeat[i] = 1;
                }
                // Clears the first and last slots, leaving [0,1,1,1,1,1,0] for the workday option.
                weekRepeat[0] = 0;
                weekRepeat[6] = 0;
                customDetailView.setText("");
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检查是否已选择事件，如果没有提示用户
                if (eventIndex == -1) {
                    TimeEditFragment.this.showToast(R.string.choose_event_reminder);
                    return;
                }
                // Null means no repeat option was ever picked; an all-zero array is an accepted
                // never-repeat choice.
                if (weekRepeat == null) {
                    showToast(R.string.choose_week_reminder);
                    return;
                }
                // An offline device gets no alarm and neither the map nor storage is changed.
                if (AppContext.devices.get(meshAddress).connectionStatus == ConnectionStatus.OFFLINE) {
                    showToast(R.string.alarm_online_reminder);
                    return;
                }
                DeviceInfo deviceInfo = AppContext.devices.get(meshAddress);
                AlarmInfo alarmData = new AlarmInfo();
                alarmData.hour = hour;
                alarmData.minute = minute;
                alarmData.id = alarmId;
                // mode is the event index and repeat the packed mask; the command itself later
                // reads the fragment fields again, not these.
                alarmData.repeat = ViewUtils.toWeekMask(weekRepeat);
                alarmData.mode = eventIndex;
                alarmData.name = "";
                alarmData.enabled = true;
                // The old entry is kept before the put, and the put comes before submitAlarm so
                // the map serialised for storage already holds the new alarm.
                replacedAlarm = deviceInfo.alarms.get(alarmId);
                deviceInfo.alarms.put(alarmId, alarmData);
                submitAlarm(alarmData, deviceInfo);
            }
        });
    }

    /**
     * Finds every view used later by id; it must run before readArguments and bindClickListeners,
     * which dereference these fields.
     */
    public final void bindViews(View rootView) {
        neverRepeatButton = (ImageView) rootView.findViewById(R.id.choose_never_repeat);
        backView = (RelativeLayout) rootView.findViewById(R.id.ll_back_view);
        taskLayout = (RelativeLayout) rootView.findViewById(R.id.chose_alarm_task);
        eventNameView = (TextView) rootView.findViewById(R.id.show_alarm_event_name);
        saveButton = (TextView) rootView.findViewById(R.id.save_alarm);
        timePicker = (TimePicker) rootView.findViewById(R.id.custom_alarm_dialog_time_picker);
        everydayButton = (ImageView) rootView.findViewById(R.id.choose_everyday);
        workdayButton = (ImageView) rootView.findViewById(R.id.choose_work_day);
        customButton = (ImageView) rootView.findViewById(R.id.choose_custom);
        customDetailView = (TextView) rootView.findViewById(R.id.custom_detailed_data);
    }

    /**
     * 提交闹钟配置到设备上去
     *
     * @param alarmData 闹钟信息
     * @param deviceInfo 设备信息
     */
    public final void submitAlarm(AlarmInfo alarmData, DeviceInfo deviceInfo) {
        // prepare is called before the command is chosen and posted.
        CommandSender.prepare();
        // A zero mask gives a one-time alarm: month and day come from ViewUtils.nextDate for the
        // chosen time and the command is taken from the first set of three values. A non-zero mask
        // uses the second set and leaves month and day unset. Within each set, mode 0, mode 1 and
        // any other mode pick the first, second and third value.
        final int command;

        //根据是否星期重复选择一次性命令或周期命令
        if (ViewUtils.toWeekMask(weekRepeat) == 0) {
            alarmData.month = ViewUtils.nextDate(hour, minute)[0];
            alarmData.day = ViewUtils.nextDate(hour, minute)[1];
            if (alarmData.mode == 0) {
                command = 0x80;
            } else if (alarmData.mode == 1) {
                command = 0x81;
            } else {
                command = 0x82;
            }
        } else {
            if (alarmData.mode == 0) {
                command = 0x90;
            } else if (alarmData.mode == 1) {
                command = 0x91;
            } else {
                command = 0x92;
            }
        }

        // Posted with a 300 ms delay and alarmData as the token, so the failure branch below can
        // remove it with that same token if storage fails first. The runnable reads hour, minute,
        // weekRepeat and eventIndex when it runs, not when it is posted.
        HandlerCompat.postDelayed(AppContext.handler, new Runnable() {
            @Override
            public void run() {
                // For a repeating alarm the fourth byte is 0 and the fifth is the mask; for a
                // one-time alarm they are month and day. The last byte is sceneByte(eventIndex -
                // 2) for indexes above 1 and sceneByte(-1) otherwise, so eventIndex 3 gives
                // sceneByte(1).
                CommandSender.sendCommand(meshAddress,
                        (byte) 0xE5,
                        new byte[]{2, (byte) alarmId, (byte) command,
                                (byte) (ViewUtils.toWeekMask(weekRepeat) != 0 ? 0 : alarmData.month),
                                (byte) (ViewUtils.toWeekMask(weekRepeat) != 0 ? ViewUtils.toWeekMask(weekRepeat) : alarmData.day),
                                (byte) hour, (byte) minute, 0,
                                ViewUtils.sceneByte(eventIndex > 1 ? eventIndex - 2 : -1)});
            }
        }, alarmData, 300);

        // Stores the whole alarm map of the device as JSON, keyed by its mesh address as a string;
        // -1 is handled as failure and any other result as success.
        int result = AppContext.deviceDao().saveAlarms(JsonUtils.toJson(deviceInfo.alarms).toString()
                , Integer.toString(deviceInfo.meshAddress));
        // When storing fails, the entry put by the save click is taken out of alarmMap again so
        // the in-memory map does not keep an alarm that was not stored.
        // An alarm it replaced is put back, and the command still waiting is dropped.
        if (result == -1) {
            TimeEditFragment.this.showToast(TimeEditFragment.this.getString(R.string.fail));
            deviceInfo.alarms.remove(alarmId);
            if (replacedAlarm != null) {
                deviceInfo.alarms.put(alarmId, replacedAlarm);
            }
            AppContext.handler.removeCallbacksAndMessages(alarmData);
        } else {
            TimeEditFragment.this.showToast(TimeEditFragment.this.getString(R.string.success));
            // The posted command is bound to AppContext.handler, not to this screen, so it still
            // runs after the activity finishes.
            getActivity().finish();
        }
    }

    /**
     * 显示事件列表
     */
    public final void eventViewUpdate() {
        // Reloads the names on each call; -1 leaves the title blank and any other index is looked
        // up directly, so an index from the mode extra must lie within the array.
        eventNames =  getActivity().getResources().getStringArray(R.array.alarm_event_data);
        if (eventIndex == -1) {
            eventNameView.setText("");
        } else {
            eventNameView.setText(eventNames[eventIndex]);
        }
    }

    /**
     * 更新星期重复显示信息
     */
    public final void onRepeatViewsUpdate() {
        //如果星期重复对象为空，直接返回，不显示
        if (weekRepeat == null) {
            return;
        }
        //如果是每天
        if (ViewUtils.toWeekMask(weekRepeat) == 127) {
            // The mask is tested in order: 127 selects everyday, 62 workday, 0 never, any other
            // value except -1 custom with its day names, and -1 clears all four buttons.
            workdayButton.setImageResource(R.drawable.icon_single_unselected);
            everydayButton.setImageResource(R.drawable.icon_single_selected);
            customButton.setImageResource(R.drawable.icon_single_unselected);
            neverRepeatButton.setImageResource(R.drawable.icon_single_unselected);
            customDetailView.setText("");
        } else if (ViewUtils.toWeekMask(weekRepeat) == 62) {
            workdayButton.setImageResource(R.drawable.icon_single_selected);
            everydayButton.setImageResource(R.drawable.icon_single_unselected);
            customButton.setImageResource(R.drawable.icon_single_unselected);
            neverRepeatButton.setImageResource(R.drawable.icon_single_unselected);
            customDetailView.setText("");
        }else if (ViewUtils.toWeekMask(weekRepeat) == 0) {
            workdayButton.setImageResource(R.drawable.icon_single_unselected);
            everydayButton.setImageResource(R.drawable.icon_single_unselected);
            customButton.setImageResource(R.drawable.icon_single_unselected);
            neverRepeatButton.setImageResource(R.drawable.icon_single_selected);
            customDetailView.setText("");
        } else if (ViewUtils.toWeekMask(weekRepeat) != -1) {  //如果自定义
            workdayButton.setImageResource(R.drawable.icon_single_unselected);
            everydayButton.setImageResource(R.drawable.icon_single_unselected);
            customButton.setImageResource(R.drawable.icon_single_selected);
            neverRepeatButton.setImageResource(R.drawable.icon_single_unselected);
            // The builder is reused across calls and emptied first, so repeated confirms do not
            // append to the old text.
            if (weekBuilder == null) {
                weekBuilder = new StringBuilder();
            }
            weekBuilder.delete(0, weekBuilder.length());

            if (weekNames == null) {
                weekNames = AppContext.context.getResources().getStringArray(R.array.week_data);
            }
            //使得星期只有选中了才会显示
            for (int i = 0, len = weekRepeat.length; i < len; i++) {
                // Only slots equal to 1 add their name and a space; with slots 1 and 3 set the
                // text is the bracketed names of days 1 and 3, each followed by a space.
                if (weekRepeat[i] == 1) {
                    weekBuilder.append(weekNames[i]).append(" ");
                }
            }
            customDetailView.setText("(" + weekBuilder + ")");
        } else {
            workdayButton.setImageResource(R.drawable.icon_single_unselected);
            everydayButton.setImageResource(R.drawable.icon_single_unselected);
            customButton.setImageResource(R.drawable.icon_single_unselected);
            neverRepeatButton.setImageResource(R.drawable.icon_single_unselected);
            customDetailView.setText("");
        }
    }

    /**
     * 显示可选事件列表动作选择框
     */
    public final void showEventPicker() {
        // The dialog is shown before its window is set up, and its content is then replaced by a
        // layout holding a list and confirm and cancel buttons.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window mWindow = dialog.getWindow();
        //设置临时储存值，防止未点击确定按钮的无用储存
        tempEventIndex = eventIndex;
        // eventViewUpdate usually loaded the names already; this covers a call before that.
        if (eventNames == null) {
            eventNames = AppContext.context.getResources().getStringArray(R.array.alarm_event_data);
        }

        if (mWindow != null) {
            //设置显示的内容
            mWindow.setContentView(R.layout.custom_short_fixed_height_dialog_view);
            // Clearing these two flags lets the dialog window take focus and show the input
            // method.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            //在对应的布局中显示可选事件列表
            RecyclerView recyclerView = (RecyclerView) mWindow.findViewById(R.id.list_content);
            EventAdapter adapter = new EventAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            GridDividerDecoration gridDividerDecoration = new GridDividerDecoration(getActivity(),
                    (int) ViewUtils.dpToPx(0.5), 0x99999999);
            recyclerView.addItemDecoration(gridDividerDecoration);
            recyclerView.setAdapter(adapter);

            //设置确定和取消按钮的点击事件
            Button confirmButton = (Button) mWindow.findViewById(R.id.btn_confirm);
            Button cancelButton = (Button) mWindow.findViewById(R.id.btn_cancel);
            // Confirm copies the working index back and redraws the title; cancel only dismisses,
            // so the next opening starts again from eventIndex.
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventIndex = tempEventIndex;
                    eventViewUpdate();
                    dialog.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 显示每周可选列表
     */
    public final void showWeekPicker() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        // The working copy is refilled from weekRepeat on every opening; weekRepeat is non-null
        // here because the custom click creates it before calling this.
        System.arraycopy(weekRepeat, 0, tempWeekRepeat, 0, weekRepeat.length);
        Window mWindow = dialog.getWindow();
        if (weekNames == null) {
            weekNames = AppContext.context.getResources().getStringArray(R.array.week_data);
        }
        if (mWindow != null) {
            //设置显示的内容
            mWindow.setContentView(R.layout.custom_dialog_style_view);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            //在对应的布局中显示每周可选列表
            RecyclerView recyclerView = (RecyclerView) mWindow.findViewById(R.id.list_content);
            WeekAdapter adapter = new WeekAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            GridDividerDecoration gridDividerDecoration = new GridDividerDecoration(getActivity(),
                    (int) ViewUtils.dpToPx(0.5), 0x99999999);
            recyclerView.addItemDecoration(gridDividerDecoration);
            recyclerView.setAdapter(adapter);

            //设置确定和取消按钮的点击事件
            Button confirmButton = (Button) mWindow.findViewById(R.id.btn_confirm);
            Button cancelButton = (Button) mWindow.findViewById(R.id.btn_cancel);

            // Confirm uses dismiss, which does not fire the cancel listener below, so the newly
            // copied days are kept.
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.arraycopy(tempWeekRepeat, 0, weekRepeat, 0, tempWeekRepeat.length);
                    onRepeatViewsUpdate();
                    dialog.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel rather than dismiss, so this button goes through the same cancel
                    // listener as Back and an outside tap.
                    dialog.cancel();
                }
            });
            // Cancel, by its button, Back or a tap outside, leaves the repeat and its buttons as
            // they were before the custom tap.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    // When weekRepeat was null before the custom tap it becomes null again, and
                    // because onRepeatViewsUpdate then returns at once the custom button is
                    // unselected here by hand; otherwise onRepeatViewsUpdate reselects the button
                    // matching the unchanged mask.
                    if (customFromUnset) {
                        weekRepeat = null;
                        customButton.setImageResource(R.drawable.icon_single_unselected);
                    }
                    onRepeatViewsUpdate();
                }
            });
        }
    }



    /**
     * 事件列表栏
     */
    public class EventAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //将布局转换成View
            View view = View.inflate(getActivity(), R.layout.alarm_event_item, null);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Rows show eventNames by position and mark the one equal to tempEventIndex; a tap on
            // the status icon sets tempEventIndex and rebinds every row, so only one row looks
            // selected.
            ItemViewHolder tempHolder = (ItemViewHolder) holder;
            //设置每个item项的图片状态
            tempHolder.statusView.setImageResource(tempEventIndex == position ? R.drawable.icon_single_selected :
                    R.drawable.icon_single_unselected);
            //设置item项的点击事件
            tempHolder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tempEventIndex = position;
                    notifyDataSetChanged();
                }
            });
            tempHolder.titleView.setText(eventNames[position]);
        }

        @Override
        public int getItemCount() {
            // Only the first two event names are offered, whatever the length of the string array.
            return 2;
        }

    }

    /**
     * 每周可选设置栏
     */
    public class WeekAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //将布局转换成View
            View view = View.inflate(getActivity(), R.layout.alarm_event_item, null);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder tempHolder = (ItemViewHolder) holder;
            //设置对应item的标题
            tempHolder.titleView.setText(weekNames[position]);
            //设置每个item项的图片状态
            tempHolder.statusView.setImageResource(tempWeekRepeat[position] == 1 ? R.drawable.device_set_group_selected :
                    R.drawable.icon_single_unselected);
            //设置item项的点击事件
            tempHolder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap flips this day between 0 and 1 in tempWeekRepeat only, never in
                    // weekRepeat, then rebinds all rows to redraw the marks.
                    if (tempWeekRepeat[position] == 1) {
                        tempWeekRepeat[position] = 0;
                    } else {
                        tempWeekRepeat[position] = 1;
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // No rows until weekNames is loaded; showWeekPicker loads it before setting the
            // adapter.
            return weekNames == null ? 0 : weekNames.length;
        }
    }

    /**
     * 列表项的ViewHolder
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView statusView;

        /**
         * Both adapters inflate alarm_event_item, so this one holder serves the event list and the
         * week list.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.alarm_event_name);
            statusView = (ImageView) itemView.findViewById(R.id.alarm_event_selected_status);
        }
    }

    @Override
    public void onResume() {
        // Nothing is refreshed on resume; all values are read once in onCreateView.
        super.onResume();
    }


}
