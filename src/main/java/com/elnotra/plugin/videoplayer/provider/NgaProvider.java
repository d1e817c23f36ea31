/*
 * Exposes the app's SQLite tables as a ContentProvider. Startup registers the four table settings
 * with DataProviderManager under one authority and creates the shared DatabaseHelper; each data
 * call then resolves its Uri to a DataProvider, delegates to it, and after a write notifies the
 * content resolver on that Uri. Both fields are static, so the helper and authority are shared by
 * all callers in the process.
 */
package com.elnotra.plugin.videoplayer.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.elnotra.plugin.videoplayer.provider.contract.DeviceColumns;
import com.elnotra.plugin.videoplayer.provider.contract.HistoryEventColumns;
import com.elnotra.plugin.videoplayer.provider.contract.SiteColumns;
import com.elnotra.plugin.videoplayer.provider.contract.TimelineIntervalColumns;

import java.io.File;

public class NgaProvider extends ContentProvider
{

    private static DatabaseHelper dbHelper;

    private static String authority;

	@Override
	public boolean onCreate()
	{
        return create(getContext());
	}

	/**
	 * Can run without a provider instance; each call registers the four settings again under new
	 * codes and replaces the static helper.
	 */
	public static boolean create(Context context)
	{
		DataProviderManager.registerProvider(getAuthority(context), DeviceColumns.DATA_SETTINGS);
        DataProviderManager.registerProvider(getAuthority(context), HistoryEventColumns.DATA_SETTINGS);
        DataProviderManager.registerProvider(getAuthority(context), TimelineIntervalColumns.DATA_SETTINGS);
        DataProviderManager.registerProvider(getAuthority(context), SiteColumns.DATA_SETTINGS);

        dbHelper = new DatabaseHelper(context);
		return true;
	}

    public static void createIfNoDatabaseFolder(Context context) {
        // The parent of the cache directory is treated as the app's data directory, and create
        // runs only when no entry named "databases" is found there.
        File filesDir = context.getCacheDir();
        File directory = new File(filesDir.getParent());
        boolean foundDir = false;
        if (directory.exists()) {
            String[] directories = directory.list();
            for (int i = 0; i < directories.length && !foundDir; i++) {
                foundDir = directories[i].equals("databases");
            }
        }
        if (!foundDir) {
            create(context);
        }
    }

	public static String getAuthority(Context context)
	{
		if (authority == null)
		{
            // Cached after the first call, so later calls ignore their context argument.
            authority = context.getPackageName() + ".provider.nga";
		}
		return authority;
	}

    @Override
    public String getType(Uri uri) {
        return DataProviderManager.getDataProvider(uri, dbHelper, getContext()).getType(uri);
    }


	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
        return DataProviderManager.getDataProvider(uri, dbHelper, getContext()).query(uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
        Uri result = DataProviderManager.getDataProvider(uri, dbHelper, getContext()).insert(uri, values);
        // DataProvider.insert throws when the row is not added, so this notification is reached
        // only after a successful insert.
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values)
    {
        int numInserted = DataProviderManager.getDataProvider(uri, dbHelper, getContext()).bulkInsert(uri, values);
        // Bulk insert, delete and update notify observers only when at least one row changed.
        if (numInserted > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return numInserted;
    }

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
        int rowsRemoved = DataProviderManager.getDataProvider(uri, dbHelper, getContext()).delete(uri, selection, selectionArgs);
        if (rowsRemoved > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsRemoved;
    }

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
        int rowsUpdated = DataProviderManager.getDataProvider(uri, dbHelper, getContext()).update(uri, values, selection, selectionArgs);
        if (rowsUpdated > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }
}
