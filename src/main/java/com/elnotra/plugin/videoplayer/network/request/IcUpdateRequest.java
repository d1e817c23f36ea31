/*
 * Polls the session's updates endpoint and applies the changes it returns. parseData decodes the
 * JSON into Updates and records its timestamp. It then syncs history events cached by
 * UpdatesService from an earlier response, and after that walks through each update. A
 * "replaceobject" update is passed field by field, via reflection on fields annotated with
 * @Synchronizer, to the Syncable registered for each key. A "merge" update settles the matching
 * entries in TimelineSession's shared pending-operations map and removes them. A failure in one
 * update is logged and reported to analytics, and the loop goes on.
 */
package com.elnotra.plugin.videoplayer.network.request;

import android.content.Context;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.elnotra.plugin.videoplayer.analytics.AnalyticsHelper;
import com.elnotra.plugin.videoplayer.network.Conditions;
import com.elnotra.plugin.videoplayer.network.NetworkEngine;
import com.elnotra.plugin.videoplayer.network.OperationStatusListener;
import com.elnotra.plugin.videoplayer.network.Request;
import com.elnotra.plugin.videoplayer.network.TimelineSession;
import com.elnotra.plugin.videoplayer.network.UpdatesService;
import com.elnotra.plugin.videoplayer.network.criteria.HistoryEventsPendingOperation;
import com.elnotra.plugin.videoplayer.network.criteria.PendingOperation;
import com.elnotra.plugin.videoplayer.network.model.Data;
import com.elnotra.plugin.videoplayer.network.model.Operation;
import com.elnotra.plugin.videoplayer.network.model.Operations;
import com.elnotra.plugin.videoplayer.network.model.Update;
import com.elnotra.plugin.videoplayer.network.model.Updates;
import com.elnotra.plugin.videoplayer.network.model.history.HistoryEvents;
import com.elnotra.plugin.videoplayer.network.sync.Syncable;
import com.elnotra.plugin.videoplayer.network.sync.Synchronizer;
import com.elnotra.plugin.videoplayer.network.sync.SynchronizerManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IcUpdateRequest extends Request implements OperationStatusListener {
    private static final String TAG = IcUpdateRequest.class.getName();
    private static final String PARAM_LINGER = "linger";
    private static final String PARAM_SINCE = "since";
    private static final String PARAM_INCLUDE = "include";

    private static final long LINGER_TIMEOUT = 30000L;

    protected IcUpdateRequest(Builder builder) {
        super(builder);
    }

    public static Map<String, String> generateParams(long since) {
        Map<String, String> params = new ArrayMap<>();
        // With since 0 or less the map is empty, so that request carries no linger, since or
        // include parameter.
        if (since > 0) {
            params.put(PARAM_LINGER, Long.toString(LINGER_TIMEOUT));
            params.put(PARAM_SINCE, Long.toString(since));
            params.put(PARAM_INCLUDE, "historyEvents,operations,client.camera");
        }
        return params;
    }

    /**
     * The three listener callbacks are empty here, so settling an operation in a merge only
     * removes its pending entry.
     */
    @Override
    public void onOperationSuccess(PendingOperation.TYPE type, Operation operation) {

    }

    @Override
    public void onOperationFailed(PendingOperation.TYPE type, Operation operation) {

    }

    @Override
    public void onOperationPending(Operation operation) {

    }

    @Override
    public Object parseData(String data) throws Exception {
        boolean doLog = TimelineSession.doLog;
        long startTime = System.currentTimeMillis();
        Updates updates = null;
        Gson gson = new Gson();
        updates = gson.fromJson(data, Updates.class);
        // The timestamp is stored before any update is applied, so it is recorded even if a later
        // step throws.
        UpdatesService.setLastUpdateTs(updates.getTs());
        // History events cached from the previous response are synced before any update in this
        // response is handled.
        syncPreviousResponseCachedHistoryEvents();
        List<Update> list = updates.getUpdateList();
        for (int i = 0; i < list.size(); i++) {
            // Checked before each update and outside the try, so anything it throws is not caught
            // by the catch below and ends parsing.
            Conditions.checkIfCurrentThreadIsInterrupted();
            try {
                Update update = list.get(i);
                Data data2 = update.getData();
                if (data2 != null) {
                    // Updates with null data, or with a type other than "replaceobject" or
                    // "merge", are skipped.
                    if ("replaceobject".equals(update.getType())) {
                        handleReplace(data2);
                    } else if ("merge".equals(update.getType())) {
                        handleMerge(data2);
                    }
                }
            } catch (Exception ex) {
                if (TimelineSession.doLog) {
                    Log.w(TAG, "Could not parse update model: " + ex, ex);
                }
                AnalyticsHelper.sendIntent(NetworkEngine.getInstance().getContext(), AnalyticsHelper.newThrowableIntent(ex, false));
            }
        }
        if (doLog) {
            Log.d(TAG, "UpdateRequest, end data parsing after(ms): " + (System.currentTimeMillis() - startTime));
        }

        // Returns the raw JSON string, not the parsed Updates object.
        return data;
    }

    /**
     * Looks up by operation id first. Bounded history queries are keyed by end timestamp, so when
     * the direct lookup fails the fallback scans the values for a pending operation with the same
     * id.
     */
    private PendingOperation getPendingOp(Operation operation) {
        PendingOperation pendingOp = TimelineSession.getInstance().getPendingOps().get(operation.getId());
        if (pendingOp == null) {
            // Fall back to matching by operation id, as entries may be keyed by end timestamp
            Map<String, PendingOperation> pendingOpsCopy = new HashMap<>(TimelineSession.getInstance().getPendingOps());
            for (Map.Entry<String, PendingOperation> e : pendingOpsCopy.entrySet()) {
                if (operation.getId().equals(e.getValue().getOperation().getId())) {
                    pendingOp = e.getValue();
                    break;
                }
            }
        }
        return pendingOp;
    }

    private void handleReplace(Data data) throws IllegalAccessException {
        sync(data);
    }

    /**
     * Only a "failed" or "success" status settles an entry. Any other status leaves it in the map
     * for a later update, and operations with no pending entry are ignored.
     */
    private void handleMerge(Data data) {
        Operations operations = data.getOperations();
        if (operations != null && operations.getOperationList() != null) {
            PendingOperation pendingOp = null;
            for (Operation operation : operations.getOperationList()) {
                pendingOp = getPendingOp(operation);
                if (pendingOp != null) {
                    if ("failed".equals(operation.getStatus())) {
                        onOperationFailed(pendingOp.getType(), operation);
                        removePendingOp(pendingOp);
                    } else if ("success".equals(operation.getStatus())) {
                        onOperationSuccess(pendingOp.getType(), operation);
                        removePendingOp(pendingOp);
                    }
                }
            }
        }
    }

    /**
     * First removes by operation id, and only if nothing was stored under that key tries the
     * end-timestamp key of a history operation. For example, endTs 5000 is removed under "5000".
     */
    private void removePendingOp(PendingOperation pendingOperation) {
        Map<String, PendingOperation> pendingOperationMap = TimelineSession.getInstance().getPendingOps();
        if (pendingOperationMap.remove(pendingOperation.getOperation().getId()) == null) {
            if (pendingOperation instanceof HistoryEventsPendingOperation) {
                pendingOperationMap.remove(Long.toString(((HistoryEventsPendingOperation) pendingOperation).getEndTs()));
            }
        }
    }

    private void sync(Object fieldValue) throws IllegalAccessException {
        if (fieldValue == null) {
            return;
        }
        Class<?> entityType = fieldValue.getClass();
        Field[] fields = entityType.getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(Synchronizer.class)) {
                try {
                    Conditions.checkIfCurrentThreadIsInterrupted();
                    // The field's earlier accessibility flag is saved so that it can be put back
                    // after the value is read.
                    boolean accessible = field.isAccessible();
                    field.setAccessible(true);

                    Synchronizer annotation = field.getAnnotation(Synchronizer.class);
                    String key = annotation.key();
                    Context context = NetworkEngine.getInstance().getContext();
                    Syncable syncable = SynchronizerManager.getInstance().getSyncable(key, context);
                    Object fieldValueInner = field.get(fieldValue);
                    // Fields whose value is null, or whose key has no registered Syncable, are
                    // skipped.
                    if (syncable != null && fieldValueInner != null) {
                        syncable.sync(fieldValueInner);
                    }
                    field.setAccessible(accessible);
                } catch (Exception ex) {
                    if (TimelineSession.doLog) {
                        Log.w(TAG, "Could not synchronize data: " + ex, ex);
                    }
                    AnalyticsHelper.sendIntent(NetworkEngine.getInstance().getContext(), AnalyticsHelper.newThrowableIntent(ex, false));
                }
            }
        }
    }

    /**
     * Feeds each HistoryEvents held by UpdatesService to the "historyEvents" Syncable. The list is
     * then cleared even when no Syncable is registered or individual syncs fail, so those events
     * are not tried again.
     */
    private void syncPreviousResponseCachedHistoryEvents() {
        List<HistoryEvents> historyEventsList = UpdatesService.getHistoryEventDataList();

        if (historyEventsList != null && !historyEventsList.isEmpty()) {
            Context context = NetworkEngine.getInstance().getContext();
            Syncable syncable = SynchronizerManager.getInstance().getSyncable("historyEvents", context);

            for (HistoryEvents historyEvents : historyEventsList) {
                try {
                    if (null != syncable) {
                        syncable.sync(historyEvents);
                    }
                } catch (Exception ex) {
                    if (TimelineSession.doLog) {
                        ex.printStackTrace();
                    }
                    AnalyticsHelper.sendIntent(NetworkEngine.getInstance().getContext(), AnalyticsHelper.newThrowableIntent(ex, false));
                }
            }

            UpdatesService.clearHistoryEventDataList();
        }
    }

    public static class Builder extends Request.Builder {

        public Builder() {
            super("GET");
            // A GET request to the updates URL with the session headers, both read when the
            // builder is constructed.
            endpoint(TimelineSession.getInstance().getUpdatesUrl());
            headers(TimelineSession.getInstance().getHeaders());
        }

        @Override
        public IcUpdateRequest build() {
            return new IcUpdateRequest(this);
        }
    }
}
