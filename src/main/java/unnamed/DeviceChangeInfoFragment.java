/*
 * Shows and edits one mesh device's settings: its name, its membership in four key groups, a
 * control parameter taken from a scanned QR code, its MAC and firmware label, and its deletion.
 * onCreateView binds the views, subscribes to mesh events and asks the device for its type. The
 * type reply stores the MAC and triggers a firmware request, and the firmware reply completes the
 * label. onResume asks for the device's groups a second later, and the group reply sets the four
 * key flags and redraws their icons. Names and control parameters are written both to the device
 * DAO and to the AppContext.devices entry keyed by meshAddress.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.zxing.activity.CaptureActivity;
import com.ws.mesh.europole.R;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Receives mesh events through performed and handles the back view through its own onClick; every
 * other view gets an anonymous listener in bindListeners.
 */
public class DeviceChangeInfoFragment extends BaseFragment implements EventListener<String>, View.OnClickListener {

    public EditText editDeviceName;
    public View backView;
    public TextView currentFirmwareView;
    public ImageView keyOneImage;
    public ImageView keyTwoImage;
    public ImageView keyThreeImage;
    public ImageView keyFourImage;
    public RelativeLayout changeNameLayout;
    public RelativeLayout changeControlParamLayout;
    public View deviceFirmwareView;
    public Button deleteDeviceButton;

    /**
     * Each flag holds the assumed membership in groups 0x8001 to 0x8004 in order. A tap flips it
     * and sends the matching add or remove command, and a group reply can set it.
     */
    public boolean keyOneOn = false;
    public boolean keyTwoOn = false;
    public boolean keyThreeOn = false;
    public boolean keyFourOn = false;

    public TextView deviceNameText;

    /**
     * Read from the mCurrMeshAddress intent extra, or 65535 when that extra is absent. Every
     * command, DAO key and notification filter in this fragment uses it.
     */
    public int meshAddress;
    public MeshLampApplication meshApplication;

    /**
     * Parsed firmware version. 0 means unknown or unparseable, and it suppresses the _V suffix in
     * the firmware label.
     */
    public float version;
    /**
     * Six bytes from the device-type reply turned into characters. The firmware label starts with
     * it.
     */
    public String macAddress;

    public DeviceInfo deviceInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_change_info, null);
        meshApplication = (MeshLampApplication) getActivity().getApplication();
        // Views must be bound before bindListeners attaches handlers to them and reads
        // deviceNameText.
        bindViews(view);
        Intent intent = getActivity().getIntent();
        meshAddress = intent.getIntExtra("mCurrMeshAddress", 65535);
        meshApplication.addEventListener("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        meshApplication.addEventListener("com.telink.bluetooth.light.EVENT_GET_GROUP", this);
        meshApplication.addEventListener("com.telink.bluetooth.light.GET_DEVICE_TYPE", this);
        meshApplication.addEventListener("com.telink.bluetooth.light.EVENT_GET_FIRMWARE", this);

        // bindListeners assigns deviceInfo, so it has to run before the type check below reads
        // deviceInfo.deviceType.
        bindListeners();

        // The reply arrives in performed as GET_DEVICE_TYPE, which stores the MAC and then asks
        // for the firmware version.
        CommandSender.requestDeviceType(meshAddress);

        // only devices of type 0x23 offer the control parameter screen
        if ((deviceInfo.deviceType & 0xFF) != 35) {
            changeControlParamLayout.setVisibility(View.GONE);
        }

        return view;
    }

    public final void bindListeners() {
        changeNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRenameDialog();
            }
        });
        changeControlParamLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // onActivityResult checks for request code 100 before it passes the scanned text
                // to handleScanResult. CLEAR_TOP removes any activities above an existing scanner
                // instance.
                getActivity().startActivityForResult(intent, 100);
            }
        });

        deviceFirmwareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sends the request. The label is filled in later, when EVENT_GET_FIRMWARE
                // reaches handleVersionNotification.
                CommandSender.requestFirmwareVersion(meshAddress);
            }
        });
        keyOneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag flips before the command is sent, so the command and the icon both
                // follow the new state. No reply is awaited.
                keyOneOn = !keyOneOn;
                if (keyOneOn){
                    CommandSender.addToGroup(meshAddress,0x8001);
                    keyOneImage.setImageResource(R.drawable.device_set_group_selected);
                }else {
                    CommandSender.removeFromGroup(meshAddress,0x8001);
                    keyOneImage.setImageResource(R.drawable.icon_single_unselected);
                }
            }
        });

        keyTwoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyTwoOn = !keyTwoOn;
                if (keyTwoOn){
                    CommandSender.addToGroup(meshAddress,0x8002);
                    keyTwoImage.setImageResource(R.drawable.device_set_group_selected);
                }else {
                    CommandSender.removeFromGroup(meshAddress,0x8002);
                    keyTwoImage.setImageResource(R.drawable.icon_single_unselected);
                }
            }
        });
        keyThreeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyThreeOn = !keyThreeOn;
                if (keyThreeOn){
                    CommandSender.addToGroup(meshAddress,0x8003);
                    keyThreeImage.setImageResource(R.drawable.device_set_group_selected);
                }else {
                    CommandSender.removeFromGroup(meshAddress,0x8003);
                    keyThreeImage.setImageResource(R.drawable.icon_single_unselected);
                }
            }
        });
        keyFourImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyFourOn = !keyFourOn;
                if (keyFourOn){
                    CommandSender.addToGroup(meshAddress,0x8004);
                    keyFourImage.setImageResource(R.drawable.device_set_group_selected);
                }else {
                    CommandSender.removeFromGroup(meshAddress,0x8004);
                    keyFourImage.setImageResource(R.drawable.icon_single_unselected);
                }
            }
        });

        backView.setOnClickListener(this);

        if (editDeviceName != null) {
            // This is the only place deviceInfo is assigned, and it happens only when
            // edit_device_name exists in the layout; onCreateView, the rename dialog and handleScanResult
            // all read deviceInfo afterwards.
            deviceInfo = AppContext.devices.get(meshAddress);
            // Needs AppContext.devices to hold an entry for meshAddress; otherwise reading the
            // name throws here.
            String deviceInfoName = deviceInfo.name;
            if (deviceInfoName != null)
                deviceNameText.setText(deviceInfoName);
            else
                showToast(getActivity().getResources().getString(R.string.get_name_fail), false);
        }

        deleteDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // The scanned text comes from the res_text extra and is parsed in handleScanResult.
            String msg = data.getStringExtra("res_text");

            handleScanResult(msg);
        }
    }

    public final void bindViews(View rootView) {
        backView = rootView.findViewById(R.id.ll_back_view);
        editDeviceName = (EditText) rootView.findViewById(R.id.edit_device_name);
        currentFirmwareView = (TextView) rootView.findViewById(R.id.current_firmware);
        deleteDeviceButton = (Button) rootView.findViewById(R.id.delete_device);
        keyOneImage = (ImageView) rootView.findViewById(R.id.iv_key_one_select);
        keyTwoImage = (ImageView) rootView.findViewById(R.id.iv_key_two_select);
        keyThreeImage = (ImageView) rootView.findViewById(R.id.iv_key_three_select);
        keyFourImage = (ImageView) rootView.findViewById(R.id.iv_key_four_select);
        deviceFirmwareView = rootView.findViewById(R.id.device_firmware);
        changeNameLayout = (RelativeLayout) rootView.findViewById(R.id.rl_change_device_name);
        changeControlParamLayout = (RelativeLayout) rootView.findViewById(R.id.rl_change_control_param);
        deviceNameText = (TextView) rootView.findViewById(R.id.tv_device_name);
    }

    @Override
    public void onDestroyView() {
        // This pairs with the four addEventListener calls in onCreateView, so no events reach this fragment
        // after onDestroyView.
        meshApplication.removeEventListener(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.ll_back_view) {
            // Closes the whole hosting activity, not just this fragment.
            getActivity().finish();
        }
    }

    @Override
    public void performed(Event<String> event) {
        // Dispatches on three of the subscribed event types. Group replies are filtered to this
        // device by the low byte of src.
        if (event.getType() == "com.telink.bluetooth.light.EVENT_GET_GROUP") {
            NotificationInfo notification = ((DeviceEvent) event).getInfo();
            byte[] params = notification.params;
            int src = notification.src & 0xFF;

            if (src != meshAddress) {
                return;
            }
            // Each param byte is read as a signed group number. Values 1 to 4 set the matching key
            // flag and other values are ignored. Flags are only set here, never cleared, so a key
            // that is not listed keeps its current state. Example: params {2, 4} turns keys two
            // and four on.
            for (int i = 0; i < params.length; i++) {
                int groupId = params[i];
                if (groupId == 1) {
                    keyOneOn = true;
                } else if (groupId == 2) {
                    keyTwoOn = true;
                } else if (groupId == 3) {
                    keyThreeOn = true;
                } else if (groupId == 4) {
                    keyFourOn = true;
                }
            }

            // The icons are redrawn from the flags through AppContext.handler, not from this event
            // callback.
            AppContext.handler.post(new Runnable() {
                @Override
                public void run() {
                    updateKeyImages();
                }
            });
        } else if (event.getType() == "com.telink.bluetooth.light.EVENT_GET_FIRMWARE") {
            handleVersionNotification((DeviceEvent) event);
        }else if (event.getType() == "com.telink.bluetooth.light.GET_DEVICE_TYPE"){
            handleMacNotification((DeviceEvent) event);
            // The firmware request is sent only after the MAC has been stored, so the label
            // normally shows the MAC before the version is appended.
            CommandSender.requestFirmwareVersion(meshAddress);
        }
    }

    public final void handleVersionNotification(DeviceEvent event) {
        NotificationInfo info = event.getInfo();
        // Only the low byte of src is compared with meshAddress, so replies carrying another
        // address are dropped.
        if ((info.src & 0x0ff) != meshAddress) {
            return;
        }

        byte[] params = info.params;
        Log.i("test_data",HexEncoder.encode(params));

        byte[] versionBytes = new byte[4];
        // Needs at least five param bytes, because bytes 1 to 4 are copied as the version.
        System.arraycopy(params, 1, versionBytes, 0, 4);

        // A leading byte of 2 selects a numeric format where the last byte is the version:
        // {2,0,0,5} gives 5.0 and the label MAC_V5.0. Any other leading byte means text: text
        // containing V gives 1.36, text such as 1.40 parses to 1.4, and unparseable text gives 0,
        // which leaves only the MAC shown.
        if (versionBytes[0] == 2) {
            version = versionBytes[3];
        } else {
            try {
                String newFirmware = new String(versionBytes, "utf-8");
                if (newFirmware.contains("V")) {
                    version = (float) 1.36;
                } else {
                    try {
                        version = Float.parseFloat(newFirmware);
                    } catch (NumberFormatException e) {
                        version = 0;
                    }

                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                currentFirmwareView.setText(getResources().getString(R.string.no_get));
            }
        }

        AppContext.handler.post(new Runnable() {
            @Override
            public void run() {
                // The label is rebuilt from both macAddress and version, so whichever reply
                // arrives last completes it.
                currentFirmwareView.setText(macAddress + (version == 0 ? "" : ("_V"+ version)));
            }
        });
    }

    public final synchronized void handleMacNotification(DeviceEvent event) {
        NotificationInfo info = event.getInfo();

        byte[] params = info.params;

        byte[] mac = new byte[6];
        // Bytes 4 to 9 of params are taken as the MAC, so params needs at least ten bytes.
        System.arraycopy(params, 4, mac, 0, 6);
        macAddress = bytesToString(mac);

        // getActivity() must still return the activity when the reply arrives, because the update
        // runs through runOnUiThread.
        getActivity().runOnUiThread(new Runnable(){
            @SuppressLint("SetTextI18n")
            @Override
            public void run(){
                currentFirmwareView.setText(macAddress + (version == 0 ? "" : ("_V"+ version)));
            }
        });
    }

    public final String bytesToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes one char through a signed cast, so ASCII bytes map directly; for
            // example, 0x41 becomes 'A'.
            sb.append((char) b);
        }
        return sb.toString();
    }
    public final void showRenameDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null)
            return;
        // The custom layout replaces the dialog content after show(). Clearing the two flags lets
        // the EditText in that layout take focus and bring up the keyboard.
        window.setContentView(R.layout.dialog_change_group_name);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final EditText input = (EditText) window.findViewById(R.id.edt_change_group_name_input);
        TextView textView = (TextView) window.findViewById(R.id.tv_dialog_change_name);
        textView.setText(R.string.input_device_name);
        // The current name is only a hint, so confirming an untouched field submits an empty
        // string and is rejected rather than keeping the old name.
        input.setHint(deviceInfo.name);
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);

        // Focus and the keyboard are requested 100 ms after show(), and nothing is done when isAdded()
        // is false.
        AppContext.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                input.requestFocus();
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    // Toggles the soft keyboard, so it opens here when it was hidden.
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 100);

        final Button button = (Button) window.findViewById(R.id.btn_confirm);
        final Button cancelButton = (Button) window.findViewById(R.id.btn_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String trim = input.getText().toString().trim();
                // The input is trimmed, so a name of only spaces counts as empty. The dialog stays
                // open unless validateAndRename accepts the name.
                validateAndRename(trim, dialog);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    public final void validateAndRename(String trim, AlertDialog dialog) {
        if (!isAdded()) {
            return;
        }
        // Checks run in this order and stop at the first failure: reserved phrases, empty, more
        // than 16 bytes in the default charset, then a name already used by a device or a group.
        // Example: 16 ASCII letters pass the length check, while six characters of three bytes
        // each total 18 bytes and are rejected.
        if (trim.contains("\u5168\u90e8\u8bbe\u5907") ||
                trim.contains("\u6240\u6709\u8bbe\u5907") ||
                trim.contains("\u5168\u90e8\u706f") |
                        trim.contains("\u6240\u6709\u706f")) {
            showToast(R.string.all_device_name_reminder);
        } else if (TextUtils.isEmpty(trim)) {
            showToast(getString(R.string.name_can_not_null));
        } else if (trim.getBytes().length > 16) {
            showToast(getString(R.string.name_too_long));
        } else if (AppContext.deviceDao().nameExists(trim) || AppContext.groupDao().existsByName(trim)) {  // check duplicate
            showToast(R.string.name_exist);
        } else {
            // The DAO is keyed by meshAddress as a string. The in-memory entry is updated only if
            // it exists, and the label and dialog follow in either case.
            AppContext.deviceDao().updateName(trim, meshAddress + "");
            if (AppContext.devices.get(meshAddress) != null) {
                AppContext.devices.get(meshAddress).name = trim;
            }
            deviceNameText.setText(trim);
            dialog.dismiss();
            showToast(getString(R.string.success));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The group query runs one second after every resume, so groups are read again each time
        // the fragment returns to the foreground.
        AppContext.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommandSender.requestGroups(meshAddress);//查询设备所在的组，结果在 performed() 的 EVENT_GET_GROUP 分支中处理
            }
        }, 1000);
    }

    /**
     * Sets every key icon from its flag. Group replies use this, while a tap sets only its own
     * icon.
     */
    public final void updateKeyImages(){
        if (keyOneOn){
            keyOneImage.setImageResource(R.drawable.device_set_group_selected);
        }else {
            keyOneImage.setImageResource(R.drawable.icon_single_unselected);
        }
        if (keyTwoOn){
            keyTwoImage.setImageResource(R.drawable.device_set_group_selected);
        }else {
            keyTwoImage.setImageResource(R.drawable.icon_single_unselected);
        }
        if (keyThreeOn){
            keyThreeImage.setImageResource(R.drawable.device_set_group_selected);
        }else {
            keyThreeImage.setImageResource(R.drawable.icon_single_unselected);
        }
        if (keyFourOn){
            keyFourImage.setImageResource(R.drawable.device_set_group_selected);
        }else {
            keyFourImage.setImageResource(R.drawable.icon_single_unselected);
        }
    }

    public final void handleScanResult(String msg) {
        try {
            // The r, g, b, w and c strings are only read and logged, and the stored value is the
            // whole scanned text. cp is unboxed to a boolean, so a missing cp throws
            // NullPointerException, which the catch reports in the same way as malformed JSON.
            JSONObject jObject = JSON.parseObject(msg);
            String r = jObject.getString("r");
            String g = jObject.getString("g");
            String b = jObject.getString("b");
            String w = jObject.getString("w");
            String c = jObject.getString("c");
            boolean cp = jObject.getBoolean("cp");

            Log.i("QrParse", "formTextToJson: r " + r + " g " + g + " b " + b + " w " + w + " c " + c + " cp " + cp);

            // deviceInfo is the AppContext.devices entry, so memory and the DAO both get the new
            // value before the activity closes.
            deviceInfo.controlParam = msg;
            AppContext.deviceDao().updateControlParam(msg, meshAddress + "");
            getActivity().finish();

        } catch (JSONException | NullPointerException ex) {
            showToast("error qrCode");
        }


    }

    public void showDeleteDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.custom_delete_device_dialog);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.setCanceledOnTouchOutside(true);

            Button confirmButton = (Button) window.findViewById(R.id.confirm_delete_device);
            final Button noButton = (Button) window.findViewById(R.id.cancel_delete_device);

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The confirmation dialog closes before deletion starts, and removeDevice
                    // shows its own dialog.
                    removeDeviceWithDelay();
                }
            });

        }

    }

    public final void removeDeviceWithDelay() {
        // Always takes the delayed path of removeDevice.
        removeDevice(false);
    }

    /**
     * With isReset true the activities finish at once. With false, dismissing the progress dialog
     * and finishing the activities waits 2000 ms after the delete command is sent.
     */
    public final void removeDevice(boolean isReset) {
        showDialog(getActivity());
        // A return value of -1 means the database delete failed. In that case the in-memory map
        // and the mesh device are left untouched.
        int deleteResult = AppContext.deviceDao().deleteDevice(Integer.toString(meshAddress));
        if (deleteResult == -1) {
            dismissDialog();
            showToast(getString(R.string.delete_fail));
            return;
        }
        // remove success
        AppContext.devices.remove(meshAddress);
        CommandSender.deleteDevice(meshAddress);
        if (isReset) {
            dismissDialog();
            // Every registered activity except the one keyed by MainActivity's simple name is
            // finished, which leaves that one in front.
            for (Map.Entry<String, BaseActivity> entry : AppContext.activities.entrySet()) {
                if (!entry.getKey().equals(MainActivity.class.getSimpleName())) {
                    entry.getValue().finish();
                }
            }
        } else {
            AppContext.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    for (Map.Entry<String, BaseActivity> entry : AppContext.activities.entrySet()) {
                        if (!entry.getKey().equals(MainActivity.class.getSimpleName())) {
                            entry.getValue().finish();
                        }
                    }
                }
            }, 2000);
        }

    }

}
