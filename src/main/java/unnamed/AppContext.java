package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.util.SparseArray;

import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.ui.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide state: the context, the main handler, the networks, the current network's devices and
 * groups, the open screens, and the stores behind them.
 */
public class AppContext {
    public static Context context;
    public static MeshLampApplication application;
    public static Handler handler;
    public static Map<String, Mesh> meshes;
    /** Devices of the current network, keyed by mesh address. */
    public static SparseArray<DeviceInfo> devices = new SparseArray<>();
    /** Groups of the current network, keyed by group address. */
    public static SparseArray<GroupInfo> groups = new SparseArray<>();
    public static Map<String, BaseActivity> activities = new HashMap<>();

    private static LightSettings lightSettings;
    private static MeshStore meshStore;
    private static final DeviceDao deviceDao = new DeviceDao();
    private static final GroupDao groupDao = new GroupDao();

    public static synchronized LightSettings getLightSettings() {
        if (lightSettings == null) {
            lightSettings = new LightSettings();
        }
        return lightSettings;
    }

    public static synchronized MeshStore getMeshStore() {
        if (meshStore == null) {
            meshStore = new MeshStore();
        }
        return meshStore;
    }

    public static DeviceDao deviceDao() {
        return deviceDao;
    }

    public static GroupDao groupDao() {
        return groupDao;
    }

    public static void addActivity(BaseActivity activity, String name) {
        activities.put(name, activity);
    }

    /**
     * Called from a screen's onDestroy: the entry goes only while the screen registered under the
     * name is the destroyed one, so an older screen of that name leaves a newer one in place.
     */
    public static void removeActivity(String name) {
        BaseActivity registered = activities.get(name);
        if (registered != null && registered.isDestroyed()) {
            activities.remove(name);
        }
    }

    /** The app's database: the mesh record table; each network's tables are made by DeviceTableHelper. */
    public static SQLiteOpenHelper buildDatabase(Context context) {
        return new SQLiteOpenHelper(context, "mesh_lamp.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(MeshStore.CREATE_TABLE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }
}
