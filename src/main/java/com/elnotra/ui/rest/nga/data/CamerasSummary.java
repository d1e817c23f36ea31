/*
 * Summary of a camera, extending Oldsummary. It holds an icon, two lines of status text, a
 * streaming URL, a default clip channel, a channel count and a list of per-channel details. Every
 * value is stored as a String, numbers included, so callers must parse them themselves.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class CamerasSummary extends Oldsummary {
	
	protected String defaultClipChannel;
	protected String icon;
	/**
	 * This count is plain text, and nothing here checks it against the size of the channel list.
	 */
	protected String numChannels;
	protected String statusTxtLine1;
	protected String statusTxtLine2;
	protected String streamingURL;
	/**
	 * The list is created empty on first read, so getChannel never returns null.
	 */
	protected List<Channel> channel;

	public List<Channel> getChannel() {
		if (channel == null) {
			channel = new ArrayList<>();
		}
		return channel;
	}

	public String getDefaultClipChannel() {
		return defaultClipChannel;
	}

	public String getIcon() {
		return icon;
	}

	public String getNumChannels() {
		return numChannels;
	}

	public String getStatusTxtLine1() {
		return statusTxtLine1;
	}

	public String getStatusTxtLine2() {
		return statusTxtLine2;
	}

	public String getStreamingURL() {
		return streamingURL;
	}

	public void setDefaultClipChannel(String defaultClipChannel) {
		this.defaultClipChannel = defaultClipChannel;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setNumChannels(String numChannels) {
		this.numChannels = numChannels;
	}

	public void setStatusTxtLine1(String statusTxtLine1) {
		this.statusTxtLine1 = statusTxtLine1;
	}

	public void setStatusTxtLine2(String statusTxtLine2) {
		this.statusTxtLine2 = statusTxtLine2;
	}

	public void setStreamingURL(String streamingURL) {
		this.streamingURL = streamingURL;
	}
	
	/**
	 * Describes one stream channel: its number, codec, audio value, maximum bitrate and maximum
	 * width and height, all held as strings.
	 */
	public static class Channel {
		
		protected String audio;
		protected String codec;
		protected String maxBitrateKb;
		protected String maxHeight;
		protected String maxWidth;
		protected String number;

		public String getAudio() {
			return audio;
		}

		public String getCodec() {
			return codec;
		}

		public String getMaxBitrateKb() {
			return maxBitrateKb;
		}

		public String getMaxHeight() {
			return maxHeight;
		}

		public String getMaxWidth() {
			return maxWidth;
		}

		public String getNumber() {
			return number;
		}

		public void setAudio(String audio) {
			this.audio = audio;
		}

		public void setCodec(String codec) {
			this.codec = codec;
		}

		public void setMaxBitrateKb(String maxBitrateKb) {
			this.maxBitrateKb = maxBitrateKb;
		}

		public void setMaxHeight(String maxHeight) {
			this.maxHeight = maxHeight;
		}

		public void setMaxWidth(String maxWidth) {
			this.maxWidth = maxWidth;
		}

		public void setNumber(String number) {
			this.number = number;
		}
	}
}
