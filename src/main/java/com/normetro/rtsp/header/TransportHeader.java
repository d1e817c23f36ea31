/*
 * Read-only view of a Transport header: its slash-separated spec parts, with parameters coming
 * from ParametersHeader.
 */
package com.normetro.rtsp.header;

import com.normetro.http.header.ParametersHeader;

/**
 * Transport: "RTP/AVP[/TCP];unicast;interleaved=a-b" or ";client_port=a-b;server_port=c-d".
 */
public interface TransportHeader extends ParametersHeader {
	String getProtocol();

	String getProfile();

	String getLowerTransport();
}
