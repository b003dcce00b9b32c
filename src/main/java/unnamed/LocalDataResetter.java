/*
 * Drops the device, group and scene tables named by each stored network record, then deletes every
 * network and account record through MeshStore, and finally calls insertTimestampRecord.
 */
package unnamed;

import com.braralor.meshlamp.model.Mesh;

/**
 * Wipes the stored networks with their tables, then seeds the default network.
 */
public class LocalDataResetter {
    private static final LocalDataResetter instance = new LocalDataResetter();

    public static LocalDataResetter getInstance() {
        return instance;
    }

    public void reset() {
        for (Mesh mesh : AppContext.getMeshStore().loadMeshes().values()) {
            for (String table : new String[]{mesh.deviceTable, mesh.groupTable, mesh.sceneTable}) {
                // With "if exists", a table name that was never created is skipped instead of
                // throwing.
                DatabaseManager.getInstance().getDatabase().execSQL("drop table if exists " + table);
            }
        }
        // Runs only after the loop, because the table names are read from these records.
        AppContext.getMeshStore().removeAll();
        DeviceTableHelper.getInstance().insertTimestampRecord();
    }
}
