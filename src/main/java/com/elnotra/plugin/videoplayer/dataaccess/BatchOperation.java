package com.elnotra.plugin.videoplayer.dataaccess;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

/**
 * Collects provider operations for one authority and applies them together in one batch.
 */
public class BatchOperation {

    private static final String TAG = "BatchOperation";

    private final Context context;
    private final ContentResolver resolver;
    private final String authority;
    private final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

    public BatchOperation(Context context, ContentResolver resolver, String authority) {
        this.context = context;
        this.resolver = resolver;
        this.authority = authority;
    }

    public void add(ContentProviderOperation operation) {
        operations.add(operation);
    }

    /**
     * Applies the collected operations and clears the list. A failed batch is logged and gives an
     * empty result.
     */
    public ContentProviderResult[] execute() {
        if (operations.isEmpty()) {
            return new ContentProviderResult[0];
        }
        try {
            return resolver.applyBatch(authority, operations);
        } catch (RemoteException | OperationApplicationException e) {
            Log.e(TAG, "Could not apply batch to " + authority, e);
            return new ContentProviderResult[0];
        } finally {
            operations.clear();
        }
    }
}
