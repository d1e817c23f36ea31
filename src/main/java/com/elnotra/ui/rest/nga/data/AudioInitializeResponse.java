/*
 * Holds what comes back when an audio stream is set up: the stream id, a username and password, an
 * upstream URL and a timeout in seconds. It is exposed through plain getters and setters.
 */
package com.elnotra.ui.rest.nga.data;

public class AudioInitializeResponse {
	
	protected String audioStreamId;
	protected String password;
	/**
	 * This is a primitive int, so it reads 0 when never set.
	 */
	protected int timeoutSeconds;
	protected String upstreamURL;
	protected String username;
	
	public String getAudioStreamId() {
		return audioStreamId;
	}
	public String getPassword() {
		return password;
	}
	public int getTimeoutSeconds() {
		return timeoutSeconds;
	}
	public String getUpstreamURL() {
		return upstreamURL;
	}
	public String getUsername() {
		return username;
	}
	public void setAudioStreamId(String audioStreamId) {
		this.audioStreamId = audioStreamId;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setTimeoutSeconds(int timeoutSeconds) {
		this.timeoutSeconds = timeoutSeconds;
	}
	public void setUpstreamURL(String upstreamURL) {
		this.upstreamURL = upstreamURL;
	}
	public void setUsername(String username) {
		this.username = username;
	}
}
