package com.belrorex.ebisx_android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local SQLite store for log rows. Each new row starts with synced = 0.
 */
public class LogsDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "ebisx_logs.db";
    /**
     * Raising this runs onUpgrade on existing installs.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE_SETTINGS = "offline_logs";

    public LogsDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String query = "CREATE TABLE " + TABLE_SETTINGS + " (" +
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

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and rebuilds it, so every stored row, synced or not,
        // is lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);
        onCreate(db);
    }
}
