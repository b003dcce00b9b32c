/*
 * Lists the stored mesh networks and lets the user switch to, delete, share or add one, keeping
 * the `networks` list, `AppContext.meshes` and the mesh store in step. `onCreateView` fills
 * `networks` from `AppContext.meshes`, with the default network first, and the adapter's row
 * buttons lead to `switchNetwork`, `showShareQrPopup` or deletion. A new network comes either from
 * the name dialog or from a scanned QR code (`onActivityResult` to `handleScanResult`), and both
 * paths end in `createNetwork`, which registers the mesh and switches to it. `switchNetwork`
 * repoints settings, prefs and table names, then posts a reconnect one second later.
 * `currentNetworkName` is the shared state that decides which row is marked current and which
 * buttons each row shows.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.QRCodeWriter;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ScanDeviceActivity;
import com.braralor.meshlamp.views.SwipeMenuLayout;
import com.braralor.zxing.activity.CaptureActivity;
import com.ws.mesh.europole.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoseNetworkFragment extends BaseFragment {
    public ImageView addNetworkButton;
    public RecyclerView networkList;
    /**
     * True while the add-network popup is open, so a second tap on the add button opens nothing.
     * The popup's dismiss listener clears it, and so do the scan and cancel handlers.
     */
    public boolean popupShowing;
    /**
     * Rows in display order, with the default network at index 0 when it exists. The adapter reads
     * this list directly, so each add or remove here needs a matching notify call.
     */
    public List<Mesh> networks = new ArrayList<>();
    public NetworkAdapter adapter;
    /**
     * Mesh name (not the show name) of the active network. It is read from `AppPrefs` in
     * `onCreateView` and updated only by `switchNetwork`.
     */
    public String currentNetworkName;
    /**
     * Kept so that a share tap inside a row can anchor its popup to the fragment's root view.
     */
    public View rootView;
    /**
     * Writes a QR bitmap as a PNG on a background thread and reports the outcome as a toast on the
     * main thread; only `bitmaps[0]` is used.
     */
    public class SaveBitmapTask extends AsyncTask<Bitmap, Void, String> {
        public String name;

        public SaveBitmapTask(String name) {
            this.name = name;
        }

        @Override
        public String doInBackground(Bitmap... bitmaps) {
            String result;
            try {
                String sdCardDir = Environment.getExternalStorageDirectory().toString();
                File appDir = new File(sdCardDir + "/" + getString(R.string.app_name));
                // The result of `mkdirs` is not checked; if the folder can't be made, the
                // `FileOutputStream` below throws and the catch reports failure.
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }
                // The file is named after the shared network, so sharing and saving the same
                // network overwrites the earlier image.
                String fileName = name + ".png";
                File file = new File(appDir.getAbsolutePath(), fileName);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // PNG is lossless, so Android ignores the quality value 100 for this format.
                    bitmaps[0].compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } finally {
                    // Closing in `finally` releases the stream even when `compress` throws, and
                    // that exception still reaches the outer catch.
                    fos.close();
                }
                // The success text ends with the file's path, taken from `File.toString`.
                result = getResources().getString(R.string.success_photo) + file;
                // Asks the media scanner to index the new file so it shows in gallery apps.
                MediaScannerConnection.scanFile(getActivity(), new String[]{appDir.getAbsoluteFile() + "/" + fileName}, null, null);
            } catch (Exception e) {
                result = getResources().getString(R.string.save_photo_fail);
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            showToast(result, true);
        }
    }

    /**
     * Shows one row per entry of `networks`, reading the list at bind time.
     */
    public class NetworkAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return networks.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            Mesh mesh = networks.get(position);
            NetworkViewHolder holder = (NetworkViewHolder) viewHolder;
            holder.nameText.setText(mesh.showName);
            // The two blocks combine into four cases. Default network and current: the localized
            // default label, with delete and add-device both hidden. Default and not current: both
            // hidden. Other network and current: add-device shown, delete hidden. Other network
            // and not current: delete shown, add-device hidden.
            if ("Fulife".equals(mesh.name)) {
                holder.nameText.setText(getString(R.string.defalut_home));
                holder.deleteButton.setVisibility(View.GONE);
                holder.addDeviceButton.setVisibility(View.GONE);
            } else {
                holder.addDeviceButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
            }

            // This block runs after the one above and overrides its add-device and delete
            // visibility.
            if (mesh.name.equals(currentNetworkName)) {
                if ("Fulife".equals(mesh.name)) {
                    holder.addDeviceButton.setVisibility(View.GONE);
                } else {
                    holder.addDeviceButton.setVisibility(View.VISIBLE);
                }
                holder.deleteButton.setVisibility(View.GONE);
                holder.currentIcon.setImageResource(R.drawable.device_set_group_selected);
            } else {
                holder.addDeviceButton.setVisibility(View.GONE);
                holder.currentIcon.setImageResource(R.drawable.device_setting_group_normal);
            }

            // Holders are reused, so the listeners are rebound on each bind to capture this row's
            // mesh.
            holder.currentIcon.setOnClickListener(view -> onSwitchClicked(mesh, view));
            holder.shareButton.setOnClickListener(view -> onShareClicked(holder, mesh, view));
            holder.addDeviceButton.setOnClickListener(view -> onAddDeviceClicked(holder, view));
            // The position is read when delete is tapped, as removals above the row move it.
            holder.deleteButton.setOnClickListener(view -> onDeleteClicked(holder, mesh, holder.getAdapterPosition(), view));
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the root's layout params from the XML are not applied
            // against the list.
            View itemView = View.inflate(getActivity(), R.layout.fragment_network_chose_item, null);
            return new NetworkViewHolder(itemView);
        }

        /**
         * Tapping the current network's icon does nothing.
         */
        private void onSwitchClicked(Mesh mesh, View view) {
            if (mesh.name.equals(currentNetworkName)) {
                return;
            }
            switchNetwork(mesh);
        }

        private void notifyNetworkRemoved(int position) {
            adapter.notifyItemRemoved(position);
            dismissDialog();
        }

        /**
         * Closes the swipe menu first, then refuses the current network and the default network
         * with a toast. Any other network leaves the list at once, while its store entries are
         * removed in a posted callback.
         */
        private void onDeleteClicked(NetworkViewHolder holder, Mesh mesh, int position, View view) {
            holder.swipeMenu.smoothClose();
            if (mesh.name.equals(currentNetworkName)) {
                showToast(getResources().getString(R.string.delete_current_network_reminder));
                return;
            }

            if (mesh.name.equals("Fulife")) {
                showToast(getResources().getString(R.string.delete_default_network_reminder));
                return;
            }
            showDialog(getActivity());
            networks.remove(mesh);
            // The adapter is told in the same step, so no layout or scroll meets the shorter list
            // unannounced.
            adapter.notifyItemRemoved(position);
            // Deletion from `AppContext.meshes`, the mesh store and the device tables is keyed by
            // `mesh.name` and runs later on `AppContext.handler`.
            AppContext.handler.post(() -> {
                AppContext.meshes.remove(mesh.name);
                AppContext.getMeshStore().removeMesh(mesh.name);
                DeviceTableHelper.getInstance().dropTables(mesh.name);
            });
            // One second later a delayed callback hides the
            // loading state.
            AppContext.handler.postDelayed(() -> dismissDialog(), 1000);
        }

        /**
         * This button is visible only on the row of the current, non-default network.
         */
        private void onAddDeviceClicked(NetworkViewHolder holder, View view) {
            holder.swipeMenu.smoothClose();
            Intent intent = new Intent(getActivity(), ScanDeviceActivity.class);
            getActivity().startActivity(intent);
        }

        private void onShareClicked(NetworkViewHolder holder, Mesh mesh, View view) {
            holder.swipeMenu.smoothClose();
            // The popup is anchored to the fragment's root view, not the row.
            showShareQrPopup(rootView, mesh.name);
        }
    }

    public class NetworkViewHolder extends RecyclerView.ViewHolder {

        public SwipeMenuLayout swipeMenu;

        public TextView deleteButton;

        public TextView addDeviceButton;

        public TextView shareButton;

        public ImageView currentIcon;

        public TextView nameText;

        public NetworkViewHolder(View itemView) {
            super(itemView);
            swipeMenu = (SwipeMenuLayout) itemView.findViewById(R.id.swipeMenu);
            deleteButton = (TextView) itemView.findViewById(R.id.delete_network);
            addDeviceButton = (TextView) itemView.findViewById(R.id.add_device);
            shareButton = (TextView) itemView.findViewById(R.id.share);
            currentIcon = (ImageView) itemView.findViewById(R.id.chose_current_network);
            nameText = (TextView) itemView.findViewById(R.id.network_name);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_chose_network, null);
        networkList = rootView.findViewById(R.id.network_list);
        addNetworkButton = (ImageView) rootView.findViewById(R.id.add_new_network);

        View backView = rootView.findViewById(R.id.ll_back_view);
        networkList.setItemAnimator(new DefaultItemAnimator());
        backView.setOnClickListener(view -> onBackClicked(view));
        addNetworkButton.setOnClickListener(view -> onAddClicked(view));

        // The stored meshes are loaded only when the map is still null. Later calls reuse the same
        // map, including changes made in this fragment.
        if (AppContext.meshes == null) {
            AppContext.meshes = AppContext.getMeshStore().loadMeshes();
        }

        // The default network is listed first; the legacy SORAA network is dropped with its tables.
        boolean needRemove = false;
        for (Map.Entry<String, Mesh> entry : AppContext.meshes.entrySet()) {
            // `add(0, …)` puts the default network first; the others keep the map's iteration
            // order.
            if (entry.getKey().equals("Fulife")) {
                networks.add(0, entry.getValue());
            } else {

                Mesh temp = entry.getValue();
                // The network is dropped only when both its name and its password match; the same
                // name with another password is kept.
                if (temp.name.equals("SORAA") && temp.password.equals("0413")) {
                    AppContext.getMeshStore().removeMesh(temp.name);
                    needRemove = true;
                    DeviceTableHelper.getInstance().dropTables(temp.name);
                } else {
                    networks.add(entry.getValue());
                }
            }
        }
        // The map entry is removed after the loop, because removing it while iterating `entrySet`
        // would throw `ConcurrentModificationException`.
        if (needRemove) {
            AppContext.meshes.remove("SORAA");
        }
        // Read after the list is built; the adapter uses it on the first bind to mark the current
        // row.
        currentNetworkName = AppPrefs.getMeshAccount();
        networkList.setLayoutManager(new LinearLayoutManager(getActivity()));
        networkList.addItemDecoration(new GridDividerDecoration(getActivity(), 2, getActivity().getResources().getColor(R.color.status_bar)));
        adapter = new NetworkAdapter();
        networkList.setAdapter(adapter);
        return rootView;
    }

    private void onBackClicked(View view) {
        getActivity().finish();
    }

    /**
     * Ignores taps while the add-network popup is already open.
     */
    private void onAddClicked(View view) {
        if (popupShowing) {
            return;
        }
        showAddNetworkPopup(view);
    }

    /**
     * Shows a full-screen popup with a QR code for the network name `name`. A long press saves the
     * code as a PNG, and the close area dismisses the popup.
     */
    public final void showShareQrPopup(View view, String name) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.qr_code_img, null);
        PopupWindow popupWindow = new PopupWindow(contentView, ViewUtils.getScreenWidth(getActivity()), ViewUtils.getScreenHeight(getActivity()));
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_network_custom_dialog));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        ImageView qrCodeImg = contentView.findViewById(R.id.qr_code_img);
        // May be null if encoding failed; the image then stays empty, and a long press hands null
        // to the save task, which reports failure.
        final Bitmap bitmap = createQrBitmap(name);
        qrCodeImg.setImageBitmap(bitmap);
        qrCodeImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new SaveBitmapTask(name).execute(bitmap);
                return true;
            }
        });
        RelativeLayout closeShareNetwork = contentView.findViewById(R.id.close_share_network);
        closeShareNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // When the device has a navigation bar, the popup is raised by its height so its bottom
        // edge sits above the bar.
        if (ViewUtils.hasNavigationBar(getActivity())) {
            int navigationBarHeight = ViewUtils.getNavigationBarHeight(getActivity());
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, navigationBarHeight);
        } else {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Opens a bottom popup a quarter of the screen tall with three choices: name a network, scan a
     * code, or cancel. `popupShowing` is set before it is shown and cleared in `onDismiss`.
     */
    public final void showAddNetworkPopup(View view) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_layout, null);
        PopupWindow popupWindow = new PopupWindow(contentView, ViewUtils.getScreenWidth(getActivity()), ViewUtils.getScreenHeight(getActivity()) / 4);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_new_network_custom_dialog));
        popupShowing = true;
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupShowing = false;
            }
        });
        popupWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        TextView localAddNetwork = contentView.findViewById(R.id.local_add_new_network);
        localAddNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showAddNetworkDialog();
            }
        });

        TextView qrCodeScanAddNetwork = contentView.findViewById(R.id.scan_qr_code_add_network);

        qrCodeScanAddNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShowing = false;
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 1 is the code `onActivityResult` checks before reading the scanned
                // text.
                getActivity().startActivityForResult(intent, 1);
                popupWindow.dismiss();
            }
        });
        TextView cancelTextView = contentView.findViewById(R.id.cancel);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShowing = false;
                popupWindow.dismiss();
            }
        });
        if (ViewUtils.hasNavigationBar(getActivity())) {
            int navigationBarHeight = ViewUtils.getNavigationBarHeight(getActivity());
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, navigationBarHeight);
        } else {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }

    }

    /**
     * Shows a dialog that asks for a new network name and, if the name passes validation, creates
     * that network.
     */
    public final void showAddNetworkDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.custom_change_network_dialog);
        // The dialog is shown before these calls so that its window exists. Clearing these flags
        // lets the `EditText` get focus and bring up the soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final EditText networkName = (EditText) window.findViewById(R.id.new_network_name);
        networkName.setHint(R.string.new_home_name);
        networkName.setFocusable(true);
        networkName.setFocusableInTouchMode(true);
        // The 100 ms delay gives the dialog window time to attach before focus is requested and
        // the keyboard is toggled.
        AppContext.handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                networkName.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
        Button ok = (Button) window.findViewById(R.id.add_new_network_ok);
        Button cancel = (Button) window.findViewById(R.id.add_new_network_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, and the first failure shows a toast and keeps the dialog
                // open: the default name is reserved, the name can't be empty, it can't contain an
                // ASCII or full-width question mark, it is limited to 10 bytes, and it can't match
                // an existing mesh name.
                String showName = networkName.getText().toString().trim();
                if ("Fulife".equals(showName)) {
                    showToast(getString(R.string.cant_create_network));
                    return;
                }

                if (TextUtils.isEmpty(showName)) {
                    showToast(getString(R.string.name_can_not_null));
                    return;
                }

                if (showName.contains("?") || showName.contains("？")) {
                    showToast(getString(R.string.cant_include));
                    return;
                }

                if (!showName.equals("Aligenie_iot")) {
                    // The limit counts bytes in the platform charset, UTF-8 on Android. "Kitchen"
                    // is 7 bytes and passes, while four CJK characters take 12 bytes and fail. The
                    // one name exempted above is 12 bytes long.
                    if (showName.getBytes().length > 10) {
                        showToast(getString(R.string.name_too_long));
                        return;
                    }
                }

                for (Mesh mesh : networks) {
                    if (showName.equals(mesh.name)) {
                        showToast(getString(R.string.network_is_exist));
                        return;
                    }
                }
                createNetwork(showName);
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds a `Mesh` from a show name. The table names are derived from the show name, and the
     * mesh name and password come from `MeshCredentials`. The mesh is registered in
     * `AppContext.meshes` under its mesh name, stored as a record, appended to the list and made
     * current.
     */
    public final void createNetwork(String showName) {
        Mesh mesh = new Mesh();
        mesh.gatewayData = new HashMap<>();
        mesh.groupTable = DeviceTableHelper.getInstance().groupTableName(showName);
        mesh.deviceTable = DeviceTableHelper.getInstance().deviceTableName(showName);
        mesh.name = MeshCredentials.getMeshName(showName);
        mesh.showName = showName;
        mesh.password = MeshCredentials.getMeshPassword(mesh.name);
        mesh.factoryPassword = "2846";
        mesh.factoryName = "Fulife";
        AppContext.meshes.put(mesh.name, mesh);
        // The row id returned by `insertRecord` is narrowed to `int`.
        mesh.id = (int) DeviceTableHelper.getInstance().insertRecord(showName, mesh.name, mesh.password, "");
        // No notify call follows here; `connectToNetwork` later calls `notifyDataSetChanged`,
        // which shows the new row.
        networks.add(mesh);
        switchNetwork(mesh);
    }

    /**
     * Encodes a JSON object with the network name, a fixed password, a version and a command into
     * a UTF-8 QR code 300 dp square. Returns null if anything throws. `handleScanResult` reads
     * back only `meshNetName`.
     */
    public Bitmap createQrBitmap(String name) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("meshNetName", name);
            jsonObject.put("meshNetPassword", "912846");
            jsonObject.put("meshNetVersion ", 1);
            jsonObject.put("meshNetCommand ", "shareNetwork");
            String content = jsonObject.toJSONString();
            int width = (int) ViewUtils.dpToPx(300.0);
            int height = (int) ViewUtils.dpToPx(300.0);
            Map<EncodeHintType, String> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            return QrCodeUtils.matrixToBitmap(new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Accepts only text that contains both the name key and the password key. It parses the text,
     * checks the name against the same 10-byte limit as the dialog, with no exemption here,
     * rejects duplicates and then creates the network.
     */
    public final void handleScanResult(String text) {
        Log.i("ChoseNetworkFragment", "text = " + text);
        if (!TextUtils.isEmpty(text) && text.contains("meshNetName") && text.contains("meshNetPassword")) {
            JSONObject jsonObject = JSON.parseObject(text);
            String meshNetName = jsonObject.getString("meshNetName");
            if (meshNetName.getBytes().length > 10) {
                Toast.makeText(getActivity(), "名称过长", Toast.LENGTH_SHORT).show();
                return;
            }
            // A shared code carries a mesh name, so it is compared with `Mesh.name`.
            for (Mesh mesh : networks) {
                if (meshNetName.equals(mesh.name)) {
                    showToast(getString(R.string.network_is_exist));
                    return;
                }
            }
            createNetwork(meshNetName);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.qr_code_isError), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The extra is read only on `RESULT_OK`, so a cancelled scan changes nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            handleScanResult(data.getStringExtra("res_text"));
        }
    }

    /**
     * Does nothing if `mesh` is already current. Otherwise it applies the mesh's settings, saves
     * it as the account, points both DAOs at its tables and clears old state. The alarms are read
     * from `getCurrentMesh()` after `applyMesh`, so they belong to the new mesh.
     */
    public final void switchNetwork(Mesh mesh) {
        if (mesh.name.equals(currentNetworkName)) {
            return;
        }
        AppContext.getLightSettings().applyMesh(mesh);
        AppPrefs.setMeshAccount(mesh.name);
        AppContext.deviceDao().setTableName(mesh.deviceTable);
        AppContext.groupDao().setTableName(mesh.groupTable);
        AppContext.getLightSettings().clearState();
        AppContext.getMeshStore().saveAccount(mesh.name, AppPrefs.getAccount());
        // Updated before any rebind, so the next bind marks the new row as current.
        currentNetworkName = mesh.name;
        AppContext.getLightSettings().setAlarms(JsonUtils.fromJson(AppContext.getLightSettings().getCurrentMesh().mAlarmStr));
        // An existing login is dropped and the loading dialog shown. Reconnection is posted 1000 ms later.
        if (TelinkLightService.Instance().isLogin()) {
            TelinkLightService.Instance().disconnect();
        }
        showDialog(getActivity());
        AppContext.handler.postDelayed(() -> connectNetworkLater(mesh), 1000);
    }

    private void connectNetworkLater(Mesh mesh) {
        connectToNetwork(mesh);
    }

    /**
     * Puts the light service in idle mode, if one exists, and logs in to `mesh`. It then rebinds
     * every row so the current marker moves, and hides the loading dialog that `switchNetwork`
     * showed.
     */
    public final void connectToNetwork(Mesh mesh) {
        if (TelinkLightService.Instance() != null) {
            TelinkLightService.Instance().idleMode(true);
        }
        AppContext.getLightSettings().login(mesh);
        adapter.notifyDataSetChanged();
        dismissDialog();
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
