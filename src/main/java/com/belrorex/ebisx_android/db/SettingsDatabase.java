/*
 * Keeps company and printer names in one SQLite table opened through SQLiteOpenHelper. Each save
 * appends a row rather than updating one, and each read takes the chosen column from the row with
 * the highest id. So the latest save wins, and earlier rows stay until clearSettings deletes them
 * all.
 */
package com.belrorex.ebisx_android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local SQLite store for the company name and the receipt printer's name.
 */
public class SettingsDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "ebisx_settings.db";
    /**
     * Raising this runs onUpgrade, which drops the table and every saved setting with it.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE_SETTINGS = "settings";

    public SettingsDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_SETTINGS + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "company TEXT," +
                "printer TEXT" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);
        onCreate(db);
    }

    /**
     * Appends a new row; AUTOINCREMENT gives it an id above every earlier one, which makes it the
     * row read back. A null argument is stored as SQL NULL.
     */
    public void saveSetting(String company, String printer) {
        ContentValues values = new ContentValues();
        values.put("company", company);
        values.put("printer", printer);
        getWritableDatabase().insert(TABLE_SETTINGS, null, values);
    }

    /**
     * Deletes every row; reads afterwards find an empty table.
     */
    public void clearSettings() {
        getWritableDatabase().delete(TABLE_SETTINGS, null, null);
    }

    public String getCompany() {
        return read("company");
    }

    public String getPrinter() {
        return read("printer");
    }

    /**
     * Sorts by id descending and limits to one row, so only the newest save is read. On an empty
     * table it returns an empty string; a NULL column comes back as null. The try-with-resources
     * closes the cursor on every path.
     */
    private String read(String column) {
        try (Cursor c = getReadableDatabase().query(TABLE_SETTINGS, new String[]{column},
                null, null, null, null, "id DESC", "1")) {
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }
}
