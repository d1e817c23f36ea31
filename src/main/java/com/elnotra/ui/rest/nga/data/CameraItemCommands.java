/*
 * Lists each command a camera item can offer. Each field holds one command description and is null
 * when that command is absent, because no getter supplies a default. Audio has three commands:
 * initialize carries a codec choice, while keepalive and release share one type that carries the
 * stream id. Link and unlink share CameraLinkCommand with its device id parameter. The two chime
 * tone rules share ChangeChimeRuleState, while the clip-on-motion rule uses ChangeRuleState.
 */
package com.elnotra.ui.rest.nga.data;

public class CameraItemCommands extends GroupObjectItemCommands {
	
	protected CameraItemCommandAudioInitialize audioInitialize;
	protected CameraItemCommandAudio audioKeepalive;
	protected CameraItemCommandAudio audioRelease;
	/**
	 * Both capture commands use the plain Command type, with no parameter object of their own.
	 */
	protected Command captureClip;
	protected Command captureSnapshot;
	protected ChangeRuleState changeRuleCaptureClipOnMotion;
	/**
	 * The button-press and motion chime rules share one type, unlike the clip rule above.
	 */
	protected ChangeChimeRuleState changeRulePlayChimeToneOnButtonPressed;
	protected ChangeChimeRuleState changeRulePlayChimeToneOnMotion;
	/**
	 * The field name starts with get, which is why its accessors are named getGetLiveVideoURL and
	 * setGetLiveVideoURL.
	 */
	protected CameraItemCommandLiveVideo getLiveVideoURL;
	protected CameraLinkCommand linkDevice;
	protected CameraItemCommandPopulateBGImage populateBgImage;
	protected CameraLinkCommand unlinkDevice;

	public CameraItemCommandAudioInitialize getAudioInitialize() {
		return audioInitialize;
	}

	public CameraItemCommandAudio getAudioKeepalive() {
		return audioKeepalive;
	}

	public CameraItemCommandAudio getAudioRelease() {
		return audioRelease;
	}

	public Command getCaptureClip() {
		return captureClip;
	}

	public Command getCaptureSnapshot() {
		return captureSnapshot;
	}

	public ChangeRuleState getChangeRuleCaptureClipOnMotion() {
		return changeRuleCaptureClipOnMotion;
	}

	public ChangeChimeRuleState getChangeRulePlayChimeToneOnButtonPressed() {
		return changeRulePlayChimeToneOnButtonPressed;
	}

	public ChangeChimeRuleState getChangeRulePlayChimeToneOnMotion() {
		return changeRulePlayChimeToneOnMotion;
	}

	public CameraItemCommandLiveVideo getGetLiveVideoURL() {
		return getLiveVideoURL;
	}

	public CameraLinkCommand getLinkDevice() {
		return linkDevice;
	}

	public CameraItemCommandPopulateBGImage getPopulateBgImage() {
		return populateBgImage;
	}

	public CameraLinkCommand getUnlinkDevice() {
		return unlinkDevice;
	}

	public void setAudioInitialize(CameraItemCommandAudioInitialize audioInitialize) {
		this.audioInitialize = audioInitialize;
	}

	public void setAudioKeepalive(CameraItemCommandAudio audioKeepalive) {
		this.audioKeepalive = audioKeepalive;
	}

	public void setAudioRelease(CameraItemCommandAudio audioRelease) {
		this.audioRelease = audioRelease;
	}

	public void setCaptureClip(Command captureClip) {
		this.captureClip = captureClip;
	}

	public void setCaptureSnapshot(Command captureSnapshot) {
		this.captureSnapshot = captureSnapshot;
	}

	public void setChangeRuleCaptureClipOnMotion(ChangeRuleState changeRuleCaptureClipOnMotion) {
		this.changeRuleCaptureClipOnMotion = changeRuleCaptureClipOnMotion;
	}
	
	public void setChangeRulePlayChimeToneOnButtonPressed(ChangeChimeRuleState changeRulePlayChimeToneOnButtonPressed) {
		this.changeRulePlayChimeToneOnButtonPressed = changeRulePlayChimeToneOnButtonPressed;
	}

	public void setChangeRulePlayChimeToneOnMotion(ChangeChimeRuleState changeRulePlayChimeToneOnMotion) {
		this.changeRulePlayChimeToneOnMotion = changeRulePlayChimeToneOnMotion;
	}

	public void setGetLiveVideoURL(CameraItemCommandLiveVideo getLiveVideoURL) {
		this.getLiveVideoURL = getLiveVideoURL;
	}

	public void setLinkDevice(CameraLinkCommand linkDevice) {
		this.linkDevice = linkDevice;
	}
	
	public void setPopulateBgImage(CameraItemCommandPopulateBGImage populateBgImage) {
		this.populateBgImage = populateBgImage;
	}

	public void setUnlinkDevice(CameraLinkCommand linkDevice) {
		this.unlinkDevice = linkDevice;
	}
}
