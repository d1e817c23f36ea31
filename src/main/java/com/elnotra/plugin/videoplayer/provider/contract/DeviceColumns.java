/*
 * Describes the devices table to the data provider through one shared settings object. It holds
 * the table name, directory name, list and single-row MIME types, and the single _id key. Its
 * projection map has one entry, mapping _id to itself.
 */
package com.elnotra.plugin.videoplayer.provider.contract;

import android.provider.BaseColumns;

import com.elnotra.plugin.videoplayer.provider.DataProviderSettings;

import java.util.LinkedHashMap;

public class DeviceColumns {
	
	public static final String DIR_NAME = "device";
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.nga.devices";
	public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.nga.device";
	
	public static class DeviceColumnsItem extends DataProviderSettings implements BaseColumns {
		public DeviceColumnsItem() {
			tableName = "devices";
			directoryName = DIR_NAME;
			idColumnNames = new String[] {_ID};
			contentType = CONTENT_TYPE;
			contentTypeItem = CONTENT_TYPE_ITEM;
			projectionMap = new LinkedHashMap<String, String>();
			// Only _id is mapped, so no other device column is named here.
			projectionMap.put(_ID, _ID);
		}
	}
	
	public static final DataProviderSettings DATA_SETTINGS = new DeviceColumnsItem();

}
