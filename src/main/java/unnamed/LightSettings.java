package unnamed;

import android.util.SparseArray;

import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;

/**
 * The current network: its mesh, its network-wide alarms and the connect mode.
 */
public class LightSettings {
    public int connectMode;
    public Mesh currentMesh;
    public SparseArray<AlarmInfo> alarms = new SparseArray<>();

    public void setConnectMode(int connectMode) {
        this.connectMode = connectMode;
    }

    /** Makes the mesh the current network and remembers its name as the chosen one. */
    public void applyMesh(Mesh mesh) {
        currentMesh = mesh;
        AppPrefs.setMeshAccount(mesh.name);
    }

    /**
     * Starts auto-connect with the mesh's name and password and automatic reconnection enabled: at
     * start for the current network, and for a network switched to.
     */
    public void login(Mesh mesh) {
        AutoConnectConfig cfg = ParamsBase.create();
        cfg.setMeshName(mesh.name);
        cfg.setMeshPassword(mesh.password);
        cfg.setAutoConnectMode(7);
        cfg.setAutoReconnect(true);
        TelinkLightService.Instance().autoConnect(cfg);
    }

    public Mesh getCurrentMesh() {
        return currentMesh;
    }

    public int getCurrentMeshId() {
        return currentMesh == null ? -1 : currentMesh.id;
    }

    public void setAlarms(SparseArray<AlarmInfo> alarms) {
        this.alarms = alarms == null ? new SparseArray<>() : alarms;
    }

    public SparseArray<AlarmInfo> getAlarms() {
        return alarms;
    }

    /** Stores the network-wide alarms in the current network's record. */
    public void save() {
        if (currentMesh == null) return;
        currentMesh.mAlarmStr = JsonUtils.toJson(alarms).toString();
        AppContext.getMeshStore().saveAlarms(currentMesh);
    }

    /** Reloads the current network's devices and groups from its tables. */
    public void refresh() {
        AppContext.devices = AppContext.deviceDao().getAllDevices();
        AppContext.groups = AppContext.groupDao().getAllGroups();
    }

    /** Replaces the devices and groups of the network left behind with the selected tables' ones. */
    public void clearState() {
        refresh();
    }
}
