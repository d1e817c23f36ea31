/*
 * Lists the commands the ShellServices card exposes, one slot per action, each null until its
 * setter is called. Four slots, closeWebview, launchStoreForThisApp, rateThisApp and resetAppData,
 * are typed as plain Command and carry nothing beyond it; the others use more specific types. Of
 * those, SetBrightness, SetVolume and ShowDialogConfirm add a params object, while SetLED and
 * SetNightMode add a single Boolean.
 */
package com.elnotra.ui.rest.nga.data;

/**
 * Class for holding a list of commands available on the ShellServices card.
 *
 */
public class ShellServicesCommands {

	protected Command closeWebview;
	protected LaunchInBrowser launchInBrowser;
	protected LaunchInMail launchInMail;
	protected LaunchInWebview launchInWebview;
	protected Command launchStoreForThisApp;
	protected PlaySound playSound;
	protected Command rateThisApp;
	protected Command resetAppData;
	/**
	 * setBrightness and setVolume take CommandRange params, whereas ShellServicesState reports
	 * brightness and volume as Float values.
	 */
	protected SetBrightness setBrightness;
	/**
	 * SetLED carries a Boolean flag, whereas ShellServicesState reports led as a String, so the
	 * two values cannot be swapped for each other.
	 */
	protected SetLED setLED;
	protected SetNightMode setNightMode;
	protected SetVolume setVolume;
	protected ShowDialogConfirm showDialogConfirm;

	public Command getCloseWebview() {
		return this.closeWebview;
	}

	public LaunchInBrowser getLaunchInBrowser() {
		return this.launchInBrowser;
	}

	public LaunchInMail getLaunchInMail() {
		return this.launchInMail;
	}

	public LaunchInWebview getLaunchInWebview() {
		return this.launchInWebview;
	}

	public Command getLaunchStoreForThisApp() {
		return this.launchStoreForThisApp;
	}

	public PlaySound getPlaySound() {
		return this.playSound;
	}

	public Command getRateThisApp() {
		return this.rateThisApp;
	}

	public Command getResetAppData() {
		return this.resetAppData;
	}

	public SetBrightness getSetBrightness() {
		return this.setBrightness;
	}

	public SetLED getSetLED() {
		return this.setLED;
	}

	public SetNightMode getSetNightMode() {
		return this.setNightMode;
	}

	public SetVolume getSetVolume() {
		return this.setVolume;
	}

	public ShowDialogConfirm getShowDialogConfirm() {
		return this.showDialogConfirm;
	}

	public void setCloseWebview(Command value) {
		this.closeWebview = value;
	}

	public void setLaunchInBrowser(LaunchInBrowser value) {
		this.launchInBrowser = value;
	}

	public void setLaunchInMail(LaunchInMail value) {
		this.launchInMail = value;
	}

	public void setLaunchInWebview(LaunchInWebview value) {
		this.launchInWebview = value;
	}

	public void setLaunchStoreForThisApp(Command value) {
		this.launchStoreForThisApp = value;
	}

	public void setPlaySound(PlaySound value) {
		this.playSound = value;
	}

	public void setRateThisApp(Command value) {
		this.rateThisApp = value;
	}

	public void setResetAppData(Command value) {
		this.resetAppData = value;
	}

	/**
	 * The setter and getter names repeat set, as in setSetBrightness and getSetLED, because the
	 * field names themselves begin with set.
	 */
	public void setSetBrightness(SetBrightness value) {
		this.setBrightness = value;
	}

	public void setSetLED(SetLED value) {
		this.setLED = value;
	}

	public void setSetNightMode(SetNightMode value) {
		this.setNightMode = value;
	}

	public void setSetVolume(SetVolume value) {
		this.setVolume = value;
	}

	public void setShowDialogConfirm(ShowDialogConfirm value) {
		this.showDialogConfirm = value;
	}

}
