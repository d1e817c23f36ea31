/*
 * Maps content Uris to table settings through static shared state. registerProvider gives each
 * settings object a new integer code and registers its directory path and its path-with-id form
 * under that code; getDataProvider matches a Uri back to its code and wraps those settings in a
 * new DataProvider.
 */
package com.elnotra.plugin.videoplayer.provider;

import android.content.Context;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.HashMap;

public class DataProviderManager
{
    static int counter = 0;

    static HashMap<Integer, DataProviderSettings> uriMap = new HashMap<Integer, DataProviderSettings>();

    static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public static DataProvider getDataProvider(Uri uri, SQLiteOpenHelper databaseHelper, Context context) {
        // An unmatched Uri yields NO_MATCH, which has no map entry, so the provider gets null
        // settings.
        DataProviderSettings dps = uriMap.get(sUriMatcher.match(uri));
        return new DataProvider(dps, databaseHelper, context);
    }

    public static void registerProvider(String authority, DataProviderSettings settings) {
        counter++;
        sUriMatcher.addURI(authority, settings.getDirectoryName(), counter);
        sUriMatcher.addURI(authority, settings.getDirectoryName() + "/#", counter);
        uriMap.put(counter, settings);
    }
}
