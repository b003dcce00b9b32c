/*
 * Reads and writes device rows of a per-network table whose name comes from setTableName, so it
 * must be set before any other call. The address and type are stored as text. Alarms and the
 * day/night rhythm are stored as JSON strings and parsed back on load. Every update matches the
 * row by its id column through one helper.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;

/**
 * The current network's device table (made by DeviceTableHelper.createTables); a device's row is
 * found by its mesh address in the id column.
 */
public class DeviceDao {
    public String tableName;

    /**
     * A null or empty name is ignored, and the table set before stays in use.
     */
    public void setTableName(String tableName) {
        if (!TextUtils.isEmpty(tableName)) {
            this.tableName = tableName;
        }
    }

    private SQLiteDatabase db() {
        return DatabaseManager.getInstance().getDatabase();
    }

    public SparseArray<DeviceInfo> getAllDevices() {
        SparseArray<DeviceInfo> devices = new SparseArray<>();
        // Rows are read in _id order, but the result is keyed by mesh address, so a later row with
        // the same id replaces an earlier one.
        Cursor c = db().query(tableName, null, null, null, null, null, "_id");
        while (c.moveToNext()) {
            DeviceInfo device = new DeviceInfo();
            device.meshAddress = Integer.parseInt(c.getString(c.getColumnIndex("id")));
            device.name = c.getString(c.getColumnIndex("name"));
            String type = c.getString(c.getColumnIndex("type"));
            // A row with a null or empty type gets device type 0. A non-numeric id or type throws
            // NumberFormatException from Integer.parseInt.
            device.deviceType = TextUtils.isEmpty(type) ? 0 : Integer.parseInt(type);
            device.version = c.getString(c.getColumnIndex("firmware"));
            device.controlParam = c.getString(c.getColumnIndex("changevalue"));
            device.brightness = c.getInt(c.getColumnIndex("brightness"));
            device.alarms = JsonUtils.fromJson(c.getString(c.getColumnIndex("alarmtext")));
            String dayNight = c.getString(c.getColumnIndex("dayandnight"));
            if (!TextUtils.isEmpty(dayNight)) {
                // Stays null when the column is empty, so readers must check dayNightBean before
                // use.
                device.dayNightBean = JSON.parseObject(dayNight, DayNightBean.class);
            }
            devices.put(device.meshAddress, device);
        }
        c.close();
        return devices;
    }

    public boolean nameExists(String name) {
        Cursor c = db().query(tableName, new String[]{"id"}, "name=?", new String[]{name}, null, null, null);
        // True as soon as one row carries exactly this name; nothing further is read.
        boolean exists = c.moveToNext();
        c.close();
        return exists;
    }

    /** Stores a new device's row: its address, name and type. */
    public long insertDevice(DeviceInfo device) {
        ContentValues values = new ContentValues();
        // Address and type are written as decimal text, for example 32769 becomes "32769". The
        // other columns stay empty until their own update methods run.
        values.put("id", Integer.toString(device.meshAddress));
        values.put("name", device.name);
        values.put("type", Integer.toString(device.deviceType));
        return db().insert(tableName, null, values);
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has that address; the save and
     * delete methods map this to 1 or -1.
     */
    private int update(String column, String value, String meshAddress) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return db().update(tableName, values, "id=?", new String[]{meshAddress});
    }

    public int updateName(String name, String meshAddress) {
        return update("name", name, meshAddress);
    }

    public int updateControlParam(String controlParam, String meshAddress) {
        return update("changevalue", controlParam, meshAddress);
    }

    /** Stores a device's alarms; -1 when no row has that address. */
    public int saveAlarms(String alarmJson, String meshAddress) {
        return update("alarmtext", alarmJson, meshAddress) > 0 ? 1 : -1;
    }

    /** Stores a device's day/night rhythm; -1 when no row has that address. */
    public int saveDayNight(String meshAddress, String dayNightJson) {
        return update("dayandnight", dayNightJson, meshAddress) > 0 ? 1 : -1;
    }

    /** -1 when no row has that address. */
    public int deleteDevice(String meshAddress) {
        return db().delete(tableName, "id=?", new String[]{meshAddress}) > 0 ? 1 : -1;
    }
}
