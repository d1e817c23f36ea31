/*
 * Creates a live video stream description on demand.
 */
package com.elnotra.ui.rest.nga.camera;

import com.elnotra.data.LiveVideo;

public interface LiveVideoStream {
	
	public LiveVideo create() throws Exception;
	
}
