/*
 * Creates and versions the SQLite file behind the provider: four tables, where history events and
 * timeline intervals point to devices and sites through foreign keys with cascading deletes. Any
 * version change, up or down, drops all four tables and creates them again empty, so stored rows
 * do not survive it. Foreign keys are turned on each time a writable connection opens.
 */
package com.elnotra.plugin.videoplayer.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{

    // If you change the database schema, you must increment the database version.
    private static final int DB_VERSION = 10;

    public static final String DATABASE_NAME = "ngadatabase.db";

    public static final String TABLE_DEVICES = "devices";

    public static final String TABLE_HISTORY_EVENTS = "history_events";

    public static final String TABLE_TIMELINE_INTERVALS = "timeline_intervals";

    public static final String TABLE_SITES = "sites";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    private void deleteTables(SQLiteDatabase db) {
        // Drops the two referencing tables first, then devices and sites.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY_EVENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIMELINE_INTERVALS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SITES);
    }

    @Override
	public void onCreate(SQLiteDatabase db)
	{
        // Device ids are text keys, matching the text device_id columns that refer to them.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DEVICES + " (" +
                   "_id text primary key )");
        // A history event is keyed by _id together with device_id and site_id, so the same _id can
        // appear for different devices or sites.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_HISTORY_EVENTS + " (" +
                   "_id integer, " +
                   "tags text, " +
                   "is_warning integer, " +
                   "short_date_txt text, " +
                   "long_date_txt text, " +
                   "time_txt text, " +
                   "history_txt text, " +
                   "hide_until_ts integer, " +
                   "media_url text, " +
                   "thumb_url text, " +
                   "device_id text, " +
                   "site_id text, " +
                   "PRIMARY KEY (_id,device_id,site_id) " +
                   "FOREIGN KEY (device_id) REFERENCES " + TABLE_DEVICES + "(_id) ON DELETE CASCADE, " +
                   "FOREIGN KEY (site_id) REFERENCES " + TABLE_SITES + "(_id) ON DELETE CASCADE)");
        // Interval ids are generated by SQLite; the device and site links are declared the same
        // way as for history events.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TIMELINE_INTERVALS + " (" +
                   "_id integer primary key autoincrement, " +
                   "start_ts integer, " +
                   "end_ts integer, " +
                   "pending integer, " +
        		   "device_id text, " +
                   "creation_ts integer, " +
                   "site_id text, " +
                   "FOREIGN KEY (device_id) REFERENCES " + TABLE_DEVICES + "(_id) ON DELETE CASCADE, " +
                   "FOREIGN KEY (site_id) REFERENCES " + TABLE_SITES + "(_id) ON DELETE CASCADE)");
        // Sites is created after the tables that refer to it; SQLite does not require a referenced
        // table to exist when a foreign key is declared.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SITES + " (" +
                   "_id text primary key, " +
                   "timezone_offset integer, " +
                   "locale text)");
	}

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        deleteTables(db);
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // The foreign_keys setting is per connection and off by default in SQLite, so without this
        // the ON DELETE CASCADE clauses have no effect; read-only connections skip it.
        if (!db.isReadOnly()){
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
        deleteTables(db);
        onCreate(db);
	}

}
