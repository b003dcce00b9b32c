/*
 * Static getters and setters over three private preference files: "user" holds the account, the
 * update flag and the newest local version value, "mesh" holds the mesh account, and "MeshLamp"
 * holds general keys and the colour-lump values. The first AppPrefs that is constructed stores its
 * Context in appContext, and later ones leave it unchanged. Every static method reads through
 * appContext, so an instance must be created before any call.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preference access.
 */
public class AppPrefs {

    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    /**
     * Only the first context is kept. Later contexts are ignored, even if they differ.
     */
    public AppPrefs(Context context) {
        if (appContext == null) {
            appContext = context;
        }
    }

    public static String getAccount() {
        String str = "";
        str = appContext.getSharedPreferences("user", Context.MODE_PRIVATE).getString("account", str);

        return str;
    }

    /**
     * Falls back to a fixed default name when no mesh account has been stored.
     */
    public static String getMeshAccount() {
        String str = "Lumenet";
        str = appContext.getSharedPreferences("mesh", Context.MODE_PRIVATE).getString("account", str);
        return str;
    }

    public static void setNeedUpdate(boolean str) {
        SharedPreferences sp = appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        // apply writes in the background, so the call returns before the value reaches disk, while
        // reads in this process see the new value at once.
        sp.edit().putBoolean("need_update", str).apply();
    }

    public static boolean needUpdate() {
        boolean str = false;
        str = appContext.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("need_update", str);
        return str;
    }

    public static void putString(String key, String value) {
        SharedPreferences sp = appContext.getSharedPreferences("MeshLamp", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * Pairs with putString on the MeshLamp file. Each lump getter and setter uses one fixed key
     * here and returns an empty string when that key is unset.
     */
    public static String readString(String key, String defaultValue) {
        return appContext.getSharedPreferences("MeshLamp", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static String getLumpOneW() {
        return readString("color_lump_one_w", "");
    }

    public static void setLumpOneW(String value) {
        putString("color_lump_one_w", value);
    }

    public static String getLumpOneC() {
        return readString("color_lump_one_c", "");
    }

    public static void setLumpOneC(String value) {
        putString("color_lump_one_c", value);
    }

    public static String getLumpTwo() {
        return readString("color_lump_two", "");
    }

    public static void setLumpTwo(String value) {
        putString("color_lump_two", value);
    }

    public static String getLumpThree() {
        return readString("color_lump_three", "");
    }

    public static void setLumpThree(String value) {
        putString("color_lump_three", value);
    }

    public static String getLumpFourW() {
        return readString("color_lump_four_w", "");
    }

    public static void setLumpFourW(String value) {
        putString("color_lump_four_w", value);
    }

    public static String getLumpFourC() {
        return readString("color_lump_four_c", "");
    }

    public static void setLumpFourC(String value) {
        putString("color_lump_four_c", value);
    }

    public static String getLumpFive() {
        return readString("color_lump_five", "");
    }

    public static void setLumpFive(String value) {
        putString("color_lump_five", value);
    }

    public static void setAccount(String str) {
        SharedPreferences sp = appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        sp.edit().putString("account", str).apply();
    }

    public static void setMeshAccount(String str) {
        SharedPreferences sp = appContext.getSharedPreferences("mesh", Context.MODE_PRIVATE);
        sp.edit().putString("account", str).apply();
    }

    public static String getLocalNewestVersion() {
        String str = "";
        str = appContext.getSharedPreferences("user", Context.MODE_PRIVATE).getString("local_newest_version", str);
        return str;
    }

    public static void setLocalNewestVersion(String str) {
        SharedPreferences sp = appContext.getSharedPreferences("user", Context.MODE_PRIVATE);
        sp.edit().putString("local_newest_version", str).apply();
    }


    /**
     * Unlike the other readers, it takes the file name as an argument and defaults to true when
     * the key is missing.
     */
    public static Boolean readBoolean(String name, String key) {
        return appContext.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, true);
    }


}
