/*
 * Edits one lighting alarm: its time, its repeat days and its event, then sends it as a mesh
 * command and saves it. onCreateView binds the views, reads the starting values from the launching
 * intent and shows the current choices. Click handlers then change the shared fields hour, minute,
 * repeatDays and alarmMode. Two dialogs edit the event and the custom days on scratch copies
 * (tempEventIndex, tempRepeatDays), which are written back only on confirm. The save button checks
 * the input, puts the alarm into the device's or the network's alarm map and calls saveAlarm,
 * which queues the command and persists the map.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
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

public class AlarmEditFragment extends BaseFragment {
    /**
     * Alarm slot id from the intent. It is the key in the alarm map and the second payload byte,
     * and the byte cast keeps only its low 8 bits.
     */
    public int alarmId;
    public int meshAddress;
    /**
     * Seven flags with 1 for a chosen day. Null means no repeat has been chosen yet, which blocks
     * saving.
     */
    public int[] repeatDays;
    /**
     * Hour in 0–23 as given by the picker listener, even though the picker shows 12-hour time.
     */
    public int hour;
    public int minute;
    public String[] weekNames;
    public TimePicker timePicker;
    public ImageView everydayIcon;
    public ImageView workdayIcon;
    public ImageView customIcon;
    public ImageView neverIcon;
    public TextView customDetailView;
    public StringBuilder customDetailBuilder;
    public TextView saveButton;
    public RelativeLayout backView;
    /**
     * Index into eventNames, or -1 when no event is chosen. Values 0 and 1 choose the command
     * byte, and values from 2 up also select a scene through alarmMode - 2.
     */
    public int alarmMode;
    public String[] eventNames;
    public TextView eventNameView;
    public RelativeLayout taskLayout;
    /**
     * Replaced by the device's deviceType in onCreateView when the device is known. Only the bits
     * above the low byte are compared, and 160 >> 8 is 0, so the default never counts as a 164–166
     * type.
     */
    public int productType = 160;
    /**
     * Scratch days edited by the custom dialog. It has a fixed length of 7, and RepeatDaysAdapter
     * indexes it by week-name position, so week_data must have at most 7 entries.
     */
    public int[] tempRepeatDays = new int[7];
    /**
     * Scratch choice in the event dialog, seeded from alarmMode each time the dialog opens.
     */
    public int tempEventIndex = 0;
    /**
     * The "type" extra: 0 edits an alarm of the device, 1 an alarm of the whole network, which is
     * stored with the network's alarms (LightSettings) rather than in the device's row.
     */
    public int alarmType;
    /**
     * Set by the custom-repeat click when no repeat was chosen before it, so that cancelling the
     * custom dialog leaves the repeat unset.
     */
    public boolean customFromUnset;
    /**
     * The alarm that the save replaces under the same id, or null; a failed save puts it back.
     */
    public AlarmInfo replacedAlarm;
    /**
     * 设置自定义的闹钟配置项
     */
    public final void initTimeFromIntent() {
        // Missing extras fall back to the current time, device index 1 and id 1. A "Dur" of -1
        // leaves repeatDays null, and a "mode" (or "SceId") of -1 leaves no event chosen.
        timePicker.setIs24HourView(false);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Intent intent = getActivity().getIntent();
        meshAddress = intent.getIntExtra("mCurrMeshAddress", 1);
        alarmId = intent.getIntExtra("id", 1);
        int hour =  intent.getIntExtra("hour", calendar.get(Calendar.HOUR_OF_DAY));
        int min =  intent.getIntExtra("Min", calendar.get(Calendar.MINUTE));
        int repeat = intent.getIntExtra("Dur",-1);
        // SceId is read only when the mode extra is absent.
        alarmMode = intent.getIntExtra("mode", intent.getIntExtra("SceId", -1));
        alarmType = intent.getIntExtra("type", 0);
        this.hour = hour;
        this.minute = min;
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(min);
        // The listener keeps the fields in step with the picker, and the save reads hour and
        // minute from these fields, not from the picker.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                AlarmEditFragment.this.hour = hourOfDay;
                AlarmEditFragment.this.minute = minute;
            }
        });
        if (repeat != -1) {
            // Turns the stored repeat value into the 7-flag array that the icons and dialogs work
            // on.
            repeatDays = ViewUtils.toWeekDays(repeat);
        }
    }
    /**
     * Each repeat choice first creates repeatDays if it is null, so picking any choice also marks
     * the repeat as chosen for the save check.
     */
    public final void setupListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        taskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEventDialog();
            }
        });
        neverIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (repeatDays == null) {
                    repeatDays = new int[7];
                }
                everydayIcon.setImageResource(R.drawable.icon_single_unselected);
                workdayIcon.setImageResource(R.drawable.icon_single_unselected);
                customIcon.setImageResource(R.drawable.icon_single_unselected);
                neverIcon.setImageResource(R.drawable.icon_single_selected);
                // All zeros makes a one-time alarm. saveAlarm then stores its next month and day
                // and uses a 0x8x command byte.
                for(int i = 0; i < repeatDays.length; i++) {
                    repeatDays[i] = 0;
                }
                customDetailView.setText("");
            }
        });
        everydayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (repeatDays == null) {
                    repeatDays = new int[7];
                }
                everydayIcon.setImageResource(R.drawable.icon_single_selected);
                workdayIcon.setImageResource(R.drawable.icon_single_unselected);
                customIcon.setImageResource(R.drawable.icon_single_unselected);
                neverIcon.setImageResource(R.drawable.icon_single_unselected);
                for(int i = 0; i < repeatDays.length; i++) {
                    repeatDays[i] = 1;
                }
                customDetailView.setText("");
            }
        });
        customIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customFromUnset = repeatDays == null;
                if (repeatDays == null) {
                    repeatDays = new int[7];
                }
                customIcon.setImageResource(R.drawable.icon_single_selected);
                everydayIcon.setImageResource(R.drawable.icon_single_unselected);
                workdayIcon.setImageResource(R.drawable.icon_single_unselected);
                neverIcon.setImageResource(R.drawable.icon_single_unselected);
                // The icons are switched before the dialog opens. If the dialog is cancelled, its
                // cancel listener restores them.
                showCustomRepeatDialog();
            }
        });
        workdayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (repeatDays == null) {
                    repeatDays = new int[7];
                }
                workdayIcon.setImageResource(R.drawable.icon_single_selected);
                everydayIcon.setImageResource(R.drawable.icon_single_unselected);
                customIcon.setImageResource(R.drawable.icon_single_unselected);
                neverIcon.setImageResource(R.drawable.icon_single_unselected);
                for(int i = 0; i < repeatDays.length; i++) {
                    repeatDays[i] = 1;
                }
                // Clearing indices 0 and 6 leaves only indices 1 to 5 set.
                repeatDays[0] = 0;
                repeatDays[6] = 0;
                customDetailView.setText("");
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order and stop at the first failure: event chosen, repeat
                // chosen, device not offline (an alarm of the network has no device to check).
                if (alarmMode == -1) {
                    showToast(R.string.choose_event_reminder);
                    return;
                }
                if (repeatDays == null) {
                    showToast(R.string.choose_week_reminder);
                    return;
                }
                if (alarmType != 1 && AppContext.devices.get(meshAddress).connectionStatus == ConnectionStatus.OFFLINE) {
                    showToast(R.string.alarm_online_reminder);
                    return;
                }
                AlarmInfo alarmInfo = new AlarmInfo();
                alarmInfo.hour = hour;
                alarmInfo.minute = minute;
                alarmInfo.id = alarmId;
                // Packs the flags back into the single value that is stored with the alarm.
                alarmInfo.repeat = ViewUtils.toWeekMask(repeatDays);
                alarmInfo.mode = alarmMode;
                alarmInfo.name = "";
                alarmInfo.enabled = true;
                if (alarmType == 1) {
                    // An alarm of the network joins the network's alarms under its id, which
                    // saveAlarm stores as a whole.
                    alarmInfo.meshAddress = meshAddress;
                    replacedAlarm = AppContext.getLightSettings().getAlarms().get(alarmId);
                    AppContext.getLightSettings().getAlarms().append(alarmId, alarmInfo);
                    saveAlarm(alarmInfo, null);
                    return;
                }
                DeviceInfo deviceInfo = AppContext.devices.get(meshAddress);
                // The alarm goes into the device's map before saving because saveAlarm serialises
                // the whole map. A failed save removes it again.
                // An alarm it replaced is then put back.
                replacedAlarm = deviceInfo.alarms.get(alarmId);
                deviceInfo.alarms.put(alarmId, alarmInfo);
                saveAlarm(alarmInfo, deviceInfo);
            }
        });
    }
    /**
     * Must run before any other method, because all of them use these view fields.
     */
    public final void bindViews(View view) {
        neverIcon = (ImageView) view.findViewById(R.id.choose_never_repeat);
        backView = (RelativeLayout) view.findViewById(R.id.ll_back_view);
        taskLayout = (RelativeLayout) view.findViewById(R.id.chose_alarm_task);
        eventNameView = (TextView) view.findViewById(R.id.show_alarm_event_name);
        saveButton = (TextView) view.findViewById(R.id.save_alarm);
        timePicker = (TimePicker) view.findViewById(R.id.custom_alarm_dialog_time_picker);
        everydayIcon = (ImageView) view.findViewById(R.id.choose_everyday);
        workdayIcon = (ImageView) view.findViewById(R.id.choose_work_day);
        customIcon = (ImageView) view.findViewById(R.id.choose_custom);
        customDetailView = (TextView) view.findViewById(R.id.custom_detailed_data);
    }
    /**
     * Picks the command byte, posts the device command 300 ms later and persists the alarm map at
     * once. Success finishes the activity without waiting for the send. A null deviceInfo stands
     * for an alarm of the network, stored by saveNetworkAlarms.
     */
    public final void saveAlarm(AlarmInfo alarmInfo, DeviceInfo deviceInfo) {
        CommandSender.prepare();
        int cmd;
        // A zero mask marks a one-time alarm. It takes the month and day of its next occurrence
        // from nextDate, and its command byte is 0x80, 0x81 or 0x82 by mode. A repeating alarm
        // uses 0x90 to 0x92 in the same way. Any mode above 1 takes the last value, so mode 4 with
        // no days gives 0x82.
        if (ViewUtils.toWeekMask(repeatDays) == 0) {
            alarmInfo.month = ViewUtils.nextDate(hour, minute)[0];
            alarmInfo.day = ViewUtils.nextDate(hour, minute)[1];
            if (alarmInfo.mode == 0) {
                cmd = 0x80;
            } else if (alarmInfo.mode == 1) {
                cmd = 0x81;
            } else {
                cmd = 0x82;
            }
        } else {
            if (alarmInfo.mode == 0) {
                cmd = 0x90;
            } else if (alarmInfo.mode == 1) {
                cmd = 0x91;
            } else {
                cmd = 0x92;
            }
        }
        // alarmInfo is passed as the token of the posted runnable, which lets the failure branch
        // cancel it before it runs.
        HandlerCompat.postDelayed(AppContext.handler, new Runnable() {
            @Override
            public void run() {
                // The payload carries month and day for a one-time alarm, or 0 and the day mask
                // for a repeating one, followed by hour and minute. The last byte comes from
                // sceneByte: modes 0 and 1 pass -1, mode 2 passes 0, mode 3 passes 1. The runnable
                // reads repeatDays, hour and minute from the fields when it runs.
                CommandSender.sendCommand(
                        meshAddress,
                        (byte) 0xE5,
                        new byte[]{
                                0x02,
                                (byte) alarmId,
                                (byte) cmd,
                                ViewUtils.toWeekMask(repeatDays) == 0 ? (byte) alarmInfo.month : 0,
                                ViewUtils.toWeekMask(repeatDays) == 0 ? (byte) alarmInfo.day : (byte) ViewUtils.toWeekMask(repeatDays),
                                (byte) hour,
                                (byte) minute,
                                0,
                                ViewUtils.sceneByte(alarmMode > 1 ? alarmMode - 2 : -1)
                        }
                );
            }
        }, alarmInfo, 300);
        // This is the same map the save button wrote the alarm into, so a failure can undo that
        // change here.
        SparseArray<AlarmInfo> alarms = deviceInfo == null ? AppContext.getLightSettings().getAlarms() : deviceInfo.alarms;
        // A device alarm is stored as the whole map in JSON under the device's meshAddress. A
        // result of -1 from either store means failure.
        int result = deviceInfo == null ? saveNetworkAlarms()
                : AppContext.deviceDao().saveAlarms(JsonUtils.toJson(alarms).toString(), Integer.toString(deviceInfo.meshAddress));
        if (result == -1) {
            showToast(getString(R.string.fail));
            alarms.remove(alarmId);
            if (replacedAlarm != null) {
                alarms.put(alarmId, replacedAlarm);
            }
            // The command waits 300 ms, so the alarm that was not stored is not sent either.
            AppContext.handler.removeCallbacksAndMessages(alarmInfo);
        } else {
            showToast(getString(R.string.success));
            // Success closes the screen at once. The command still runs later because it is queued
            // on AppContext.handler, not on this fragment.
            getActivity().finish();
        }
    }
    /**
     * Stores the alarms of the network in the current network's record; -1 when there is no
     * current network.
     */
    public final int saveNetworkAlarms() {
        if (AppContext.getLightSettings().getCurrentMesh() == null) {
            return -1;
        }
        AppContext.getLightSettings().save();
        return 1;
    }
    /**
     * Shows the name for alarmMode, or a blank when none is chosen. alarmMode must be a valid
     * index into alarm_event_data.
     */
    public final void updateEventName() {
        eventNames = getActivity().getResources().getStringArray(R.array.alarm_event_data);
        if (alarmMode == -1) {
            eventNameView.setText("");
        } else {
            eventNameView.setText(eventNames[alarmMode]);
        }
    }
    /**
     * Highlights the repeat choice that matches repeatDays and fills the day list only for a
     * custom choice. When repeatDays is null it leaves every icon as it is.
     */
    public final void updateRepeatIcons() {
        if (repeatDays == null) {
            return;
        }
        // The everyday and workday masks are checked first, so custom days that cover the same set
        // are shown as everyday or workday.
        if (ViewUtils.toWeekMask(repeatDays) == 0b01111111) {
            everydayIcon.setImageResource(R.drawable.icon_single_selected);
            workdayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_unselected);
            neverIcon.setImageResource(R.drawable.icon_single_unselected);
            customDetailView.setText("");
        } else if (ViewUtils.toWeekMask(repeatDays) == 0b00111110) {
            workdayIcon.setImageResource(R.drawable.icon_single_selected);
            everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_unselected);
            neverIcon.setImageResource(R.drawable.icon_single_unselected);
            customDetailView.setText("");
        } else if (ViewUtils.toWeekMask(repeatDays) == 0b00000000) {
            workdayIcon.setImageResource(R.drawable.icon_single_unselected);
            everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_unselected);
            neverIcon.setImageResource(R.drawable.icon_single_selected);
            customDetailView.setText("");
        } else if (ViewUtils.toWeekMask(repeatDays) == -1) {
            workdayIcon.setImageResource(R.drawable.icon_single_unselected);
            everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_unselected);
            neverIcon.setImageResource(R.drawable.icon_single_unselected);
            customDetailView.setText("");
        } else {
            workdayIcon.setImageResource(R.drawable.icon_single_unselected);
            everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_selected);
            neverIcon.setImageResource(R.drawable.icon_single_unselected);
            if (customDetailBuilder == null) {
                customDetailBuilder = new StringBuilder();
            }
            // The builder is reused between calls, so it is emptied before each fill.
            customDetailBuilder.delete(0, customDetailBuilder.length());
            if (weekNames == null) {
                weekNames = AppContext.context.getResources().getStringArray(R.array.week_data);
            }
            // Each chosen name is followed by a space. For flags {0,1,0,1,0,0,0} the text is "(" +
            // weekNames[1] + " " + weekNames[3] + " )".
            for (int i = 0; i < repeatDays.length; i++) {
                if (repeatDays[i] == 1) {
                    customDetailBuilder.append(weekNames[i]).append(" ");
                }
            }
            customDetailView.setText("(" + customDetailBuilder + ")");
        }
    }
    /**
     * Picks are held in tempEventIndex and copied to alarmMode only on confirm, so cancelling
     * leaves the earlier choice in place.
     */
    public final void showEventDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.CustomDialog);
        AlertDialog dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        tempEventIndex = alarmMode;
        if (eventNames == null) {
            eventNames = AppContext.context.getResources().getStringArray(R.array.alarm_event_data);
        }
        if (window != null) {
            // Types 164–166 in the bits above the low byte get the shorter layout, which matches
            // EventAdapter's two-item list. For example, a deviceType of 0xA5xx gives 165.
            if (productType >> 8 == 166
                    || productType >> 8 == 165
                    || productType >> 8 == 164
            ) {
                window.setContentView(R.layout.custom_short_fixed_height_dialog_view);
            } else {
                window.setContentView(R.layout.custom_fixed_height_dialog_view);
            }
            // Clearing these flags and asking for visible soft input lets the custom content
            // window take focus and keyboard input.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            //设置数据
            RecyclerView recyclerView = (RecyclerView) window.findViewById(R.id.list_content);
            EventAdapter adapter = new EventAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addItemDecoration(new GridDividerDecoration(getActivity(), (int) ViewUtils.dpToPx(0.5), 0x99999999));
            recyclerView.setAdapter(adapter);
            Button confirmBtn = (Button) window.findViewById(R.id.btn_confirm);
            Button cancelBtn = (Button) window.findViewById(R.id.btn_cancel);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alarmMode = tempEventIndex;
                    // Refreshes the label from the newly confirmed alarmMode.
                    updateEventName();
                    dialog.dismiss();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }
    /**
     * Needs repeatDays to be non-null, which the custom click makes sure of before calling this.
     */
    public final void showCustomRepeatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.CustomDialog);
        AlertDialog dialog = builder.create();
        dialog.show();
        // Edits go to tempRepeatDays, so cancel discards them and confirm copies them back.
        System.arraycopy(repeatDays, 0, tempRepeatDays, 0, repeatDays.length);
        Window window = dialog.getWindow();
        if (weekNames == null) {
            weekNames = AppContext.context.getResources().getStringArray(R.array.week_data);
        }
        if (window != null) {
            window.setContentView(R.layout.custom_dialog_style_view);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            //设置数据
            RecyclerView recyclerView = (RecyclerView) window.findViewById(R.id.list_content);
            RepeatDaysAdapter adapter = new RepeatDaysAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addItemDecoration(new GridDividerDecoration(getActivity(), (int) ViewUtils.dpToPx(0.5), 0x99999999));
            recyclerView.setAdapter(adapter);
            Button confirmBtn = (Button) window.findViewById(R.id.btn_confirm);
            Button cancelBtn = (Button) window.findViewById(R.id.btn_cancel);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.arraycopy(tempRepeatDays, 0, repeatDays, 0, tempRepeatDays.length);
                    updateRepeatIcons();
                    dialog.dismiss();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // cancel is used rather than dismiss so that the cancel listener below runs
                    // and restores the highlight.
                    dialog.cancel();
                }
            });
            // Cancel, by its button, Back or a tap outside, leaves the repeat and its highlight as
            // they were before the custom tap.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    if (customFromUnset) {
                        repeatDays = null;
                        customIcon.setImageResource(R.drawable.icon_single_unselected);
                    }
                    // Redraws the icons from repeatDays, which the dialog has not changed.
                    updateRepeatIcons();
                }
            });
        }
    }
    /**
     * Order matters. Views are bound before initTimeFromIntent uses the picker, and meshAddress
     * comes from the intent before productType is looked up with it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View V = inflater.inflate(R.layout.fragment_time_edit, container, false);
        bindViews(V);
        initTimeFromIntent();
        setupListeners();
        // The icons and the event name show the intent's values before any click.
        updateRepeatIcons();
        updateEventName();
        // productType is read only when the event dialog and its adapter are built, so setting it
        // last still takes effect.
        if (AppContext.devices.get(meshAddress) != null) {
            productType = AppContext.devices.get(meshAddress).deviceType;
        }
        return V;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Lists the week names, each with a toggle backed by tempRepeatDays. A tap flips the day
     * between 1 and 0 and redraws the list.
     */
    public class RepeatDaysAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return weekNames == null ? 0 : weekNames.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View V = View.inflate(AlarmEditFragment.this.getActivity(), R.layout.alarm_event_item, null);
            return new EventViewHolder(V);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            EventViewHolder eventViewHolder = (EventViewHolder) holder;
            eventViewHolder.nameView.setText(weekNames[position]);
            eventViewHolder.statusIcon.setImageResource(tempRepeatDays[position] == 1 ?
                    R.drawable.device_set_group_selected : R.drawable.icon_single_unselected);
            eventViewHolder.statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tempRepeatDays[position] == 1) {
                        tempRepeatDays[position] = 0;
                    } else {
                        tempRepeatDays[position] = 1;
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Single-choice list of events backed by tempEventIndex. Types 164–166 show only the first two
     * events.
     */
    public class EventAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            if (eventNames == null) {
                return 0;
            } else if (productType >> 8 == 166
                        || productType >> 8 == 165
                        || productType >> 8 == 164
            ) {
                return 2;
            }
            return eventNames.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View V = View.inflate(AlarmEditFragment.this.getActivity(), R.layout.alarm_event_item, null);
            return new EventViewHolder(V);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            EventViewHolder eventViewHolder = (EventViewHolder) holder;
            eventViewHolder.statusIcon.setImageResource(tempEventIndex == position ?
                    R.drawable.icon_single_selected :R.drawable.icon_single_unselected);
            eventViewHolder.statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Redrawing the whole list moves the highlight from the old row to this one.
                    tempEventIndex = position;
                    notifyDataSetChanged();
                }
            });
            eventViewHolder.nameView.setText(eventNames[position]);

        }
    }

    /**
     * Row holder shared by both lists, built from the alarm_event_item layout.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView statusIcon;

        public EventViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.alarm_event_name);
            statusIcon = (ImageView) itemView.findViewById(R.id.alarm_event_selected_status);
        }
    }
}
