/*
 * Describes the sites table to the data provider through one shared settings object. It exposes
 * the _id, timezone_offset and locale columns with list and single-row MIME types.
 */
package com.elnotra.plugin.videoplayer.provider.contract;

import android.provider.BaseColumns;

import com.elnotra.plugin.videoplayer.provider.DataProviderSettings;

import java.util.LinkedHashMap;

public class SiteColumns {
	public static final String DIR_NAME = "site";
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.nga.sites";
	public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.nga.site";
	
	public static class SiteColumnsItem extends DataProviderSettings implements BaseColumns {
		
		public static final String TIMEZONE_OFFSET = "timezone_offset";
		public static final String LOCALE = "locale";
		
		public SiteColumnsItem() {
			tableName = "sites";
			directoryName = DIR_NAME;
			idColumnNames = new String[] {_ID};
			contentType = CONTENT_TYPE;
			contentTypeItem = CONTENT_TYPE_ITEM;
			// Each column maps to itself, kept in insertion order: _id, timezone_offset, locale.
			projectionMap = new LinkedHashMap<String, String>();
			projectionMap.put(_ID, _ID);
			projectionMap.put(TIMEZONE_OFFSET, TIMEZONE_OFFSET);
			projectionMap.put(LOCALE, LOCALE);
		}
	}
	
	/**
	 * Created once at class load, and every user shares this instance.
	 */
	public static final DataProviderSettings DATA_SETTINGS = new SiteColumnsItem();
}
