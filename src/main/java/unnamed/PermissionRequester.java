/*
 * Checks a fixed set of runtime permissions and tells a `PermissionsListener` either that all are
 * granted or which ones are missing. The caller builds it with an activity and permission names,
 * then calls `setListenerAndRequest`; `requestMissingPermissions` calls the listener without a
 * null check, so the listener must be set first. Below Android M every permission counts as
 * granted. It can also ask for permissions directly or show a dialog that leads to the app's
 * system settings page.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.braralor.permissions.PermissionsListener;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester{

    public Activity activity;

    public String[] permissions;

    public PermissionsListener listener;

    /**
     * Scratch list created on first use and emptied after each report, so permissions from earlier
     * checks don't carry over.
     */
    public List<String> pendingPermissions;

    public PermissionRequester(Activity activity, String... permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    /**
     * Example: with three permissions of which only one is denied, the listener gets
     * `onPermissionsMissing` with a one-element array. With none denied it gets
     * `onPermissionsGranted`.
     */
    public void requestMissingPermissions() {
        if (isMarshmallowOrLater()) {
            if (pendingPermissions == null) {
                pendingPermissions = new ArrayList<>();
            }
            // Used only to fill `temp` in order, one slot per pending permission.
            int index = 0;
            for (String permission : permissions) {
                if (!isPermissionGranted(permission)) {
                    pendingPermissions.add(permission);
                }
            }
            if (pendingPermissions.size() > 0) {
                String[] temp = new String[pendingPermissions.size()];
                for (String permission : pendingPermissions) {
                    temp[index] = permission;
                    index++;
                }
                listener.onPermissionsMissing(temp);
                // Cleared only after the listener returns; permissions the listener adds to this
                // list are discarded.
                pendingPermissions.clear();
            } else {
                listener.onPermissionsGranted();
            }
        } else {
            listener.onPermissionsGranted();
        }
    }

    public void setListenerAndRequest(PermissionsListener listener) {
        this.listener = listener;
        requestMissingPermissions();
    }

    public boolean isPermissionGranted(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        ApplicationInfo appInfo = activity.getApplicationInfo();
        // Both branches compare the permission state with `PERMISSION_GRANTED`; the branch only
        // picks between the activity method and `ContextCompat`.
        return appInfo.targetSdkVersion >= Build.VERSION_CODES.M ? activity.checkSelfPermission(permission) ==
                PackageManager.PERMISSION_GRANTED : ContextCompat.checkSelfPermission(activity, permission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The dialog can't be cancelled, so the user must pick a button. The positive button opens
     * settings, and the negative one reports `onPermissionDenied`.
     */
    public void showRationaleDialog(String title, String positiveButton, String negativeButton, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        openSettings();
                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        listener.onPermissionDenied();
                    }
                })
                .setCancelable(false)
                .show();
    }

    public final boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public final void openSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        // The activity gets the result in `onActivityResult` with request code 101; nothing here
        // checks the permissions again afterwards.
        activity.startActivityForResult(intent, 101);
    }

    public void requestPermissionsNow(String... permission) {
        // The result goes to the activity's `onRequestPermissionsResult` with request code 100,
        // not to the listener.
        ActivityCompat.requestPermissions(activity, permission, 100);
    }
}
