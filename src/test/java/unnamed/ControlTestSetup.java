package unnamed;

import android.content.ContentValues;
import android.content.Intent;
import android.util.SparseArray;

import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ContentActivity;

import org.robolectric.RuntimeEnvironment;

/** The app as LauncherActivity leaves it, logged in, for the device control tests. */
final class ControlTestSetup {
    static String deviceTable;

    static TelinkLightService start() {
        MeshLampApplication app = (MeshLampApplication) RuntimeEnvironment.getApplication();
        app.doInit();
        AppContext.application = app;
        DatabaseManager.init(AppContext.buildDatabase(app));
        DeviceTableHelper tables = DeviceTableHelper.getInstance();
        tables.createTables("Fulife");
        deviceTable = tables.deviceTableName("Fulife");
        DatabaseManager.getInstance().getDatabase().delete(deviceTable, null, null);
        AppContext.deviceDao().setTableName(deviceTable);
        Mesh mesh = new Mesh();
        mesh.id = 1;
        mesh.name = "Fulife";
        mesh.deviceTable = deviceTable;
        AppContext.getLightSettings().applyMesh(mesh);
        AppContext.devices = new SparseArray<>();
        TelinkLightService.Instance().autoConnect(new AutoConnectConfig().setMeshName("Fulife").setMeshPassword("2846"));
        return TelinkLightService.Instance();
    }

    /** A device in AppContext.devices; stored in the device table too when stored is true. */
    static DeviceInfo addDevice(int address, int type, boolean stored) {
        DeviceInfo device = new DeviceInfo();
        device.meshAddress = address;
        device.deviceType = type;
        AppContext.devices.put(address, device);
        if (stored) {
            ContentValues values = new ContentValues();
            values.put("id", Integer.toString(address));
            values.put("type", Integer.toString(type));
            DatabaseManager.getInstance().getDatabase().insert(deviceTable, null, values);
        }
        return device;
    }

    static Intent open(int address) {
        return new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("mCurrMeshAddress", address);
    }

    private ControlTestSetup() {
    }
}
