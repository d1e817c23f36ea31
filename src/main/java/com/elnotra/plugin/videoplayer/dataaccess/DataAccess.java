/*
 * Generic base for reading and writing one content-provider table through the ContentResolver,
 * with subclasses supplying the row mapping. Each instance fixes a table Uri, an optional column
 * projection and a provider authority at construction. Writes turn items into ContentValues via
 * the subclass's getValues, and reads turn cursor rows back into items via readItem. In getAll and
 * loadList, rows that readItem cannot parse are logged and skipped, so those methods return
 * partial lists rather than failing.
 */
package com.elnotra.plugin.videoplayer.dataaccess;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.elnotra.plugin.videoplayer.network.TimelineSession;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public abstract class DataAccess<T> {

    private static final String TAG = "DataAccess";

    private final String authority;

    private Context context;
    private Uri uri;
    private final String[] projection;

    public DataAccess(@NonNull Context context, Uri uri, String[] projection, String authority) {
        this.context = context;
        this.uri = uri;
        this.projection = projection;
        this.authority = authority;
    }

    /**
     * Queues one insert on the batch; an item whose getValues yields null or empty values is
     * dropped instead of queued, so the batch never gets an insert with no columns.
     */
    private void addItem(T item, BatchOperation operation) {

        ContentProviderOperation.Builder builder =
                ContentProviderOperation.newInsert(getUri());
        ContentValues values = getValues(item);
        if (values != null && values.size() > 0) {
            builder.withValues(values);
            operation.add(builder.build());
        }
    }

    /**
     * Unlike insert(List), every item is sent even when getValues returns null or empty values;
     * the result is the row count the provider reports, and an empty list sends an empty array.
     */
    public int bulkInsert(List<T> items) {
        List<ContentValues> valuesList = new ArrayList<>();
        ContentResolver cr = getContext().getContentResolver();
        for (T item : items) {
            valuesList.add(getValues(item));
        }

        ContentValues[] contentValuesArray = new ContentValues[valuesList.size()];
        valuesList.toArray(contentValuesArray);
        return cr.bulkInsert(getUri(), contentValuesArray);
    }

    /**
     * A null selection targets every row at the table Uri; the provider's deleted-row count is
     * returned.
     */
    public int deleteAll() {
        return context.getContentResolver().delete(uri, null, null);
    }

    public List<T> getAll() {
        List<T> result = new ArrayList<>();

        // A null selection reads the whole table. The subclasses here pass a null projection,
        // which returns all columns, so readItem's fixed column indexes depend on the table's
        // column order.
        Cursor c = context.getContentResolver().query(uri, projection, null, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                try {
                    result.add(readItem(c));
                } catch (ParseException e) {
                    if(TimelineSession.doLog) Log.e(TAG, ".loadList # Could not read item: " + e);
                }
            }
            c.close();
        }
        return result;
    }

    public String getAuthority() {
        return authority;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Counts matching rows by asking the provider for a single count(*) column and reading it at
     * index 0; the result is 0 when the cursor is null, closed or empty.
     */
    public int getCount(String where, String[] args) {
        ContentResolver cr = getContext().getContentResolver();
        Cursor c = cr.query(getUri(),
                new String[]{"count(*) AS _count"},
                where,
                args,
                null);

        int result = 0;
        if (c != null && !c.isClosed()) {
            if (c.moveToNext()) {
                result = c.getInt(0);
                c.close();
            }
        }
        return result;
    }

    protected String[] getProjection() {
        return projection;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Maps an item to the column values used by insert, bulkInsert and the batch insert.
     */
    public abstract ContentValues getValues(T item);

    /**
     * Maps the cursor's current row to an item; a ParseException makes the list readers skip that
     * row.
     */
    protected abstract T readItem(Cursor cursor) throws ParseException;

    public Uri insert(T item) {
        return getContext().getContentResolver().insert(getUri(), getValues(item));
    }

    /**
     * Collects every item's insert into one BatchOperation tied to this authority and runs it once
     * at the end; addItem leaves out items with empty values.
     */
    public void insert(List<T> items) {
        BatchOperation batchOperation =
                new BatchOperation(getContext(), getContext().getContentResolver(), getAuthority());
        for (T item : items) {
            addItem(item, batchOperation);
        }
        batchOperation.execute();
    }

    // SELECT
    public List<T> loadList(Uri uri, String[] projection, String where, String[] args, String sort) {
        // Uses the given uri and projection instead of the instance ones, so any table can be
        // queried. Parse failures are logged unconditionally here, whereas getAll logs only when
        // TimelineSession.doLog is set.
        List<T> result = new ArrayList<>();

        Cursor c = context.getContentResolver().query(uri, projection, where, args, sort);

        if (c != null && !c.isClosed()) {
            while (c.moveToNext()) {
                try {
                    result.add(readItem(c));
                } catch (ParseException e) {
                    Log.e(TAG, ".loadList # Could not read item: " + e);
                }
            }
            c.close();
        }
        return result;
    }

    /**
     * Queries this instance's table and projection with no sort order.
     */
    public List<T> loadList(String selection, String[] selectionArgs) {
        return loadList(uri, projection, selection, selectionArgs, null);
    }

}
