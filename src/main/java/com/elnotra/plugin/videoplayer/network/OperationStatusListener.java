/*
 * Callbacks for an Operation that becomes pending, succeeds or fails; the outcome callbacks also
 * receive the PendingOperation.TYPE.
 */
package com.elnotra.plugin.videoplayer.network;

import com.elnotra.plugin.videoplayer.network.criteria.PendingOperation;
import com.elnotra.plugin.videoplayer.network.model.Operation;

public interface OperationStatusListener {

	public void onOperationPending(Operation operation);
	public void onOperationSuccess(PendingOperation.TYPE type, Operation operation);
	public void onOperationFailed(PendingOperation.TYPE type, Operation operation);
	
}
