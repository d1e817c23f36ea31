/*
 * Stores devices in the provider's device table, keeping only the device id, which is written as
 * the row's _id and read back from column 0.
 */
package com.elnotra.plugin.videoplayer.dataaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elnotra.plugin.videoplayer.model.Device;
import com.elnotra.plugin.videoplayer.provider.NgaProvider;
import com.elnotra.plugin.videoplayer.provider.contract.DeviceColumns;

import java.text.ParseException;

public class DeviceDataAccess extends DataAccess<Device> {

    private static final int COLUMN_DEVICE_ID = 0;

    /**
     * The projection is null, so reads return all columns, and COLUMN_DEVICE_ID assumes _id comes
     * first.
     */
    public DeviceDataAccess(Context context) {
        super(context,
                DeviceColumns.DeviceColumnsItem.getContentUri(
                        context, "device"),
                null,
                NgaProvider.getAuthority(context));
    }

    @Override
    public ContentValues getValues(Device item) {
        ContentValues valuesItem = new ContentValues();
        valuesItem.put("_id", item.getDeviceId());
        return valuesItem;
    }

    @Override
    protected Device readItem(Cursor cursor) throws ParseException {
        return new Device(cursor.getString(COLUMN_DEVICE_ID));
    }
}
