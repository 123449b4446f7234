/*
 * Stores log entries, each with email, time type, location, name, photo path and creation time, in
 * a local SQLite table, together with a flag for whether the server has taken them. addLog inserts
 * a row with that flag left at its default 0, and markSynced later sets it to 1 by row id. Both
 * open the writable database on each call.
 */
package com.belrorex.ebisx_android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LogsDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "ebisx_logs.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_LOGS = "offline_logs";

    public LogsDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Each row gets an increasing id, which addLog returns and markSynced takes; text columns
        // are stored as given with no format check.
        String query = "CREATE TABLE " + TABLE_LOGS + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "email TEXT," +
                "time_type TEXT," +
                "userlocation TEXT," +
                "name TEXT," +
                "photo_path TEXT," +
                "created_at TEXT," +
                "synced INTEGER DEFAULT 0" +
                ");";

        db.execSQL(query);
    }

    /** Keeps one log, not yet synced; answers its row id. */
    public long addLog(String email, String timeType, String userlocation, String name, String photoPath,
                       String createdAt) {
        ContentValues values = new ContentValues();
        values.put("email", email);
        values.put("time_type", timeType);
        values.put("userlocation", userlocation);
        values.put("name", name);
        values.put("photo_path", photoPath);
        values.put("created_at", createdAt);
        // SQLiteDatabase.insert answers -1 if the row cannot be written.
        return getWritableDatabase().insert(TABLE_LOGS, null, values);
    }

    /** Marks a log as taken by the server. */
    public void markSynced(long id) {
        ContentValues values = new ContentValues();
        values.put("synced", 1);
        // An id with no row updates nothing and raises no error.
        getWritableDatabase().update(TABLE_LOGS, values, "id = ?", new String[]{String.valueOf(id)});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DB_VERSION drops the table, including rows not yet synced, and builds it again
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGS);
        onCreate(db);
    }
}
