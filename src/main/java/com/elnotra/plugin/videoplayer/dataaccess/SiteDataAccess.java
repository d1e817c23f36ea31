/*
 * Stores per-site settings, a timezone offset in milliseconds and a locale, in the provider's site
 * table, with the site id as _id. get looks a site up by _id, update rewrites its row, and
 * isLocaleChanged uses get to compare the stored locale with a new one.
 */
package com.elnotra.plugin.videoplayer.dataaccess;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.elnotra.plugin.videoplayer.model.Site;
import com.elnotra.plugin.videoplayer.network.TimelineSession;
import com.elnotra.plugin.videoplayer.provider.NgaProvider;
import com.elnotra.plugin.videoplayer.provider.contract.SiteColumns;

import java.text.ParseException;

public class SiteDataAccess extends DataAccess<Site> {

    private static final String TAG = SiteDataAccess.class.getName();

    private static final int COLUMN_ID = 0;
    private static final int COLUMN_TIMEZONE_OFFSET = 1;
    private static final int COLUMN_LOCALE = 2;

    public SiteDataAccess(Context context) {
        super(context,
                SiteColumns.SiteColumnsItem.getContentUri(
                        context, "site"),
                null,
                NgaProvider.getAuthority(context));
    }

    /**
     * Returns the first matching row, or null when there is none or it cannot be parsed; the
     * finally block closes the cursor even when readItem throws.
     */
    public Site get(String siteId) {
        ContentResolver cr = getContext().getContentResolver();
        Cursor c = cr.query(getUri(),
                null,
                BaseColumns._ID + "= ?",
                new String[]{siteId},
                null);

        Site result = null;
        if (c != null && !c.isClosed()) {
            try {
                if (c.moveToNext()) {
                    result = readItem(c);
                }
            } catch (ParseException e) {
                if(TimelineSession.doLog) Log.w(TAG, "Could not read site: " + e.toString(), e);
            } finally {
                c.close();
            }
        }
        return result;
    }

    @Override
    public ContentValues getValues(Site item) {
        ContentValues values = new ContentValues();
        values.put(BaseColumns._ID, item.getId());
        values.put("timezone_offset", item.getTimeZoneOffsetMs());
        values.put("locale", item.getLocale());
        return values;
    }

    /**
     * Reports a change only when both arguments are non-empty, the site is stored and its locale
     * differs. For example, stored "en" with new "de" gives true, while an unknown site gives
     * false. A stored null locale compared with any non-empty new locale counts as changed.
     */
    public boolean isLocaleChanged(String siteId, String newLocale) {
        if (TextUtils.isEmpty(siteId) || TextUtils.isEmpty(newLocale)) {
            //site id *must* be defined
            //new locale *must* be defined
            // => isLocaleChanged is *false*
            return false;
        }
        Site site = get(siteId);
        if (site == null) {
            //site exists *must*
            // => isLocaleChanged is *false*
            return false;
        }
        if (!newLocale.equals(site.getLocale())) {
            // locale is different
            return true;
        }
        return false;
    }

    @Override
    protected Site readItem(Cursor cursor) throws ParseException {
        return new Site.Builder(cursor.getString(COLUMN_ID))
                .timeZoneOffsetMs(cursor.getLong(COLUMN_TIMEZONE_OFFSET))
                .locale(cursor.getString(COLUMN_LOCALE))
                .build();
    }

    /**
     * Returns -1 for a null site or an empty id, otherwise the number of rows the provider reports
     * as updated, which is 0 when no row has that id.
     */
    public int update(Site site) {
        if(site == null || TextUtils.isEmpty(site.getId())) return -1;

        ContentResolver cr = getContext().getContentResolver();
        return cr.update(getUri(), getValues(site), "_id=?", new String[]{site.getId()});
    }
}
