/*
 * A command parameter listing audio codec options; the list is created empty on first read, so
 * callers never see null.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class CameraItemCommandLiveVideoUpstreamAudioCodec extends CommandParam {
	
	protected List<AudioCodecOption> options;

	public List<AudioCodecOption> getOptions() {
		if (options == null) {
			options = new ArrayList<>();
		}
		return options;
	}
}
