package com.elnotra.plugin.videoplayer.doorbell.session;

import com.elnotra.plugin.videoplayer.model.HistoryEvent;

/**
 * BaseCameraSession ignores null events and acts only when the event differs.
 */
public interface HistoryEventSelectListener {

    void onHistoryEventSelected(HistoryEvent historyEvent);
}
