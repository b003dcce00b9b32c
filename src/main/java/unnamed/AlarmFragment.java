/*
 * Shows the alarms stored for one mesh device in a list and lets the user add, edit, switch on or
 * off, and delete them. onCreateView takes the device address from the hosting activity's intent
 * and looks the device up in AppContext.devices. onResume copies that device's alarms into
 * alarmItems, sorted by their order field, and the adapter draws rows from that list. Switching
 * and deleting change the alarm in the device's collection, send an 0xE5 command to the address
 * through CommandSender, save the whole collection as JSON through the device DAO, and post a list
 * refresh to AppContext.handler. Adding and editing pass the work to SettingActivity through
 * intent extras.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.telink.bluetooth.light.ConnectionStatus;
import com.braralor.meshlamp.ui.activity.SettingActivity;
import com.braralor.meshlamp.views.SwipeMenuLayout;
import com.ws.mesh.europole.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlarmFragment extends BaseFragment {

    /**
     * Address of the device whose alarms are shown. It is sent with every command, used as the
     * save key, and passed on to SettingActivity.
     */
    public int meshAddress;
    public DeviceInfo meshDevice;
    /**
     * Sorted copy of the device's alarms that the adapter reads. It stays null until onResume runs
     * with a device, and getCount treats null as an empty list.
     */
    public List<AlarmInfo> alarmItems;
    public AlarmAdapter alarmAdapter;

    public ImageView addButton;
    public ListView alarmListView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        alarmListView = (ListView) view.findViewById(R.id.alarm_data_list_view);
        addButton = (ImageView) view.findViewById(R.id.add_new_device_alarm);

        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // If the intent has no such extra, address 0x0001 is used.
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0x0001);
        alarmAdapter = new AlarmAdapter();
        // The adapter is attached before any alarms are loaded, so it reports zero rows until
        // onResume fills alarmItems.
        alarmListView.setAdapter(alarmAdapter);

        // This is null when no device is registered at that address. onResume then loads nothing,
        // and the add handler refuses with a toast.
        meshDevice = AppContext.devices.get(meshAddress);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no device at this address there are no alarms to add to.
                if (meshDevice == null) {
                    showToast(R.string.device_offline_not_set);
                    return;
                }
                // Scans ids 1 to 4 for the first one with no alarm, and id stays 0 when all four
                // are taken. Example: with alarms at ids 1 and 2, id becomes 3.
                int id = 0;
                for (int i = 1; i < 5; i++) {
                    if (meshDevice.alarms.get(i) == null) {
                        id = i;
                        break;
                    }
                }

                // alarm ids start from 1
                if (id >= 5 || id == 0) {
                    // Reached when slots 1 through 4 are all occupied, because the scan then
                    // leaves id at 0.
                    showToast(getResources().getString(R.string.max_alarm_reminder));
                } else {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    // Only the new id and the device address describe the alarm here. The edit
                    // handler also sends the alarm's time, repeat and mode.
                    intent.putExtra("page_type", 1);
                    intent.putExtra("id", id);
                    intent.putExtra("mCurrMeshAddress", meshAddress);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (meshDevice != null) {
            // The same list object is kept across resumes and refilled, so each return to this
            // screen shows the device's alarms as they are at that moment.
            if (alarmItems == null) {
                alarmItems = new ArrayList<>();
            } else {
                alarmItems.clear();
            }
            for (int i = 0; i < meshDevice.alarms.size(); i++) {
                // Alarms are read by index with valueAt, so the list gets every stored alarm
                // whatever ids they use.
                alarmItems.add(meshDevice.alarms.valueAt(i));
            }
            // Sorts by order in ascending order. For example, orders 3, 1, 2 are shown as 1, 2, 3.
            Collections.sort(alarmItems, new Comparator<AlarmInfo>() {
                @Override
                public int compare(AlarmInfo o1, AlarmInfo o2) {
                    return o1.order - o2.order;
                }
            });
        }
        // Runs even when there is no device, leaving the list empty.
        alarmAdapter.notifyDataSetChanged();
    }

    /**
     * Caches the views of one row. It is kept as the row's tag so a recycled row skips the
     * findViewById lookups.
     */
    public static class AlarmViewHolder {
        public SwipeMenuLayout swipeMenu;
        public SwitchCompat statusSwitch;
        public TextView timeText;
        public TextView weekText;
        public TextView editText;
        public TextView deleteText;
    }

    public class AlarmAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return alarmItems != null ? alarmItems.size() : 0;
        }

        @Override
        public AlarmInfo getItem(int position) {
            return alarmItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlarmViewHolder holder;

            // A null convertView means a fresh row must be inflated. Otherwise the holder is read
            // back from the row's tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.device_alarm_item, null);
                holder = new AlarmViewHolder();
                holder.swipeMenu = convertView.findViewById(R.id.swipeMenu);
                holder.statusSwitch = convertView.findViewById(R.id.alarm_status);
                holder.timeText = convertView.findViewById(R.id.alarm_time_data);
                holder.weekText = convertView.findViewById(R.id.alarm_week_data);
                holder.editText = convertView.findViewById(R.id.alarm_event);
                holder.editText = convertView.findViewById(R.id.edit_alarm);
                holder.deleteText = convertView.findViewById(R.id.delete_alarm);
                convertView.setTag(holder);
            } else {
                holder = (AlarmViewHolder) convertView.getTag();
            }

            final AlarmInfo alarm = alarmItems.get(position);
            // A null entry leaves the row showing whatever it held before.
            if (alarm == null)
                return convertView;

            // A recycled row still holds the listener of the alarm it showed before.
            holder.statusSwitch.setOnCheckedChangeListener(null);
            // A non-zero repeat marks a repeating alarm. The switch mirrors enabled, and the text
            // lists each day whose toWeekDays entry is non-zero, then the event name. Example:
            // entries non-zero at indexes 0 and 2 give week_data[0], a space, week_data[2], a
            // space, then ",  " and the event text.
            if (alarm.repeat != 0) {
                holder.statusSwitch.setChecked(alarm.enabled);
                StringBuffer buffer = new StringBuffer();

                int[] week = ViewUtils.toWeekDays(alarm.repeat);
                for (int i = 0; i < week.length; i++) {
                    buffer.append(week[i] != 0 ? getActivity()
                            .getResources().getStringArray(R.array.week_data)[i]
                            + " " : "");
                }

                buffer.append(",  ");
                // The mode is used as an index into alarm_event_data, so it must fall inside that
                // array.
                buffer.append(getResources().getStringArray(R.array.alarm_event_data)[alarm.mode]);
                holder.weekText.setText(buffer);

            } else {
                holder.weekText.setText(getString(R.string.never_repeat) + ", " + getResources().getStringArray(R.array.alarm_event_data)[alarm.mode]);
                // For a one-time alarm that has expired, the enabled flag is cleared in memory,
                // and the switch shows it unchecked.
                if (alarm.enabled) {
                    alarm.enabled = !ViewUtils.isExpired(alarm);
                    holder.statusSwitch.setChecked(alarm.enabled);
                } else {
                    holder.statusSwitch.setChecked(false);
                }
            }

            // Attached only after setChecked above, so setting the switch while binding does not
            // count as a user change.
            holder.statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // When the device is offline only a toast is shown. The switch keeps its new
                    // position, while the alarm's enabled flag and the device stay as they were.
                    if (meshDevice.connectionStatus == ConnectionStatus.OFFLINE) {
                        showToast("Device is offline.Unable to Change");
                    } else {
                        if (isChecked) {

                            alarm.enabled = true;
                            turnOn(alarm);

                        } else {

                            alarmItems.get(position).enabled = false;
                            turnOff(alarm);
                        }
                    }
                }
            });

            holder.editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The swipe menu is closed first so the row is back in its normal state.
                    holder.swipeMenu.quickClose();

                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    intent.putExtra("page_type", 1);
                    intent.putExtra("id", alarm.id);
                    intent.putExtra("hour", alarm.hour);
                    // The repeat value travels under "Dur", and the minute under "Min".
                    intent.putExtra("Dur", alarm.repeat);
                    intent.putExtra("Min", alarm.minute);
                    intent.putExtra("mode", alarm.mode);
                    intent.putExtra("mCurrMeshAddress", meshAddress);
                    startActivity(intent);
                }
            });

            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.swipeMenu.quickClose();

                    // Deletion is refused while the device is offline. Otherwise the row is
                    // dropped from the shown list, and removeAlarm updates the device's
                    // collection, sends the command and saves.
                    if (meshDevice.connectionStatus == ConnectionStatus.OFFLINE) {
                        showToast(R.string.device_offline_not_set);
                    } else {
                        alarmItems.remove(alarm);
                        removeAlarm(alarm);
                    }
                }
            });

            // The time text is set on every bind of a non-null alarm, after the listeners, so a
            // recycled row shows this alarm's time.
            holder.timeText.setText(ViewUtils.formatTime(alarm.hour, alarm.minute));

            return convertView;
        }

        /**
         * prepare() is called first, and the 0xE5 command follows 300 ms later. The saved JSON and
         * the list refresh below happen before that command is sent.
         */
        public final void turnOn(final AlarmInfo alarm) {
            CommandSender.prepare();

            // Updates the alarm held in the device's collection in AppContext, which is what gets
            // saved as JSON below.
            AppContext.devices.get(meshAddress).alarms.get(alarm.id).enabled = true;

            // 0x8x: one-time alarm, 0x9x: repeating alarm; low nibble is the mode
            final int code;
            if (alarm.repeat == 0) {
                // A one-time alarm takes the date of its next occurrence (month, day).
                // nextDate is computed again when the payload is built.
                alarm.month = ViewUtils.nextDate(alarm.hour, alarm.minute)[0];
                alarm.day = ViewUtils.nextDate(alarm.hour, alarm.minute)[1];
                // Any mode other than 0 or 1 gives low nibble 2, and the mode itself then reaches
                // the device through the last payload byte: sceneByte(mode - 2) for modes above 1,
                // sceneByte(-1) otherwise. Example: a repeating alarm with mode 4 gets code 0x92
                // and sceneByte(2).
                if (alarm.mode == 0)
                    code = 0x80;
                else if (alarm.mode == 1)
                    code = 0x81;
                else
                    code = 0x82;
            } else {
                if (alarm.mode == 0)
                    code = 0x90;
                else if (alarm.mode == 1)
                    code = 0x91;
                else
                    code = 0x92;
            }

            // Runs on AppContext.handler after 300 ms, which gives prepare() time before the
            // command.
            AppContext.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: a one-time alarm with mode 1 sends 0x02, id, 0x81, the two
                    // nextDate values, hour, minute, 0, sceneByte(-1). A repeating alarm puts 0
                    // and the repeat value in bytes 3 and 4 instead.
                    CommandSender.sendCommand(meshAddress, (byte) 0xE5, new byte[]
                            {
                                    (byte) 0x02,
                                    (byte) alarm.id,
                                    (byte) code,
                                    (byte) (alarm.repeat != 0
                                            ? 0 : ViewUtils.nextDate(alarm.hour, alarm.minute)[0]),
                                    (byte) (alarm.repeat != 0
                                            ? alarm.repeat : ViewUtils.nextDate(alarm.hour, alarm.minute)[1]),
                                    (byte) alarm.hour,
                                    (byte) alarm.minute,
                                    (byte) 0,
                                    ViewUtils.sceneByte(alarm.mode > 1 ? alarm.mode - 2 : -1),
                            });
                }
            }, 300);

            // Saves the whole collection as JSON under the address as a string. This happens
            // before the delayed command has run.
            AppContext.deviceDao().saveAlarms(JsonUtils.toJson(AppContext.devices.get(meshAddress).alarms).toString(), Integer.toString(meshAddress));
            // The refresh and the toast are posted to AppContext.handler.
            AppContext.handler.post(new Runnable() {
                @Override
                public void run() {

                    AlarmAdapter.this.notifyDataSetChanged();

                    showToast(getString(R.string.on));

                }
            });

        }

        /**
         * Unlike turnOn, this sends immediately, with no prepare() and no delay. The command is 0x01,
         * the alarm id, and six zero bytes.
         */
        public final void turnOff(final AlarmInfo alarm) {

            // Clears enabled in the alarm held by meshDevice's collection before the command is
            // sent, so the JSON saved below has it off.
            meshDevice.alarms.get(alarm.id).enabled = false;

            CommandSender.sendCommand(meshAddress, (byte) 0xE5, new byte[]
                    {
                            (byte) 0x01,
                            (byte) alarm.id,
                            (byte) 0x00,
                            (byte) 0x00,
                            (byte) 0x00,
                            (byte) 0x00,
                            (byte) 0x00,
                            (byte) 0x00
                    });

            AppContext.deviceDao().saveAlarms(JsonUtils.toJson(AppContext.devices.get(meshAddress).alarms).toString(), Integer.toString(meshAddress));

            AppContext.handler.post(new Runnable() {
                @Override
                public void run() {

                    AlarmAdapter.this.notifyDataSetChanged();
                    showToast(getString(R.string.off));

                }
            });
        }
    }

    /**
     * Deletes the alarm by id from the device's collection in AppContext, sends an 0xE5 command
     * with only 0x01 and the id, saves the remaining alarms as JSON, and posts a refresh. It has
     * no offline check of its own; the delete handler does that first.
     */
    public final void removeAlarm(final AlarmInfo alarm) {
        AppContext.devices.get(meshAddress).alarms.remove(alarm.id);
        CommandSender.sendCommand(meshAddress, (byte) 0xE5, new byte[]
                {
                        (byte) 0x01,
                        (byte) alarm.id
                });

        AppContext.deviceDao().saveAlarms(JsonUtils.toJson(AppContext.devices.get(meshAddress).alarms).toString(), Integer.toString(meshAddress));
        AppContext.handler.post(new Runnable() {
            @Override
            public void run() {
                // The shown rows come from alarmItems, from which the delete handler has already
                // removed this alarm.
                alarmAdapter.notifyDataSetChanged();
            }
        });
    }
}
