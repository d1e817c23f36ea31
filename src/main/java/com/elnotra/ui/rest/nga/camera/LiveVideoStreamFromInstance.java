/*
 * Requests a live video stream by posting size and format to the action URL of a camera function.
 * Each create() call performs a new request; a 200 response body is parsed as XML into LiveVideo,
 * and any other status is thrown as an HttpCodeException carrying the status and error message.
 */
package com.elnotra.ui.rest.nga.camera;

import com.elnotra.data.LiveVideo;
import com.elnotra.rest.framework.HttpCodeException;
import com.elnotra.rest.framework.RestClient;
import com.elnotra.ui.rest.nga.data.v501.Function;

import javax.servlet.http.HttpServletResponse;

public class LiveVideoStreamFromInstance implements LiveVideoStream {
	
	private RestClient rc;
	private Function function;
	private String size;
	private String format;
	
	public LiveVideoStreamFromInstance(RestClient rc, Function function, String size, String format) {
		this.rc = rc;
		this.function = function;
		this.size = size;
		this.format = format;
	}

	@Override
	public LiveVideo create() throws Exception {
		String action = function.getAction();
		RestClient.Response response = rc.POST(action, 
				new String[][] { { "size", size }, { "format", format } });
		LiveVideo lv;
		if (response.getStatus() == HttpServletResponse.SC_OK) {
			lv = RestClient.getObject(response.getContentAsString(), 
					"text/xml", LiveVideo.class);
		} else {
			throw new HttpCodeException(response.getStatus(), response.getErrorMessage());
		}
		return lv;
	}
	
}
