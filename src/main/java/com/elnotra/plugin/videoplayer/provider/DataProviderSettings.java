/*
 * Holds the per-table values the provider layer reads: table and directory names, id columns, MIME
 * types and a projection map. The fields are protected and never set here, so subclasses or code
 * in the same package must fill them.
 */
package com.elnotra.plugin.videoplayer.provider;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;

public class DataProviderSettings
{

    protected String tableName;

    protected String directoryName;

    protected String[] idColumnNames;

    protected String contentType;

    protected String contentTypeItem;

    protected HashMap<String, String> projectionMap;

    public static Uri getContentUri(Context context, String path) {
        return Uri.parse("content://" +
                         NgaProvider.getAuthority(context) +
                         "/" +
                         path);
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentTypeItem() {
        return contentTypeItem;
    }

    public String getDirectoryName() {
        return directoryName;
    }

    public String[] getIdColumnNames() {
        return idColumnNames;
    }

    public HashMap<String, String> getProjectionMap() {
        return projectionMap;
    }

    public String getTableName() {
        return tableName;
    }
}
