package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class PermissionChecker {
    /** 0 (PERMISSION_GRANTED) when granted, else -1. */
    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
