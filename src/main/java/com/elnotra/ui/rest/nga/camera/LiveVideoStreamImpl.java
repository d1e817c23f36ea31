/*
 * Requests a live video stream from the site-wide createStream endpoint, built from the partner
 * and site ids, passing the camera name as the instance parameter along with size, format and
 * relay set to true.
 */
package com.elnotra.ui.rest.nga.camera;

import com.elnotra.data.LiveVideo;
import com.elnotra.rest.framework.HttpCodeException;
import com.elnotra.rest.framework.RestClient;

import javax.servlet.http.HttpServletResponse;

public class LiveVideoStreamImpl implements LiveVideoStream {
	
	private RestClient rc;
	private String partnerId;
	private String siteId;
	private String cameraName;
	private String size;
	private String format;
	
	public LiveVideoStreamImpl(RestClient rc, String partnerId, String siteId, String cameraName, String size, String format) {
		this.rc = rc;
		this.partnerId = partnerId;
		this.siteId = siteId;
		this.cameraName = cameraName;
		this.size = size;
		this.format = format;
	}

	@Override
	public LiveVideo create() throws Exception {
		RestClient.Response response = this.rc.POST(
				"/rest/" + partnerId + "/site/" + siteId + "/media/live-video/createStream",
				new String[][] { { "instance", cameraName }, { "size", size }, { "format", format }, { "relay", "true" } });
		LiveVideo lv;
		// Only status 200 counts as success; the body is read as XML into LiveVideo, and every
		// other status, including other 2xx codes, becomes an HttpCodeException.
		if (response.getStatus() == HttpServletResponse.SC_OK) {
			lv = RestClient.getObject(response.getContentAsString(), 
					"text/xml", LiveVideo.class);
		} else {
			throw new HttpCodeException(response.getStatus(), response.getErrorMessage());
		}
		return lv;
	}
	
}
