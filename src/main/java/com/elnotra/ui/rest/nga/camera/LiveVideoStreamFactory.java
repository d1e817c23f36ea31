/*
 * Chooses how a camera's live video stream is requested. The device id is resolved to the site's
 * camera instance, and its first function with media type camera/createStream is looked up. If one
 * is found, the stream posts to that function's action; otherwise, or when the instance or its
 * function list is missing, it uses the site-level createStream endpoint addressed by partner,
 * site and camera name.
 */
package com.elnotra.ui.rest.nga.camera;

import com.elnotra.rest.framework.RestClient;
import com.elnotra.ui.rest.nga.data.v501.Function;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.util.DeviceId;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.List;

public class LiveVideoStreamFactory {

	private static final String	CAMERA_INSTANCE_CREATE_STREAM_MEDIA_TYPE	= "camera/createStream";

	public static LiveVideoStream getInstance(UIResource.UIState cs, String partnerId, String deviceIndexId, String cameraName, String size, String format) {
		RestClient rc = cs.getServerRestClient();
		String sid = cs.getSiteId();
		DeviceId did = new DeviceId(deviceIndexId);
		Instance instance = Utilities.getInstanceByIndex(cs.getInstances(), did.getId(), "camera");
		LiveVideoStream stream;
		if (instance != null && instance.getFunctions() != null) {
			List<Function> functions = instance.getFunctions().getFunction();
			Function function = null;
			// The loop stops at the first match, so later functions with the same media type are
			// ignored.
			for (Function cur : functions) {
				if (CAMERA_INSTANCE_CREATE_STREAM_MEDIA_TYPE.equals(cur.getMediaType())) {
					function = cur;
					break;
				}
			}
			if (function != null) {
				stream = new LiveVideoStreamFromInstance(rc, function, size, format);
			} else {
				stream = new LiveVideoStreamImpl(rc, partnerId, sid, cameraName, size, format);
			}
		} else {
			stream = new LiveVideoStreamImpl(rc, partnerId, sid, cameraName, size, format);
		}
		return stream;
	}
	
}
