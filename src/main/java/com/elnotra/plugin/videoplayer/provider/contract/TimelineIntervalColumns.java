/*
 * Describes the timeline_intervals table to the data provider through one shared settings object.
 * It holds the table and directory names, list and single-row MIME types, and the _id key. Its
 * projection has seven columns.
 */
package com.elnotra.plugin.videoplayer.provider.contract;

import android.provider.BaseColumns;

import com.elnotra.plugin.videoplayer.provider.DataProviderSettings;

import java.util.LinkedHashMap;

public class TimelineIntervalColumns {
	public static final String DIR_NAME = "timelineinterval";
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.nga.timlineintervals";
	public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.nga.timelineinterval";
	
	public static class TimelineIntervalItem extends DataProviderSettings implements BaseColumns {
		
		public static final String START_TS = "start_ts";
		public static final String END_TS = "end_ts";
		public static final String PENDING = "pending";
		/**
		 * DEVICE_ID and SITE_ID use the same column names as the matching constants in the history
		 * events contract.
		 */
		public static final String DEVICE_ID = "device_id";
		public static final String CREATION_TS = "creation_ts";	
		public static final String SITE_ID = "site_id";
		
		public TimelineIntervalItem() {
			tableName = "timeline_intervals";
			directoryName = DIR_NAME;
			idColumnNames = new String[] {_ID};
			contentType = CONTENT_TYPE;
			contentTypeItem = CONTENT_TYPE_ITEM;
			// Insertion order is kept, so the columns come out as _id, start_ts, end_ts, pending,
			// device_id, creation_ts, site_id, each mapped to itself.
			projectionMap = new LinkedHashMap<String, String>();
			projectionMap.put(_ID, _ID);
			projectionMap.put(START_TS, START_TS);
			projectionMap.put(END_TS, END_TS);
			projectionMap.put(PENDING, PENDING);
			projectionMap.put(DEVICE_ID, DEVICE_ID);
			projectionMap.put(CREATION_TS, CREATION_TS);
			projectionMap.put(SITE_ID, SITE_ID);
		}
	}
	
	public static final DataProviderSettings DATA_SETTINGS = new TimelineIntervalItem();
}
