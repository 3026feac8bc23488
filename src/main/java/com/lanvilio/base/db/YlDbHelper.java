package com.lanvilio.base.db;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvilio.base.db.base.BasePO;
import com.lanvilio.base.db.base.DataBasePO;
import com.lanvilio.base.util.YLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's SQLite database. The application calls init once with the schema version and the
 * database description; afterwards getInstance serves every caller, from any thread.
 * A table is created the first time an object of its class is stored or looked up. A new schema
 * version drops all tables; they are then created again in their new form.
 * Callers pass their values as selection arguments, never inside the SQL text.
 */
public class YlDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "YlDbHelper";

    private static volatile YlDbHelper sInstance;

    private final Set<String> mCreatedTables = new HashSet<>();

    private YlDbHelper(Application application, int version, DataBasePO dataBase) {
        super(application, dataBase.getName(), null, version);
    }

    /**
     * A second call keeps the first helper.
     */
    public static synchronized void init(Application application, int version, DataBasePO dataBase) {
        if (sInstance == null) {
            sInstance = new YlDbHelper(application, version, dataBase);
        }
    }

    public static YlDbHelper getInstance() {
        YlDbHelper helper = sInstance;
        if (helper == null) {
            throw new IllegalStateException("YlDbHelper.init has not been called");
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created on first use.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        YLog.i(TAG, "onUpgrade " + oldVersion + " -> " + newVersion + ": dropping all tables");
        dropAllTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        YLog.i(TAG, "onDowngrade " + oldVersion + " -> " + newVersion + ": dropping all tables");
        dropAllTables(db);
    }

    private void dropAllTables(SQLiteDatabase db) {
        List<String> tables = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (!name.startsWith("sqlite_") && !"android_metadata".equals(name)) {
                    tables.add(name);
                }
            }
        } finally {
            cursor.close();
        }
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        synchronized (mCreatedTables) {
            mCreatedTables.clear();
        }
    }

    private SQLiteDatabase writableFor(BasePO po) {
        SQLiteDatabase db = getWritableDatabase();
        synchronized (mCreatedTables) {
            if (!mCreatedTables.contains(po.getTableName())) {
                db.execSQL(po.createTableSql());
                mCreatedTables.add(po.getTableName());
            }
        }
        return db;
    }

    /**
     * Adds po as a new row. Returns the row id, or -1 on failure.
     */
    public long insert(BasePO po) {
        try {
            return writableFor(po).insert(po.getTableName(), null, po.toContentValues());
        } catch (RuntimeException e) {
            YLog.e(TAG, "insert into " + po.getTableName() + " failed", e);
            return -1;
        }
    }

    /**
     * Deletes the rows of po's table matching whereClause (with ? for each of whereArgs). Returns
     * the number of rows deleted.
     */
    public int delete(BasePO po, String whereClause, String[] whereArgs) {
        try {
            return writableFor(po).delete(po.getTableName(), whereClause, whereArgs);
        } catch (RuntimeException e) {
            YLog.e(TAG, "delete from " + po.getTableName() + " failed", e);
            return 0;
        }
    }

    /**
     * The rows of po's table matching selection (with ? for each of selectionArgs), each as a new
     * object of po's class, in row order. Empty when nothing matches or the query fails.
     */
    public List<BasePO> query(BasePO po, String selection, String[] selectionArgs) {
        List<BasePO> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = writableFor(po).query(po.getTableName(), null, selection, selectionArgs,
                    null, null, "_id");
            while (cursor.moveToNext()) {
                result.add(po.fromCursor(cursor));
            }
        } catch (RuntimeException e) {
            YLog.e(TAG, "query " + po.getTableName() + " failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
