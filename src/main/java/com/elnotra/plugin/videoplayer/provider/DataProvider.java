/*
 * Runs the SQL work for one table on behalf of the content provider: each call takes the table
 * name, content type and projection map from its settings and works on the database of the shared
 * open helper. The Uri passed in is used only for error messages, cursor notification and building
 * the returned row Uri, never to choose the table or row.
 */
package com.elnotra.plugin.videoplayer.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class DataProvider
{
    private DataProviderSettings settings;
    private SQLiteOpenHelper databaseHelper;
    private Context context;

    public DataProvider(DataProviderSettings settings, SQLiteOpenHelper databaseHelper, Context context) {
        this.settings = settings;
        this.databaseHelper = databaseHelper;
        this.context = context;
    }

    public int bulkInsert(Uri uri, ContentValues[] values)
    {
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        // All rows share one transaction; if any insert throws, endTransaction runs without
        // setTransactionSuccessful and the whole batch is rolled back.
        sqlDB.beginTransaction();
        try
        {
            for (ContentValues element : values)
            {
                long rowId = sqlDB.insertOrThrow(settings.getTableName(), null, element);
                if (rowId <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            sqlDB.setTransactionSuccessful();
            // Reports the array length instead of a counted total, which holds because every
            // failure throws before this line; an empty array returns 0.
            return values.length;
        }
        finally
        {
            sqlDB.endTransaction();
        }
    }

    public int delete(Uri uri, String where, String[] whereArgs)
    {
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        return sqlDB.delete(settings.getTableName(), where, whereArgs);
    }

    public String getType(Uri uri)
    {
        return settings.getContentType();
    }

    public Uri insert(Uri uri, ContentValues values)
    {
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        // Copies the values so the caller's object is left unchanged; a null argument becomes an
        // empty row.
        final ContentValues insertValues = values == null ? new ContentValues() : new ContentValues(values);
        final long rowId = sqlDB.insert(settings.getTableName(), null, insertValues);
        if (rowId != -1) {
            Uri directoryUri = Uri.parse(uri.toString());
            return directoryUri.equals(uri) ? Uri.withAppendedPath(directoryUri, String.valueOf(rowId)) : directoryUri;
        }
        throw new RuntimeException("Failed to insert row into " + uri);
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {


        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables(settings.getTableName());

        // Requested column names are translated through the map from the settings.
        qb.setProjectionMap(settings.getProjectionMap());

        Cursor c = qb.query(db, projection, selection, selectionArgs, null,
                            null, sortOrder);
        // Ties the cursor to this Uri, so the notifyChange calls made by the provider after writes
        // tell observers to reload.
        c.setNotificationUri(context.getContentResolver(), uri);

        return c;
    }

    public int update(Uri uri, ContentValues values, String where, String[] whereArgs)
    {
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        // Returns the number of rows changed; where and whereArgs go straight to SQLite, so a null
        // where updates every row of the table.
        return sqlDB.update(settings.getTableName(), values, where, whereArgs);
    }
}
