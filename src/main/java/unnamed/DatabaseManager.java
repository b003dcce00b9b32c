/*
 * Keeps a single process-wide wrapper around one SQLiteOpenHelper. init must run before
 * getInstance, which returns null until then, and later init calls keep the first helper.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the app's one open database.
 */
public class DatabaseManager {
    private static DatabaseManager instance;
    private final SQLiteOpenHelper helper;

    private DatabaseManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public static synchronized void init(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager(helper);
        }
    }

    public static DatabaseManager getInstance() {
        return instance;
    }

    /**
     * Same as getWritableDatabase: both ask the helper, which opens the database on first use.
     */
    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }
}
