package unnamed;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ContentActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The app as LauncherActivity leaves it, for the tests of its screens. */
final class AppTestSetup {

    /** Drops the database and preferences an earlier test left in the statics. */
    static Application fresh() {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        AppPrefs.appContext = app;
        return app;
    }

    /** The started app, no screens open, its default network seeded as on a first run, current, its tables empty. */
    static MeshLampApplication app() {
        MeshLampApplication app = (MeshLampApplication) fresh();
        app.doInit();
        AppContext.application = app;
        AppContext.activities.clear();
        DatabaseManager.init(AppContext.buildDatabase(app));
        LocalDataResetter.getInstance().reset();
        AppContext.meshes = AppContext.getMeshStore().loadMeshes();
        Mesh mesh = AppContext.meshes.get("Fulife");
        AppContext.getLightSettings().applyMesh(mesh);
        AppContext.deviceDao().setTableName(mesh.deviceTable);
        AppContext.groupDao().setTableName(mesh.groupTable);
        return app;
    }

    /** As app(), logged in to the network, with no devices loaded. */
    static TelinkLightService start() {
        app();
        AppContext.devices = new SparseArray<>();
        TelinkLightService.Instance().autoConnect(new AutoConnectConfig().setMeshName("Fulife").setMeshPassword("2846"));
        return TelinkLightService.Instance();
    }

    private static SQLiteDatabase db() {
        return DatabaseManager.getInstance().getDatabase();
    }

    /** Stores a device row; name and dayNight may be null. */
    static void insertDevice(int address, String name, int type, String dayNight) {
        ContentValues values = new ContentValues();
        values.put("id", Integer.toString(address));
        values.put("name", name);
        values.put("type", Integer.toString(type));
        values.put("dayandnight", dayNight);
        db().insert(AppContext.deviceDao().tableName, null, values);
    }

    /** A column of the device's row, null when it has no row. */
    static String column(int address, String column) {
        Cursor c = db().query(AppContext.deviceDao().tableName, new String[]{column},
                "id=?", new String[]{Integer.toString(address)}, null, null, null);
        String value = c.moveToNext() ? c.getString(0) : null;
        c.close();
        return value;
    }

    /** A device in AppContext.devices; stored in the device table too when stored is true. */
    static DeviceInfo addDevice(int address, int type, boolean stored) {
        DeviceInfo device = new DeviceInfo();
        device.meshAddress = address;
        device.deviceType = type;
        AppContext.devices.put(address, device);
        if (stored) {
            insertDevice(address, null, type, null);
        }
        return device;
    }

    static Intent open(int address) {
        return new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("mCurrMeshAddress", address);
    }

    private AppTestSetup() {
    }
}
