/*
 * Describes one video stream option: audio and codec strings, plus Integer fields for
 * maxBitrateKb, maxHeight, maxWidth and a value. All numbers are boxed, so unset ones read null
 * rather than zero. No setter checks ranges or checks that width and height agree.
 */
package com.elnotra.ui.rest.nga.data;

public class VideoStreamOption {
	
	protected String                    audio;
	protected String                    codec;
	protected Integer                   maxBitrateKb;
	protected Integer                   maxHeight;
	protected Integer                   maxWidth;
	/**
	 * Every setter's parameter is named value, which hides this field inside those setters, so
	 * this field can only be reached as this.value.
	 */
	protected Integer                   value;
	
	public String getAudio() {
		return audio;
	}
	
	public String getCodec() {
		return codec;
	}
	
	public Integer getMaxBitrateKb() {
		return maxBitrateKb;
	}
	
	public Integer getMaxHeight() {
		return maxHeight;
	}
	
	public Integer getMaxWidth() {
		return maxWidth;
	}
	
	public Integer getValue() {
		return value;
	}
	
	public void setAudio(String value) {
		this.audio = value;
	}
	
	public void setCodec(String value) {
		this.codec = value;
	}
	
	public void setMaxBitrateKb(Integer value) {
		this.maxBitrateKb = value;
	}
	
	public void setMaxHeight(Integer value) {
		this.maxHeight = value;
	}
	
	public void setMaxWidth(Integer value) {
		this.maxWidth = value;
	}
	
	public void setValue(Integer value) {
		this.value = value;
	}
	
}
