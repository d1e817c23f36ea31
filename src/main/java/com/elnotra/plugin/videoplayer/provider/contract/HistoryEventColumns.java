/*
 * Describes the history_events table to the data provider through one shared settings object. It
 * holds the table and directory names, list and single-row MIME types, and the _id key. Its
 * projection map holds eleven named columns plus _id.
 */
package com.elnotra.plugin.videoplayer.provider.contract;

import android.provider.BaseColumns;

import com.elnotra.plugin.videoplayer.provider.DataProviderSettings;

import java.util.LinkedHashMap;

public class HistoryEventColumns {
	
	public static final String DIR_NAME = "historyevent";
	/**
	 * The dir type names a set of rows and the item type a single row, following Android's
	 * vnd.android.cursor MIME convention.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.nga.historyevents";
	public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.nga.historyevent";
	
	public static class HistoryEventItem extends DataProviderSettings implements BaseColumns {
		
		public static final String TAGS = "tags";
		public static final String IS_WARNING = "is_warning";
		public static final String SHORT_DATE_TXT = "short_date_txt";
		public static final String LONG_DATE_TXT = "long_date_txt";
		public static final String TIME_TXT = "time_txt";
		public static final String HISTORY_TXT = "history_txt";
		public static final String HIDE_UNTIL_TS = "hide_until_ts";
		public static final String MEDIA_URL = "media_url";
		public static final String THUMB_URL = "thumb_url";
		public static final String DEVICE_ID = "device_id";
		public static final String SITE_ID = "site_id";
		
		
		public HistoryEventItem() {
			tableName = "history_events";
			directoryName = DIR_NAME;
			// The key is the single _id column from BaseColumns, so a row is addressed by one id
			// value.
			idColumnNames = new String[] {_ID};
			contentType = CONTENT_TYPE;
			contentTypeItem = CONTENT_TYPE_ITEM;
			// A LinkedHashMap keeps insertion order, so the columns come out with _id first, then
			// in the order written below. Each name maps to itself, so no column is renamed or
			// aliased.
			projectionMap = new LinkedHashMap<String, String>();
			projectionMap.put(_ID, _ID);
			projectionMap.put(TAGS, TAGS);
			projectionMap.put(IS_WARNING, IS_WARNING);
			projectionMap.put(SHORT_DATE_TXT, SHORT_DATE_TXT);
			projectionMap.put(LONG_DATE_TXT, LONG_DATE_TXT);
			projectionMap.put(TIME_TXT, TIME_TXT);
			projectionMap.put(HISTORY_TXT, HISTORY_TXT);
			projectionMap.put(HIDE_UNTIL_TS, HIDE_UNTIL_TS);
			projectionMap.put(MEDIA_URL, MEDIA_URL);
			projectionMap.put(THUMB_URL, THUMB_URL);
			projectionMap.put(DEVICE_ID, DEVICE_ID);
			projectionMap.put(SITE_ID, SITE_ID);
		}
	}
	
	/**
	 * Built once when the class loads and shared by every caller.
	 */
	public static final DataProviderSettings DATA_SETTINGS = new HistoryEventItem();
}
