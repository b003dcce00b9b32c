/*
 * Keeps one row per network in the SQLite table mesh_record, and the last-used network of each
 * account in mesh_account. Every method goes through db(), which creates both tables when absent,
 * so no call has to come first. loadMeshes turns rows into Mesh objects keyed by name. saveAlarms
 * and removeMesh find rows by that name too. selectedMesh lives only in memory.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braralor.meshlamp.model.Mesh;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stored networks (one record each) and the network each account last used.
 */
public class MeshStore {
    /**
     * The autoincrement _id gives loadMeshes its order. Time, gateway, extra and mesh_id are
     * written by addRecord, but loadMeshes never reads them back.
     */
    public static final String CREATE_TABLE = "create table if not exists mesh_record (_id integer primary key autoincrement, "
            + "name varchar, password varchar, factory_name varchar, factory_password varchar, time varchar, "
            + "device_table varchar, group_table varchar, alarms text, gateway text, scene_table varchar, extra text, mesh_id varchar);";
    /**
     * Account is the primary key, so saveAccount's replace leaves at most one row per account.
     */
    private static final String CREATE_ACCOUNT = "create table if not exists mesh_account (account varchar primary key, mesh_name varchar, mesh_type varchar);";

    public String selectedMesh;

    /**
     * Running both create statements on every call lets any method work first, including after
     * removeAll, which empties the tables but keeps them.
     */
    private SQLiteDatabase db() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_ACCOUNT);
        return db;
    }

    /**
     * Returns the new row id, or -1 if the insert fails. Name is not unique here, so adding "Home"
     * twice stores two rows.
     */
    public long addRecord(String name, String password, String factoryName, String factoryPassword, String time,
                          String deviceTable, String groupTable, String alarms, String gateway, String sceneTable,
                          String extra, String meshId) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("password", password);
        values.put("factory_name", factoryName);
        values.put("factory_password", factoryPassword);
        values.put("time", time);
        values.put("device_table", deviceTable);
        values.put("group_table", groupTable);
        values.put("alarms", alarms);
        values.put("gateway", gateway);
        values.put("scene_table", sceneTable);
        values.put("extra", extra);
        values.put("mesh_id", meshId);
        return db().insert("mesh_record", null, values);
    }

    /**
     * Only sets the field; nothing is written to the database.
     */
    public void selectMesh(String name) {
        selectedMesh = name;
    }

    /** Every stored network, keyed by its name, in the order they were added. */
    public Map<String, Mesh> loadMeshes() {
        Map<String, Mesh> map = new LinkedHashMap<>();
        // Sorting by _id keeps insertion order in the LinkedHashMap. With two "Home" rows, the
        // later one's Mesh replaces the earlier value, while the key keeps its first position.
        Cursor c = db().query("mesh_record", null, null, null, null, null, "_id");
        while (c.moveToNext()) {
            Mesh mesh = new Mesh();
            mesh.id = c.getInt(c.getColumnIndex("_id"));
            mesh.name = c.getString(c.getColumnIndex("name"));
            mesh.showName = mesh.name;
            mesh.password = c.getString(c.getColumnIndex("password"));
            mesh.factoryName = c.getString(c.getColumnIndex("factory_name"));
            mesh.factoryPassword = c.getString(c.getColumnIndex("factory_password"));
            mesh.deviceTable = c.getString(c.getColumnIndex("device_table"));
            mesh.groupTable = c.getString(c.getColumnIndex("group_table"));
            mesh.sceneTable = c.getString(c.getColumnIndex("scene_table"));
            mesh.mAlarmStr = c.getString(c.getColumnIndex("alarms"));
            // Starts empty on each load; the gateway column is not read.
            mesh.gatewayData = new HashMap<>();
            map.put(mesh.name, mesh);
        }
        c.close();
        return map;
    }

    public void saveAlarms(Mesh mesh) {
        ContentValues values = new ContentValues();
        values.put("alarms", mesh.mAlarmStr);
        // Updates every row with this name. If no row matches, nothing happens and nothing is
        // reported.
        db().update("mesh_record", values, "name=?", new String[]{mesh.name});
    }

    /**
     * Returns how many rows were deleted, 0 when no network has that name.
     */
    public int removeMesh(String name) {
        return db().delete("mesh_record", "name=?", new String[]{name});
    }

    public void removeAll() {
        db().delete("mesh_record", null, null);
        db().delete("mesh_account", null, null);
    }

    /** Remembers the network the account uses; it is found again under that name. */
    public void saveAccount(String meshName, String account) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("mesh_name", meshName);
        // The mesh name is stored in mesh_type as well.
        values.put("mesh_type", meshName);
        // Saving a second time for the same account replaces its earlier row instead of failing on
        // the key.
        db().insertWithOnConflict("mesh_account", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public AccountRecord loadAccount(String account) {
        Cursor c = db().query("mesh_account", null, "account=?", new String[]{account}, null, null, null);
        AccountRecord record = null;
        // The key allows at most one match. The result stays null for an account that was never
        // saved.
        if (c.moveToNext()) {
            record = new AccountRecord();
            record.account = c.getString(c.getColumnIndex("account"));
            record.meshName = c.getString(c.getColumnIndex("mesh_name"));
            record.meshType = c.getString(c.getColumnIndex("mesh_type"));
        }
        c.close();
        return record;
    }
}
