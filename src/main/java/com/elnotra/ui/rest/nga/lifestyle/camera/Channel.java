/*
 * Describes one stream option of a camera: an output number, codec, size and bitrate limits, audio
 * and sandbox-stream metadata, and a relay URL with credentials. The stream-description setters
 * are package-private, while the relay URL, username and password setters are public. The factory
 * copies those three from the previous camera's channel with the same number.
 */
package com.elnotra.ui.rest.nga.lifestyle.camera;

public class Channel {

	/**
	 * Numbered from 1 for metadata channels, RTSP number plus 10 for FLV fallbacks, and 90 or 91
	 * for the JPEG channels.
	 */
	private int channelNumber;
	private String codec;
	private int maxBitrateKb;
	private int maxHeight;
	private int maxWidth;
	private String audio;
	private String sandboxStream;
	private String username;
	private String password;
	private String relayStreamUrl;
	
	public String getAudio() {
		return audio;
	}

	public int getChannelNumber() {
		return channelNumber;
	}

	public String getCodec() {
		return codec;
	}

	public int getMaxBitrateKb() {
		return maxBitrateKb;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public String getPassword() {
		return password;
	}

	public String getRelayStreamUrl() {
		return relayStreamUrl;
	}

	public String getSandboxStream() {
		return sandboxStream;
	}

	public String getUsername() {
		return username;
	}

	void setAudio(String audio) {
		this.audio = audio;
	}

	void setChannelNumber(int channelNumber) {
		this.channelNumber = channelNumber;
	}

	void setCodec(String codec) {
		this.codec = codec;
	}

	void setMaxBitrateKb(int maxBitrateKb) {
		this.maxBitrateKb = maxBitrateKb;
	}

	void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setRelayStreamUrl(String relayStreamUrl) {
		this.relayStreamUrl = relayStreamUrl;
	}

	void setSandboxStream(String sandboxStream) {
		this.sandboxStream = sandboxStream;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
