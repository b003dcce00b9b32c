package unnamed;

import android.content.Intent;
import android.os.Bundle;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ws.mesh.europole.R;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Edits one alarm and sends it to a mesh device. weekDays holds seven 0/1 flags, one per day. Null
 * means no repeat choice yet, and sceneId -1 means no event chosen. Save refuses both states.
 */
public class AlarmEditFragment extends BaseFragment {

    public RelativeLayout backLayout;

    public RelativeLayout choseEventLayout;

    public ImageView everydayIcon;
    public ImageView workdayIcon;
    public ImageView customIcon;
    public ImageView neverRepeatIcon;

    public TextView eventNameView;

    public TextView customDetailView;

    public TextView saveButton;

    public TimePicker timePicker;

    /**
     * Row picked in the event dialog. It is copied into sceneId only on confirm.
     */
    public int selectedEventIndex = 0;

    public String[] weekNames;

    public String[] eventNames;

    /**
     * Working copy for the custom week dialog, so cancel leaves weekDays untouched.
     */
    public int[] tempWeekDays=new int[7];

    public StringBuilder detailBuilder;

    //传过来的数据
    public int hour,minute,alarmId,meshAddress,sceneId;

    public int[] weekDays;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_time_edit, container,false);
        // Order matters. Views must be bound before intent values are applied to them, and
        // weekDays and sceneId must be read before the repeat and event views are drawn.
        bindViews(rootView);
        initTimeFromIntent();
        bindListeners();
        updateRepeatView();
        updateEventName();
        return rootView;
    }

    public final void initTimeFromIntent(){
        // This sets a 12-hour display only. onTimeChanged still reports hour of day 0-23, which is
        // what hour holds and what is sent.
        timePicker.setIs24HourView(Boolean.FALSE);
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        Intent intent = f().getIntent();
        // Missing extras fall back to mesh address 1, alarm id 1, the current time, no repeat (Dur
        // -1) and no event (SceId -1).
        meshAddress=intent.getIntExtra("mCurrMeshAddress",1);
        alarmId=intent.getIntExtra("id",1);
        int mHour = intent.getIntExtra("hour", c.get(Calendar.HOUR_OF_DAY));
        int mMinute = intent.getIntExtra("Min", c.get(Calendar.MINUTE));
        int duration = intent.getIntExtra("Dur", -1);
        sceneId=intent.getIntExtra("SceId",-1);
        hour=mHour;
        minute=mMinute;
        timePicker.setCurrentHour(mHour);
        timePicker.setCurrentMinute(mMinute);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int i, int i1) {
                hour=i;
                minute=i1;
            }
        });
        selectedEventIndex=sceneId;
        // Without a duration weekDays stays null, so the user must pick a repeat option before
        // saving.
        if (duration!=-1){
            weekDays=ViewUtils.toWeekDays(duration);
        }
    }


    public final void bindListeners(){
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                f().finish();
            }
        });

        choseEventLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEventDialog();
            }
        });

        neverRepeatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each repeat button allocates weekDays on first use, which is what makes a save
                // possible.
                if (weekDays==null){
                    weekDays=new int[7];
                }
                everydayIcon.setImageResource(R.drawable.icon_single_unselected);
                workdayIcon.setImageResource(R.drawable.icon_single_unselected);
                customIcon.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatIcon.setImageResource(R.drawable.icon_single_selected);

                for (int i = 0; i < weekDays.length; i++) {
                    weekDays[i] = 0;
                }
               customDetailView.setText("");

            }
        });

        everydayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekDays==null){
                    weekDays=new int[7];
                }
                everydayIcon.setImageResource(R.drawable.icon_single_selected);
                workdayIcon.setImageResource(R.drawable.icon_single_unselected);
                customIcon.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);

                for (int i = 0; i < weekDays.length; i++) {
                    weekDays[i] = 1;
                }

                customDetailView.setText("");
            }
        });

        customIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // It must exist before showWeekDialog, which copies from it.
                if (weekDays==null){
                    weekDays=new int[7];
                }
                customIcon.setImageResource(R.drawable.icon_single_selected);
                everydayIcon.setImageResource(R.drawable.icon_single_unselected);
                workdayIcon.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);

                showWeekDialog();
            }
        });

        workdayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekDays==null){
                    weekDays=new int[7];
                }
                workdayIcon.setImageResource(R.drawable.icon_single_selected);
                everydayIcon.setImageResource(R.drawable.icon_single_unselected);
                customIcon.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);

                for (int i = 0; i < weekDays.length; i++) {
                    weekDays[i] = 1;
                }
                // Indices 0 and 6 are cleared, leaving 1 to 5. updateRepeatView recognises this
                // set as mask 0x3e.
                weekDays[0] = 0;
                weekDays[6] = 0;
                customDetailView.setText("");
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Checks run in order: event first, then repeat. Nothing is stored or sent until
              // both are set.
              if (sceneId==-1){
                 showToast(R.string.choose_event_reminder);
              }else {
                  if (weekDays==null){
                      showToast(R.string.choose_week_reminder);
                  }else {
                      // 如果前面的都OK 执行这里的代码
                      AlarmInfo mAlarmInfo = new AlarmInfo();
                      mAlarmInfo.hour = hour;
                      mAlarmInfo.minute = minute;
                      mAlarmInfo.id = alarmId;
                      mAlarmInfo.week = ViewUtils.toWeekMask(weekDays);
                      mAlarmInfo.sceneIndex=sceneId;
                      mAlarmInfo.name = "";
                      mAlarmInfo.enabled = true;
                      mAlarmInfo.meshAddress=meshAddress;
                      new HashMap<String, String>();
                      // The alarm goes into the shared collection under its id before saving.
                      // saveAlarm looks it up there, and it is removed again if the database write
                      // fails.
                      AppContext.getAppData().getAlarms().append(mAlarmInfo.id, mAlarmInfo);
                      saveAlarm(mAlarmInfo);
                  }

              }

            }
        });
    }

    public final void bindViews(View rootView){
        backLayout=rootView.findViewById(R.id.ll_back_view);

        choseEventLayout = rootView.findViewById(R.id.chose_alarm_task);

        eventNameView=rootView.findViewById(R.id.show_alarm_event_name);
        timePicker=rootView.findViewById(R.id.custom_alarm_dialog_time_picker);

        backLayout=rootView.findViewById(R.id.ll_back_view);

        choseEventLayout = rootView.findViewById(R.id.chose_alarm_task);

        eventNameView=rootView.findViewById(R.id.show_alarm_event_name);
        saveButton=rootView.findViewById(R.id.save_alarm);
        timePicker=rootView.findViewById(R.id.custom_alarm_dialog_time_picker);

        everydayIcon=rootView.findViewById(R.id.choose_everyday);
        workdayIcon =rootView.findViewById(R.id.choose_work_day);
        customIcon=rootView.findViewById(R.id.choose_custom);
        customDetailView=rootView.findViewById(R.id.custom_detailed_data);
        neverRepeatIcon=rootView.findViewById(R.id.choose_never_repeat);
    }

    /**
     * 設備添加新鬧鐘
     */
    public final void saveAlarm(AlarmInfo alarmInfo) {
        ((AlarmInfo) AppContext.getAppData().getAlarms()
                .get(alarmInfo.id)).enabled = true;
        // The lookup above relies on the entry the save click appended under this id.
        CommandSender.prepareSend();

        int type = 0;
        // Mask 0 means a one-shot alarm. It carries a date from getOnceDate instead of weekdays
        // and gets its own type codes.
        if (ViewUtils.toWeekMask(weekDays) == 0) {
            alarmInfo.dateHigh = ViewUtils.getOnceDate(hour, minute)[0];
            alarmInfo.dateLow = ViewUtils.getOnceDate(hour, minute)[1];
            switch (alarmInfo.sceneIndex) {
                case 0:
                    // As bytes these are 0x80, 0x81 and 0x82 for one-shot and 0x90, 0x91 and 0x92
                    // for repeating. Event rows 0 and 1 each have a code; every later row shares
                    // the last one.
                    type = -128;
                    break;
                case 1:
                    type = -127;
                    break;
                default:
                    type = -126;
                    break;
            }
        } else {
            switch (alarmInfo.sceneIndex) {
                case 0:
                    type = -112;
                    break;
                case 1:
                    type = -111;
                    break;
                default:
                    type = -110;
                    break;
            }
        }
        byte[] para = new byte[9];
        para[0] = (byte) 2;
        // Only the low 8 bits of the id are sent, so id 257 goes out as 1.
        para[1] = (byte) alarmId;
        para[2] = (byte) type;
        // Bytes 3 and 4 hold the once-date high and low bytes, or 0 and the weekday mask for a
        // repeating alarm.
        para[3] = ViewUtils.toWeekMask(weekDays) != 0 ? 0 : ViewUtils
                .getOnceDate(hour, minute)[0];
        para[4] = ViewUtils.toWeekMask(weekDays) !=0 ? (byte) ViewUtils.toWeekMask(weekDays)
                : ViewUtils.getOnceDate(hour, minute)[1];
        para[5] = (byte) hour;
        para[6] = (byte) minute;
        para[7] = (byte) 0;
        // Rows 0 and 1 pass -1. Later rows are shifted down by two, so sceneId 4 sends
        // toSceneByte(2).
        para[8] = ViewUtils
                .toSceneByte(sceneId > 1 ? sceneId - 2
                        : -1);

        // The command is sent before the database write, so a failed write rolls back only the
        // in-memory entry.
        CommandSender.sendCommand(meshAddress,
                (byte) 0xe5, para);

        if (AppContext.getDatabase().saveAlarms(
                AppContext.getAppData().getCurrentMesh().name,
                JsonUtils.alarmsToJson(AppContext.getAppData().getAlarms())
                        .toString()) == -1) {
            showToast(getString(R.string.fail));
            AppContext.getAppData().getAlarms().remove(alarmId);
        } else {
            showToast(getString(R.string.success));
            // The screen closes 500 ms after the success toast. On failure it stays open.
            AppContext.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    f().finish();
                }
            }, 500);
        }

    }

    public final void updateEventName(){
        eventNames = f().getResources()
                .getStringArray(R.array.alarm_event_data);
        // sceneId must be -1 or a valid index into alarm_event_data. This method also loads
        // eventNames, which EventAdapter reads; before the first call that adapter lists no rows.
        if (sceneId == -1){
            eventNameView.setText("");
        }else {
            eventNameView.setText(eventNames[sceneId]);
        }
    }

    public final void updateRepeatView(){
        //调用回显之前，先check一下数据是不是存在
        if (weekDays==null){return;}
        //更新星期的
        if (ViewUtils.toWeekMask(weekDays)==0x7f){
            // 0x7f has all seven low bits set, meaning every day.
            everydayIcon.setImageResource(R.drawable.icon_single_selected);
            workdayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_unselected);
            neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
            customDetailView.setText("");

        }else if (ViewUtils.toWeekMask(weekDays)==0x3e){
            // 0x3e has bits 1 to 5 set, the same days the workday button writes.
            workdayIcon.setImageResource(R.drawable.icon_single_selected);
            everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_unselected);
            neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
            customDetailView.setText("");

        }else if (ViewUtils.toWeekMask(weekDays)==0){
            // No day set means a one-shot alarm.
            workdayIcon.setImageResource(R.drawable.icon_single_unselected);
            everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_unselected);
            neverRepeatIcon.setImageResource(R.drawable.icon_single_selected);
            customDetailView.setText("");

        }else if (ViewUtils.toWeekMask(weekDays)==0xffffffff){
            workdayIcon.setImageResource(R.drawable.icon_single_unselected);
            everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_unselected);
            neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
            customDetailView.setText("");

        }else {
            // Any other mix counts as custom and lists the chosen days.
            workdayIcon.setImageResource(R.drawable.icon_single_unselected);
            everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_selected);
            neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);

            if (detailBuilder==null){
                detailBuilder=new StringBuilder();
            }
            // Cleared each time so names from an earlier selection don't pile up.
            detailBuilder.delete(0,detailBuilder.length());
            //获得星期的资源
            if (weekNames== null) {
                weekNames=AppContext.context.getResources()
                        .getStringArray(R.array.week_data);
            }
            //拼凑星期名称
            for (int i = 0; i < weekDays.length; i++) {
                if (weekDays[i]==1){
                    // Index i of weekDays is labelled with weekNames[i]. For flags at 1 and 3 the
                    // text is "(" + weekNames[1] + " " + weekNames[3] + " )".
                    detailBuilder.append(weekNames[i])
                            .append(" ");
                }
            }
            //写入星期
            customDetailView.setText("("+detailBuilder+")");

        }
    }

    public final void showEventDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(f(),
                R.style.CustomDialog).a();
        dialog.show();
        // Reset to the committed choice so a pick left by a cancelled dialog isn't shown again.
        selectedEventIndex = sceneId;
        Window window = dialog.getWindow();

        // Without a window the dialog stays up empty and no buttons are wired.
        if (window != null){
            window.setContentView(R.layout.custom_fixed_height_dialog_view);
            // Clearing these flags lets the replaced content take focus and the soft keyboard.
            dialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            RecyclerView listView = window.findViewById(R.id.list_content);
            final EventAdapter adapter = new EventAdapter();
            listView.setLayoutManager(new LinearLayoutManager(f()));
            // Dividers are half a dp thick, grey at alpha 0x99.
            listView.addItemDecoration(new GridDividerDecoration(f(),
                    (int) ViewUtils.dp2px(0.5),
                    0x99999999));
            listView.setAdapter(adapter);

            Button confirmButton = window.findViewById(R.id.btn_confirm);
            Button cancelButton = window.findViewById(R.id.btn_cancel);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only confirm commits the pick; cancel keeps the previous sceneId.
                    sceneId = selectedEventIndex;
                    updateEventName();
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

    public final void showWeekDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(f(),
                R.style.CustomDialog).a();
        dialog.show();
        // 将传递进来的int的clone出一份到上下文环境中，操作完毕点击确定按钮的时候再复制回去
        System.arraycopy(weekDays, 0, tempWeekDays, 0, weekDays.length);
        Window window = dialog.getWindow();

        // Loaded before the adapter is attached, because WeekAdapter shows no rows while weekNames
        // is null.
        if (weekNames==null){
            weekNames=AppContext.context.getResources()
                    .getStringArray(R.array.week_data);
        }
        if (window != null){
            window.setContentView(R.layout.custom_dialog_style_view);
            dialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            RecyclerView listView = window.findViewById(R.id.list_content);
            final WeekAdapter adapter = new WeekAdapter();
            listView.setLayoutManager(new LinearLayoutManager(f()));
            listView.addItemDecoration(new GridDividerDecoration(f(),
                    (int) ViewUtils.dp2px(0.5),
                    0x99999999));
            listView.setAdapter(adapter);

            Button confirmButton = window.findViewById(R.id.btn_confirm);
            Button cancelButton = window.findViewById(R.id.btn_cancel);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //将操作以后的临时数组写回weekDays
                    System.arraycopy(tempWeekDays,0,weekDays,0,tempWeekDays.length);
                    // This redraws the icons, so a custom set that matches a preset shows as
                    // everyday, workday or never.
                    updateRepeatView();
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

    public class WeekAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            if (weekNames==null){
                return 0;
            }
            return weekNames.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.nameText.setText(weekNames[position]);
            viewHolder.selectedIcon.setImageResource(tempWeekDays[position]==1?(R.drawable.device_set_group_selected)
                    :R.drawable.icon_single_unselected);
            viewHolder.selectedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles only the working copy, and several days can be on at once.
                    if (tempWeekDays[position] == 1) {
                        tempWeekDays[position] = 0;
                    } else {
                        tempWeekDays[position] = 1;
                    }
                    // Rebinds every row so each icon follows tempWeekDays.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so layout params on the item's root are not applied.
            View view = View.inflate(f(), R.layout.alarm_event_item,
                    null);
            return new ViewHolder(view);
        }
    }

    /**
     * Shared by both adapters, which both use the alarm_event_item layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView nameText;
        public ImageView selectedIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.alarm_event_name);
            selectedIcon = itemView.findViewById(R.id.alarm_event_selected_status);
        }
    }

    public class EventAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            if (eventNames==null){
                return 0;
            }
            return eventNames.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Single choice: the clicked row becomes selectedEventIndex, and a full rebind clears
            // the old mark.
            viewHolder.selectedIcon.setImageResource(selectedEventIndex == position?(R.drawable.icon_single_selected)
                            :R.drawable.icon_single_unselected);
            viewHolder.selectedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedEventIndex = position;
                    notifyDataSetChanged();
                }
            });
            viewHolder.nameText.setText(eventNames[position]);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
           View view = View.inflate(f(), R.layout.alarm_event_item,
                    null);
            return new ViewHolder(view);
        }
    }



    @Override
    public void t0() {
        super.t0();
    }
}
