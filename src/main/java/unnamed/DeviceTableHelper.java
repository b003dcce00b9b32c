/*
 * Names, creates and drops three SQLite tables per device, one each for devices, groups and
 * scenes, and adds matching records to the mesh store. Each table name is a letter (D, G or S)
 * followed by the encoded bytes of the current account and then of the MAC string, so the tables
 * are separate per account and device. The insert methods add a store record that carries these
 * table names and then create the tables. dropTables removes them, and if that throws, it retries
 * with names that lack the account part.
 */
package unnamed;

import android.text.TextUtils;

public class DeviceTableHelper {

    /**
     * Built on the first getInstance call. The second null check inside the class lock stops two
     * threads that both saw null from each creating one.
     */
    public static DeviceTableHelper instance;

    public static DeviceTableHelper getInstance() {
        if (instance == null) {
            synchronized (DeviceTableHelper.class) {
                if (instance == null) {
                    instance = new DeviceTableHelper();
                }
            }
        }
        return instance;
    }



    /**
     * Adds a store record with fixed name values, the current time in milliseconds, and table
     * names built from a fixed string instead of a MAC, then creates those tables. It returns
     * addRecord's result.
     */
    public long insertTimestampRecord() {
        // The record's time is the wall-clock time in milliseconds.
        long i = AppContext.getMeshStore().addRecord("Fulife", "2846",
                "Fulife", "2846", Long.toString(
                        System.currentTimeMillis()),
                deviceTableName("Fulife"), groupTableName("Fulife"),
                "", "",
                sceneTableName("Fulife"), "","");
        createTables("Fulife");
        return i;
    }

    /**
     * Works like the timestamp record, but uses the caller's name, pre and id, and builds the
     * table names from mac.
     */
    public long insertRecord(String mac, String name, String pre, String id) {
        long i = AppContext.getMeshStore().addRecord(name, pre,
                "Fulife", "2846", Long.toString(
                        System.currentTimeMillis()),
                deviceTableName(mac), groupTableName(mac),
                "", "",
                sceneTableName(mac), "",id);
        createTables(mac);
        return i;
    }

    public final void createTables(String mac) {

        // "if not exists" makes each statement do nothing when the table is already there, so
        // calling createTables twice for one MAC keeps the existing rows.
        String sql1 = "create table if not exists " + deviceTableName(mac)
                + " (_id integer primary key autoincrement, "
                + "dayandnight text, name varchar, id varchar, NetId varchar, Net_pid varchar, type varchar, macaddress integer, changevalue varchar, grouptext text, alarmtext text, scenetext text, red integer, firmware varchar, green integer, blue integer, warm integer, cold integer, brightness integer "
                + ");";
        String sql2 = "create table if not exists " + groupTableName(mac)
                + " (_id integer primary key autoincrement, "
                + "GAlarmScene text,"
                + "GScene text,"
                + "GAlarm text,"
                + "GroupIcon text,"
                + "GName varchar,"
                + "GNetId varchar,"
                + "GId varchar,"
                + "GDevice text"
                + ");";

        String sql3 = "create table if not exists " + sceneTableName(mac)
                + " (_id integer primary key autoincrement, "
                + "SSub_id text,"
                + "Sname varchar,"
                + "Sid text," + "Scehasbeenset integer,"
                + "Sred integer,"
                + "Sceneluminance integer,"
                + "Sgreen integer,"
                + "Swarm integer,"
                + "Scool integer,"
                + "Sisopen integer,"
                + "Sblue integer"
                + ");";


        DatabaseManager.getInstance().getWritableDatabase().execSQL(sql1);
        DatabaseManager.getInstance().getWritableDatabase().execSQL(sql2);
        DatabaseManager.getInstance().getWritableDatabase().execSQL(sql3);
    }

    public void dropTables(String mac) {
        // A plain drop throws when a table is missing, which moves control to the fallback. Any
        // drops done before the failure stay done.
        try {
            String sql1 = "drop  table " + deviceTableName(mac);
            String sql2 = "drop  table  " + groupTableName(mac);
            String sql3 = "drop  table  " + sceneTableName(mac);

            DatabaseManager.getInstance().getWritableDatabase().execSQL(sql1);
            DatabaseManager.getInstance().getWritableDatabase().execSQL(sql2);
            DatabaseManager.getInstance().getWritableDatabase().execSQL(sql3);
        } catch (Exception e) {
            // fall back to table names built without the account prefix
            String sql1 = "drop  table D" + encodeSuffix(mac);
            String sql2 = "drop  table  G" + encodeSuffix(mac);
            String sql3 = "drop  table  S" + encodeSuffix(mac);

            DatabaseManager.getInstance().getWritableDatabase().execSQL(sql1);
            DatabaseManager.getInstance().getWritableDatabase().execSQL(sql2);
            DatabaseManager.getInstance().getWritableDatabase().execSQL(sql3);
        }
    }




    /**
     * The account and the mac each pass through encodeSuffix and follow "D". With no account, the
     * name is "D" plus the encoded mac only.
     */
    public String deviceTableName(String mac) {
        return "D" + encodeSuffix(AppPrefs.getAccount())
                + encodeSuffix(mac);
    }

    public String groupTableName(String mac) {
        return "G" + encodeSuffix(AppPrefs.getAccount())
                + encodeSuffix(mac);
    }

    public String sceneTableName(String mac) {
        return "S" + encodeSuffix(AppPrefs.getAccount())
                + encodeSuffix(mac);
    }

    /**
     * Encodes the string's bytes for use in a table name.
     */
    public final String encodeSuffix(String origin) {
        // Null or empty input gives "", so it adds nothing to a table name.
        if (TextUtils.isEmpty(origin)) {
            return "";
        }

        // getBytes uses the platform default charset.
        return HexEncoder.encode(origin.getBytes());
    }
}
