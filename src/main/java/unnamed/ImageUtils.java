/*
 * Loads bitmaps from the app's assets: one named icon from the groups folder, or all icons in
 * chooseIcon as a list. Both methods catch IOException, print it and return what was loaded, so
 * callers must handle null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageUtils {

    /**
     * 頭像路徑
     */
    private static String userIconPath = Environment
            .getExternalStorageDirectory().toString()
            + "/neu/userIcon";
    /**
     * 群組的圖標的路徑
     */
    private static String groupsPath = Environment
            .getExternalStorageDirectory().toString()
            + "/meshlamp/groups";

    /**
     * 房間的圖標的路徑
     */
    private static String roomPath = Environment
            .getExternalStorageDirectory().toString()
            + "/meshlamp/room";

    /**
     * 全局設備的圖標的路徑
     */
    private static String allDevicesPath = Environment
            .getExternalStorageDirectory().toString()
            + "/meshlamp/alldevices";
    /**
     * 從assets中加載群的特定圖標的時候使用
     */
    public static Bitmap loadGroupIcon(Context context, String iconName) {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
             is = context.getAssets().open("groups/" + iconName);
            // decodeStream yields null for data it cannot decode, so a null return means a missing
            // file or an unreadable image.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 加載所有的圖片
     */
    public static List<Bitmap> loadChooseIcons() {
        List<Bitmap> mAssetsIcons = null;
        try {

            // Only the count of listed entries is used; an empty or unlistable folder leaves the
            // result null.
            String[] files = AppContext.context.getAssets().list("chooseIcon");
            if (files != null && files.length > 0) {
                mAssetsIcons = new ArrayList<Bitmap>();
                for (int i = 0; i < files.length; i++) {
                    // Files are opened by index, so with 3 entries the loop reads 0.png, 1.png and
                    // 2.png whatever the listed names are; a missing index throws and returns the
                    // icons read so far.
                    InputStream is = AppContext.context.getAssets()
                            .open("chooseIcon/" + i + ".png");
                    mAssetsIcons.add(BitmapFactory.decodeStream(is));
                    is.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mAssetsIcons;

    }
}
