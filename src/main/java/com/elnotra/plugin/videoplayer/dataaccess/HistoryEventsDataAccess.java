/*
 * Persists history events in the provider's historyevent table, using the event timestamp as _id
 * and tagging each row with a device id and site id. Events arrive as JSON and become HistoryEvent
 * objects through parseJson. bulkInsert then stamps each event with the device and site before
 * writing, and readItem maps rows back by fixed column position. Most lookups and deletes match on
 * _id together with device_id and site_id; deleteOlderThan filters on _id alone.
 */
package com.elnotra.plugin.videoplayer.dataaccess;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elnotra.plugin.videoplayer.model.HistoryEvent;
import com.elnotra.plugin.videoplayer.network.TimelineSession;
import com.elnotra.plugin.videoplayer.provider.NgaProvider;
import com.elnotra.plugin.videoplayer.provider.contract.HistoryEventColumns;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryEventsDataAccess extends DataAccess<HistoryEvent> {

    /**
     * JSON keys read by parseJson, each paired with the cursor column index that readItem uses for
     * the same field.
     */
    public static final String KEY_TS = "ts";
    private static final int COLUMN_TS = 0;
    public static final String KEY_TAGS = "tags";
    private static final int COLUMN_TAGS = 1;
    public static final String KEY_IS_WARNING = "isWarning";
    private static final int COLUMN_IS_WARNING = 2;
    public static final String KEY_SHORT_DATE_TEXT = "shortDateTxt";
    private static final int COLUMN_SHORT_DATE_TXT = 3;
    public static final String KEY_LONG_DATE_TEXT = "longDateTxt";
    private static final int COLUMN_LONG_DATE_TXT = 4;
    public static final String KEY_TIME_TEXT = "timeTxt";
    private static final int COLUMN_TIME_TXT = 5;
    public static final String KEY_HISTORY_TEXT = "historyTxt";
    private static final int COLUMN_HISTORY_TXT = 6;
    public static final String KEY_HIDE_UNTIL_TS = "hideUntilTs";
    private static final int COLUMN_HIDE_UNTIL_TS = 7;
    public static final String KEY_MEDIA_URL = "mediaUrl";
    private static final int COLUMN_MEDIA_URL = 8;
    public static final String KEY_THUMB_URL = "thumbUrl";
    private static final int COLUMN_THUMB_URL = 9;
    /**
     * Device and site have no JSON key; parseJson leaves them unset, and they are filled in by
     * bulkInsert.
     */
    private static final int COLUMN_DEVICE_ID = 10;
    private static final int COLUMN_SITE_ID = 11;

    public HistoryEventsDataAccess(Context context) {
        super(context,
                HistoryEventColumns.HistoryEventItem.getContentUri(
                        context, "historyevent"),
                null,
                NgaProvider.getAuthority(context));
    }

    /**
     * Missing keys fall back to defaults: null for ts and the text fields, false for isWarning and
     * -1 for hideUntilTs. A key that is present with an unconvertible value makes its getter throw
     * JSONException, which propagates. Example: {"ts":1000,"isWarning":true} gives ts 1000,
     * isWarning true, hideUntilTs -1 and null for everything else.
     */
    public static HistoryEvent parseJson(JSONObject jsonObject) throws JSONException {
        HistoryEvent.Builder builder = new HistoryEvent.Builder()
                .ts(jsonObject.has(KEY_TS) ? jsonObject.getLong(KEY_TS) : null)
                .tags(jsonObject.has(KEY_TAGS) ? jsonObject.getString(KEY_TAGS) : null)
                .isWarning(jsonObject.has(KEY_IS_WARNING) ? jsonObject.getBoolean(KEY_IS_WARNING) : false)
                .shortDateText(
                        jsonObject.has(KEY_SHORT_DATE_TEXT)
                                ? jsonObject.getString(KEY_SHORT_DATE_TEXT)
                                : null)
                .longDateTxt(
                        jsonObject.has(KEY_LONG_DATE_TEXT)
                                ? jsonObject.getString(KEY_LONG_DATE_TEXT)
                                : null)
                .timeTxt(
                        jsonObject.has(KEY_TIME_TEXT)
                                ? jsonObject.getString(KEY_TIME_TEXT)
                                : null)
                .historyTxt(
                        jsonObject.has(KEY_HISTORY_TEXT)
                                ? jsonObject.getString(KEY_HISTORY_TEXT)
                                : null)
                .hideUntilTs(jsonObject.has(KEY_HIDE_UNTIL_TS) ? jsonObject.getLong(KEY_HIDE_UNTIL_TS) : -1L)
                .mediaUrl(
                        jsonObject.has(KEY_MEDIA_URL)
                                ? jsonObject.getString(KEY_MEDIA_URL)
                                : null)
                .thumbUrl(
                        jsonObject.has(KEY_THUMB_URL)
                                ? jsonObject.getString(KEY_THUMB_URL)
                                : null
                );

        return builder.build();
    }

    /**
     * Null or empty input returns 0 without touching the provider. Each event is changed in place
     * to carry the given device and site ids before conversion, so the caller's objects keep those
     * ids afterwards.
     */
    public int bulkInsert(List<HistoryEvent> historyEvents, String deviceId, String siteId) {
        if (historyEvents == null || historyEvents.isEmpty()) return 0;

        List<ContentValues> valuesList = new ArrayList<>();
        ContentResolver cr = getContext().getContentResolver();
        for (HistoryEvent historyEvent : historyEvents) {
            historyEvent.setDeviceId(deviceId);
            historyEvent.setSiteId(siteId);
            valuesList.add(getValues(historyEvent));
        }
        ContentValues[] contentValuesArray = new ContentValues[valuesList.size()];
        valuesList.toArray(contentValuesArray);
        return cr.bulkInsert(getUri(), contentValuesArray);
    }

    /**
     * Returns -1 for null or empty input, otherwise the provider's deleted-row count. Timestamps
     * are joined straight into the SQL text while device and site are bound arguments; for
     * example, events with ts 100 and 250 give _id IN(100,250) AND device_id=? AND site_id=?.
     */
    public int delete(List<HistoryEvent> historyEvents, String deviceId, String siteId) {
        if (historyEvents == null || historyEvents.isEmpty()) return -1;

        ContentResolver cr = getContext().getContentResolver();
        StringBuilder tsBuilder = new StringBuilder();
        for (int i = 0; i < historyEvents.size(); i++) {
            tsBuilder.append(historyEvents.get(i).getTs());
            if (i < historyEvents.size() -1){
                tsBuilder.append(",");
            }
        }
        StringBuilder builder = new StringBuilder()
                .append("_id")
                .append(" IN(")
                .append(tsBuilder)
                .append(")")
                .append(" AND ")
                .append("device_id")
                .append("=?")
                .append(" AND ")
                .append("site_id")
                .append("=?");
        return cr.delete(getUri(),
                builder.toString(),
                new String[]{deviceId, siteId});
    }

    /**
     * Inclusive form: rows at both range ends are deleted too.
     */
    public int deleteHistoryEvents(long fromTs, long untilTs, String deviceId, String siteId) {
        return deleteHistoryEvents(fromTs, untilTs, deviceId, siteId, true);
    }

    /**
     * A null deviceId returns -1 without deleting. The inclusive flag picks >= and <= or > and <.
     * For example, fromTs 100 and untilTs 200 delete _id 100 through 200 when inclusive, and 101
     * through 199 for whole-number ids when not.
     */
    public int deleteHistoryEvents(long fromTs, long untilTs, String deviceId, String siteId,
                                   boolean inclusive) {
        if (deviceId == null) return -1;
        ContentResolver cr = getContext().getContentResolver();
        String builder = "_id " +
                ">" + (inclusive ? "=" : "") +
                " ?" +
                " AND " +
                "_id" +
                "<" + (inclusive ? "=" : "") +
                " ?" +
                " AND " +
                "device_id" +
                "=" +
                " ?" +
                " AND " +
                "site_id" +
                "=?";
        return cr.delete(getUri(),
                builder,
                new String[]{Long.toString(fromTs), Long.toString(untilTs), deviceId, siteId});
    }

    /**
     * Filters on timestamp alone, across every device and site: all rows with _id up to and
     * including ts are deleted.
     */
    public int deleteOlderThan(long ts) {
        ContentResolver cr = getContext().getContentResolver();
        String builder = "_id" +
                "<= " +
                "?";
        return cr.delete(getUri(),
                builder,
                new String[]{Long.toString(ts)});
    }

    /**
     * Returns the first row matching timestamp, device and site. It returns null when nothing
     * matches, when there is no cursor or when the row cannot be parsed. The spaces around each ?
     * placeholder do not affect binding.
     */
    public HistoryEvent get(long ts, String deviceId, String siteId) {
        ContentResolver cr = getContext().getContentResolver();
        StringBuilder builder = new StringBuilder()
                .append("_id=")
                .append(" ? ")
                .append(" AND ")
                .append("device_id")
                .append("=")
                .append(" ? ")
                .append(" AND ")
                .append("site_id")
                .append("=")
                .append(" ? ");
        Cursor c = cr.query(getUri(),
                null,
                builder.toString(),
                new String[]{Long.toString(ts), deviceId, siteId},
                null);

        HistoryEvent historyEvent = null;
        if (c != null && !c.isClosed()) {
            if (c.moveToNext()) {
                try {
                    historyEvent = readItem(c);
                } catch (ParseException e) {
                    if (TimelineSession.doLog) {
                        e.printStackTrace();
                    }
                }
            }
            c.close();
        }
        return historyEvent;
    }

    /**
     * Returns every event for the device and site in provider order, skipping unparseable rows.
     * The list is empty when nothing matches or the query returns no cursor.
     */
    public List<HistoryEvent> getEvents(String deviceId, String siteId) {
        List<HistoryEvent> historyEvents = new ArrayList<>();

        ContentResolver cr = getContext().getContentResolver();
        StringBuilder builder = new StringBuilder()
                .append("device_id")
                .append("=")
                .append(" ? ")
                .append(" AND ")
                .append("site_id")
                .append("=")
                .append(" ? ");
        Cursor c = cr.query(getUri(),
                null,
                builder.toString(),
                new String[]{deviceId, siteId},
                null);

        if (c != null && !c.isClosed()) {
            while (c.moveToNext()) {
                try {
                    historyEvents.add(readItem(c));
                } catch (ParseException e) {
                    if (TimelineSession.doLog) {
                        e.printStackTrace();
                    }
                }
            }
            c.close();
        }
        return historyEvents;
    }

    @Override
    public ContentValues getValues(HistoryEvent item) {
        ContentValues valuesItem = new ContentValues();
        valuesItem.put("_id", item.getTs());
        valuesItem.put("tags", item.getTags());
        valuesItem.put("is_warning", item.isWarning());
        valuesItem.put("short_date_txt", item.getShortDateTxt());
        valuesItem.put("long_date_txt", item.getLongDateTxt());
        valuesItem.put("time_txt", item.getTimeTxt());
        valuesItem.put("history_txt", item.getHistoryTxt());
        valuesItem.put("hide_until_ts", item.getHideUntilTs());
        valuesItem.put("media_url", item.getMediaUrl());
        valuesItem.put("thumb_url", item.getThumbUrl());
        valuesItem.put("device_id", item.getDeviceId());
        valuesItem.put("site_id", item.getSiteId());
        return valuesItem;
    }

    @Override
    public HistoryEvent readItem(Cursor cursor) throws ParseException {
        return new HistoryEvent.Builder()
                .ts(cursor.getLong(COLUMN_TS))
                .tags(cursor.getString(COLUMN_TAGS))
                .isWarning(cursor.getInt(COLUMN_IS_WARNING) == 1)
                .shortDateText(cursor.getString(COLUMN_SHORT_DATE_TXT))
                .longDateTxt(cursor.getString(COLUMN_LONG_DATE_TXT))
                .timeTxt(cursor.getString(COLUMN_TIME_TXT))
                .historyTxt(cursor.getString(COLUMN_HISTORY_TXT))
                .hideUntilTs(cursor.getLong(COLUMN_HIDE_UNTIL_TS))
                .mediaUrl(cursor.getString(COLUMN_MEDIA_URL))
                .thumbUrl(cursor.getString(COLUMN_THUMB_URL))
                .deviceId(cursor.getString(COLUMN_DEVICE_ID))
                .siteId(cursor.getString(COLUMN_SITE_ID))
                .build();
    }
}
