/*
 * Builds the shell-services model the plugin hands to the web layer, and keeps it current. The
 * model has three parts: a ShellServices object with device identity, a ShellServicesCommands set
 * of API_BRIDGE command descriptors, and a ShellServicesState with live power and network
 * readings. The constructor chooses between two builders. initMobile fills identity from Android
 * and adds app-level commands. initTouchscreen queries TSPlatform for network, device and power
 * data and adds hardware-control commands. Platform callbacks and the update methods then patch
 * fields in the shared shellServices and shellServicesState objects and pass them to
 * ShellServices.pushUpdate.
 */
package com.elnotra.plugin.shellservices;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.i18n.ICGlobalFactory;
import com.elnotra.tsplatform.ServiceNotReadyException;
import com.elnotra.tsplatform.TSPlatform;
import com.elnotra.tsplatform.data.DeviceInfo;
import com.elnotra.tsplatform.data.DeviceSecurityInfo;
import com.elnotra.tsplatform.data.EthernetStatus;
import com.elnotra.tsplatform.data.PowerInfo;
import com.elnotra.tsplatform.data.WifiSignal;
import com.elnotra.tsplatform.data.WifiStatus;
import com.elnotra.ui.rest.nga.data.Command;
import com.elnotra.ui.rest.nga.data.CommandEmailAddress;
import com.elnotra.ui.rest.nga.data.CommandEmailMessage;
import com.elnotra.ui.rest.nga.data.CommandEmailSubject;
import com.elnotra.ui.rest.nga.data.CommandRange;
import com.elnotra.ui.rest.nga.data.CommandSelectOptions;
import com.elnotra.ui.rest.nga.data.CommandTextInput;
import com.elnotra.ui.rest.nga.data.CommandUrl;
import com.elnotra.ui.rest.nga.data.Label;
import com.elnotra.ui.rest.nga.data.LaunchInBrowser;
import com.elnotra.ui.rest.nga.data.LaunchInBrowserParams;
import com.elnotra.ui.rest.nga.data.LaunchInMail;
import com.elnotra.ui.rest.nga.data.LaunchInMailParams;
import com.elnotra.ui.rest.nga.data.LaunchInWebview;
import com.elnotra.ui.rest.nga.data.LaunchInWebviewParams;
import com.elnotra.ui.rest.nga.data.Option;
import com.elnotra.ui.rest.nga.data.PlaySound;
import com.elnotra.ui.rest.nga.data.PlaySoundParams;
import com.elnotra.ui.rest.nga.data.SetBrightness;
import com.elnotra.ui.rest.nga.data.SetBrightnessParams;
import com.elnotra.ui.rest.nga.data.SetLED;
import com.elnotra.ui.rest.nga.data.SetNightMode;
import com.elnotra.ui.rest.nga.data.SetVolume;
import com.elnotra.ui.rest.nga.data.SetVolumeParams;
import com.elnotra.ui.rest.nga.data.ShellServicesCommands;
import com.elnotra.ui.rest.nga.data.ShellServicesState;
import com.elnotra.ui.rest.nga.data.ShowDialogConfirm;
import com.elnotra.ui.rest.nga.data.ShowDialogConfirmParams;

/**
 * As a listener of both TSPlatform interfaces it receives readiness through
 * onPlatformServicesStatus, and token and network-id changes through onAuthToken and onNetworkId.
 */
public class ShellServicesDataModel implements TSPlatform.PlatformServicesStatusListener,
		TSPlatform.SandboxConfigListener {
	private static final String TAG = ShellServicesDataModel.class.getName();

	// app action names:
	public static final String ACTION_LAUNCH_IN_BROWSER = "launchInBrowser";
	public static final String ACTION_LAUNCH_IN_MAIL = "launchInMail";
	public static final String ACTION_LAUNCH_STORE_FOR_THIS_APP = "launchStoreForThisApp";
	public static final String ACTION_RATE_THIS_APP = "rateThisApp";
	public static final String ACTION_LAUNCH_IN_WEBVIEW = "launchInWebview";
	public static final String ACTION_CLOSE_WEBVIEW = "closeWebview";
	public static final String ACTION_SHOW_DIALOG_CONFIRM = "showDialogConfirm";

	/**
	 * Every command descriptor built in this class carries this method and PLUGIN_SHELL_SERVICES
	 * as its plugin, so all of them go through the same bridge entry.
	 */
	private static final String METHOD_API_BRIDGE = "API_BRIDGE";

	private static final String PLUGIN_SHELL_SERVICES = "ShellServices";

	private static final String PARAM_TEXT_INPUT = "textInput";
	private static final String PARAM_SELECT = "select";

	/**
	 * Character bounds shared by the free-text parameters of the browser, mail and webview
	 * commands. The confirm dialog sets its own limits of 1 to 2048 and 1 to 64 instead.
	 */
	private static final int PARAM_MAX_CHARS = 8000;
	private static final int PARAM_MIN_CHARS = 4;

	private static final String PARAM_REGEXP_EMAIL_ADDRESS = "";
	private static final String PARAM_REGEXP_URL = "";

	/**
	 * Static, so it is shared by every instance. The constructor sets it true when the service is
	 * ready at start, and each onPlatformServicesStatus call overwrites it.
	 */
	public static boolean b_ServiceReady;

	private ShellServices shellServicesInterface;
	private ShellServicesCommands shellServicesCommands;
	private TSPlatform platformManager;
	public com.elnotra.ui.rest.nga.data.ShellServices shellServices;
	public ShellServicesState shellServicesState;
	private static String authToken = "";
	/**
	 * Replaced on each onNetworkId call; being static, the last value received by any instance
	 * wins.
	 */
	private static String networkId = "";
	/**
	 * Kept so initTouchscreen can apply a version that setVpmVersion received before the model
	 * existed. It is applied only when initTouchscreen creates the ShellServices object.
	 */
	private String vpmVersion;

	public ShellServicesDataModel(TSPlatform platformManager, ShellServices serviceInterface) {

		shellServicesInterface = serviceInterface;
		this.platformManager = platformManager;

		// Three outcomes: available and ready builds the touchscreen model, not available builds
		// the mobile model, and available but not yet ready builds neither, leaving shellServices
		// and shellServicesState null until onPlatformServicesStatus reports the service ready.
		if (platformManager.isServiceAvailable()) {
			if (platformManager.isServiceReady()) {
				b_ServiceReady = true;
				initTouchscreen();
			}
		} else {
			initMobile();
		}
	}

	/**
	 * Brightness is a range from 1 to 100 with step 1 and one label "default" whose value is
	 * "{0}%". getVolumeCommand builds the same range shape but gives no busy text.
	 */
	private SetBrightness getBrightnessCommand(ICGlobal ic) {
		SetBrightness setBrightness = new SetBrightness();
		setBrightness.setAction("setShellHardwareControl");
		setBrightness.setMethod(METHOD_API_BRIDGE);
		setBrightness.setUsePlugIn(PLUGIN_SHELL_SERVICES);
		setBrightness.setBusyStatusTxt(ic.string("STR.ADJUSTING"));
		SetBrightnessParams params = new SetBrightnessParams();
		params.setBrightness(getCommandRange(1, 100, 1, "default", "{0}%"));
		setBrightness.setParams(params);
		return setBrightness;
	}

	private Command getCloseWebViewCommand() {
		Command closeWebviewCommand = new Command();
		closeWebviewCommand.setAction(ACTION_CLOSE_WEBVIEW);
		closeWebviewCommand.setMethod(METHOD_API_BRIDGE);
		closeWebviewCommand.setUsePlugIn(PLUGIN_SHELL_SERVICES);
		return closeWebviewCommand;
	}

	/**
	 * Builds a "range" parameter and appends exactly one label to the list CommandRange provides.
	 * For example, (1, 100, 1, "default", "{0}%") gives min 1, max 100, step 1 and a single label
	 * named default.
	 */
	private CommandRange getCommandRange(float min, float max, float step, String label,
			String labelValue) {
		CommandRange ret = new CommandRange();
		ret.setType("range");
		ret.setMin(min);
		ret.setMax(max);
		ret.setStep(step);
		Label lab = new Label();
		lab.setLabel(label);
		lab.setValue(labelValue);
		ret.getLabels().add(lab);
		return ret;
	}

	/**
	 * Returns the Android secure ANDROID_ID read through the Cordova activity. It returns "" when
	 * there is no activity, when the setting reads null, or when the lookup throws, so callers
	 * always get a non-null string.
	 */
	private String getDeviceId() {
		String ret = "";
		try {
			Context activity = shellServicesInterface.cordova.getActivity();
			if (activity != null) {
				ret = Settings.Secure.getString(activity.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				if (ret == null) {
					ret = "";
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "Could not retrieve deviceId: " + e);
			ret = "";
		}
		return ret;
	}

	/**
	 * Prefers the Bluetooth adapter's name. If there is no adapter, or the name is null or empty,
	 * it falls back to shellServices' device model, so shellServices must exist and hold a model
	 * before this runs.
	 */
	private String getDeviceName() {
		String ret = "";
		BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
		if (myDevice != null) {
			ret = myDevice.getName();
		}
		if (TextUtils.isEmpty(ret)) {
			ret = shellServices.getDeviceModel();
		}
		return ret;
	}

	/**
	 * The target state travels as a query parameter on the action. Because getToggledLEDState
	 * returns "on", the action is always setShellHardwareControl?led=on.
	 */
	private SetLED getLEDCommand(ICGlobal ic) {
		SetLED setLED = new SetLED();
		setLED.setAction("setShellHardwareControl?led=" + getToggledLEDState());
		setLED.setMethod(METHOD_API_BRIDGE);
		setLED.setUsePlugIn(PLUGIN_SHELL_SERVICES);
		setLED.setBusyStatusTxt(ic.string("STR.TURNING_OFF"));
		return setLED;
	}

	/**
	 * Describes a single url text input with PARAM_REGEXP_URL, the shared 4 to 8000 character
	 * bounds and an empty default.
	 */
	private LaunchInBrowser getLaunchInBrowserCommand() {
		LaunchInBrowser launchInBrowser = new LaunchInBrowser();
		launchInBrowser.setAction(ACTION_LAUNCH_IN_BROWSER);
		launchInBrowser.setMethod(METHOD_API_BRIDGE);
		launchInBrowser.setUsePlugIn(PLUGIN_SHELL_SERVICES);
		LaunchInBrowserParams params = new LaunchInBrowserParams();
		CommandUrl url = new CommandUrl();
		url.setType(PARAM_TEXT_INPUT);
		url.setRegExp(PARAM_REGEXP_URL);
		url.setMinChars(PARAM_MIN_CHARS);
		url.setMaxChars(PARAM_MAX_CHARS);
		url.setDefaultValue("");
		params.setUrl(url);
		launchInBrowser.setParams(params);
		return launchInBrowser;
	}

	/**
	 * Each of the three inputs (address, subject and message) is given PARAM_REGEXP_EMAIL_ADDRESS,
	 * the 4 to 8000 bounds and an empty default.
	 */
	private LaunchInMail getLaunchInMailCommand() {
		LaunchInMail launchInMail = new LaunchInMail();
		launchInMail.setAction(ACTION_LAUNCH_IN_MAIL);
		launchInMail.setMethod(METHOD_API_BRIDGE);
		launchInMail.setUsePlugIn(PLUGIN_SHELL_SERVICES);
		LaunchInMailParams params = new LaunchInMailParams();
		CommandEmailAddress emailAddr = new CommandEmailAddress();
		emailAddr.setType(PARAM_TEXT_INPUT);
		emailAddr.setRegExp(PARAM_REGEXP_EMAIL_ADDRESS);
		emailAddr.setMinChars(PARAM_MIN_CHARS);
		emailAddr.setMaxChars(PARAM_MAX_CHARS);
		emailAddr.setDefaultValue("");
		params.setEmailAddress(emailAddr);
		CommandEmailSubject emailSubj = new CommandEmailSubject();
		emailSubj.setType(PARAM_TEXT_INPUT);
		emailSubj.setRegExp(PARAM_REGEXP_EMAIL_ADDRESS);
		emailSubj.setMinChars(PARAM_MIN_CHARS);
		emailSubj.setMaxChars(PARAM_MAX_CHARS);
		emailSubj.setDefaultValue("");
		params.setEmailSubject(emailSubj);
		CommandEmailMessage emailMessage = new CommandEmailMessage();
		emailMessage.setType(PARAM_TEXT_INPUT);
		emailMessage.setRegExp(PARAM_REGEXP_EMAIL_ADDRESS);
		emailMessage.setMinChars(PARAM_MIN_CHARS);
		emailMessage.setMaxChars(PARAM_MAX_CHARS);
		emailMessage.setDefaultValue("");
		params.setEmailMessage(emailMessage);
		launchInMail.setParams(params);
		return launchInMail;
	}

	/**
	 * Builds a webview command with four parameters: a url, a cookie text input with no regexp
	 * set, a close-on-match pattern, and an orientation select offering auto, portrait and
	 * landscape in that order.
	 */
	private LaunchInWebview getLaunchInWebViewCommand() {
		LaunchInWebview launchInWebViewCommand = new LaunchInWebview();
		launchInWebViewCommand.setAction(ACTION_LAUNCH_IN_WEBVIEW);
		launchInWebViewCommand.setMethod(METHOD_API_BRIDGE);
		launchInWebViewCommand.setUsePlugIn(PLUGIN_SHELL_SERVICES);
		LaunchInWebviewParams launchInWebViewParams = new LaunchInWebviewParams();

		CommandUrl url = new CommandUrl();
		url.setType(PARAM_TEXT_INPUT);
		url.setRegExp(PARAM_REGEXP_URL);
		url.setMinChars(PARAM_MIN_CHARS);
		url.setMaxChars(PARAM_MAX_CHARS);
		url.setDefaultValue("");
		launchInWebViewParams.setUrl(url);

		CommandTextInput cookie = new CommandTextInput();
		cookie.setType(PARAM_TEXT_INPUT);
		cookie.setMinChars(PARAM_MIN_CHARS);
		cookie.setMaxChars(PARAM_MAX_CHARS);
		cookie.setDefaultValue("");
		launchInWebViewParams.setCookie(cookie);

		// Close the webview once it leaves the access page or reaches a sign-in page
		CommandTextInput closeOnMatch = new CommandTextInput();
		closeOnMatch.setType(PARAM_TEXT_INPUT);
		// The first alternative applies a negative lookahead at every character, so it matches a
		// whole string only if the access path appears nowhere in it. For example, a URL
		// containing portal.example/myhome/access fails the first alternative, while any URL
		// without it matches.
		closeOnMatch.setRegExp("(^((?!portal\\.example\\/myhome\\/access).)*$)|(signin)");
		closeOnMatch.setMinChars(PARAM_MIN_CHARS);
		closeOnMatch.setMaxChars(PARAM_MAX_CHARS);
		closeOnMatch.setDefaultValue("");
		launchInWebViewParams.setCloseOnMatch(closeOnMatch);

		CommandSelectOptions orientation = new CommandSelectOptions();
		orientation.setType(PARAM_SELECT);
		Option auto = new Option();
		auto.setValue("auto");
		Option portrait = new Option();
		portrait.setValue("portrait");
		Option landscape = new Option();
		landscape.setValue("landscape");
		orientation.getOptions().add(auto);
		orientation.getOptions().add(portrait);
		orientation.getOptions().add(landscape);
		launchInWebViewParams.setOrientation(orientation);

		launchInWebViewCommand.setParams(launchInWebViewParams);

		return launchInWebViewCommand;
	}

	/**
	 * getToggledNightModeState returns "false", so the action is always
	 * setShellHardwareControl?nightMode=false.
	 */
	private SetNightMode getNightModeCommand(ICGlobal ic) {
		SetNightMode setNightMode = new SetNightMode();
		setNightMode.setAction("setShellHardwareControl?nightMode="
				+ getToggledNightModeState());
		setNightMode.setMethod(METHOD_API_BRIDGE);
		setNightMode.setUsePlugIn(PLUGIN_SHELL_SERVICES);
		setNightMode.setBusyStatusTxt(ic.string("STR.WIDGET.NIGHT_MODE.TAP_ANYWHERE"));

		return setNightMode;
	}

	/**
	 * Returns the activity's package name, or "" when Cordova has no activity.
	 */
	private String getPackageName() {
		String ret = "";
		Context activity = shellServicesInterface.cordova.getActivity();
		if (activity != null) {
			ret = activity.getPackageName();
		}
		return ret;
	}

	/**
	 * Uses the same action string as brightness and volume; the three commands differ only in
	 * their params objects.
	 */
	private PlaySound getPlaySoundCommand() {
		PlaySound setPlaySound = new PlaySound();

		setPlaySound.setAction("setShellHardwareControl");
		setPlaySound.setMethod(METHOD_API_BRIDGE);
		setPlaySound.setUsePlugIn(PLUGIN_SHELL_SERVICES);

		PlaySoundParams params = new PlaySoundParams();
		CommandSelectOptions sound = getPlaySoundParams();
		params.setSoundId(sound);
		setPlaySound.setParams(params);

		return setPlaySound;
	}

	/**
	 * Offers four sound ids in list order: navBtnSound, homeBtnSound, keyBtnSound and
	 * iorbBtnSound.
	 */
	private CommandSelectOptions getPlaySoundParams() {
		CommandSelectOptions options = new CommandSelectOptions();
		options.setType(PARAM_SELECT);
		Option ipadLookAlike = new Option();
		ipadLookAlike.setValue("navBtnSound");
		options.getOptions().add(ipadLookAlike);
		Option Hbtn = new Option();
		Hbtn.setValue("homeBtnSound");
		Option navBtn = new Option();
		navBtn.setValue("keyBtnSound");
		Option irbBtn = new Option();
		irbBtn.setValue("iorbBtnSound");

		options.getOptions().add(Hbtn);
		options.getOptions().add(navBtn);
		options.getOptions().add(irbBtn);

		return options;
	}

	private Command getRateThisAppCommand() {
		Command ret = new Command();
		ret.setAction(ACTION_RATE_THIS_APP);
		ret.setMethod(METHOD_API_BRIDGE);
		ret.setUsePlugIn(PLUGIN_SHELL_SERVICES);
		return ret;
	}

	/**
	 * The message accepts 1 to 2048 characters, and each of the two button labels accepts 1 to 64
	 * characters.
	 */
	private ShowDialogConfirm getShowDialogConfirmCommand() {
		ShowDialogConfirm ret = new ShowDialogConfirm();
		ret.setAction(ACTION_SHOW_DIALOG_CONFIRM);
		ret.setUsePlugIn(PLUGIN_SHELL_SERVICES);
		ret.setMethod(METHOD_API_BRIDGE);
		ShowDialogConfirmParams params = new ShowDialogConfirmParams();
		CommandTextInput messageStr = new CommandTextInput();
		messageStr.setType(PARAM_TEXT_INPUT);
		messageStr.setRegExp("");
		messageStr.setMinChars(1);
		messageStr.setMaxChars(2048);
		messageStr.setDefaultValue("");
		params.setMessageStr(messageStr);
		CommandTextInput leftBtnLabelStr = new CommandTextInput();
		leftBtnLabelStr.setType(PARAM_TEXT_INPUT);
		leftBtnLabelStr.setRegExp("");
		leftBtnLabelStr.setMinChars(1);
		leftBtnLabelStr.setMaxChars(64);
		leftBtnLabelStr.setDefaultValue("");
		params.setLeftBtnLabelStr(leftBtnLabelStr);
		CommandTextInput rightBtnLabelStr = new CommandTextInput();
		rightBtnLabelStr.setType(PARAM_TEXT_INPUT);
		rightBtnLabelStr.setRegExp("");
		rightBtnLabelStr.setMinChars(1);
		rightBtnLabelStr.setMaxChars(64);
		rightBtnLabelStr.setDefaultValue("");
		params.setRightBtnLabelStr(rightBtnLabelStr);

		ret.setParams(params);
		return ret;
	}

	/**
	 * This is the only public command builder; initMobile uses it as well.
	 */
	public Command getLaunchStoreForThisAppCommand() {
		Command launchStoreForThisAppCommand = new Command();
		launchStoreForThisAppCommand.setAction(ACTION_LAUNCH_STORE_FOR_THIS_APP);
		launchStoreForThisAppCommand.setMethod(METHOD_API_BRIDGE);
		launchStoreForThisAppCommand.setUsePlugIn(PLUGIN_SHELL_SERVICES);
		return launchStoreForThisAppCommand;
	}

	/**
	 * Always returns "on"; the value is embedded in the LED action string.
	 */
	private String getToggledLEDState() {
		String ret = "on";
		return ret;
	}

	/**
	 * Always returns "false"; the value is embedded in the night-mode action string.
	 */
	private String getToggledNightModeState() {
		String ret = "false";
		return ret;
	}

	/**
	 * Volume uses the same 1 to 100, step 1 range as brightness, built by getCommandRange.
	 */
	private SetVolume getVolumeCommand() {
		SetVolume setVolume = new SetVolume();
		setVolume.setAction("setShellHardwareControl");
		setVolume.setMethod(METHOD_API_BRIDGE);
		setVolume.setUsePlugIn(PLUGIN_SHELL_SERVICES);

		SetVolumeParams params = new SetVolumeParams();
		CommandRange volume = getCommandRange(1, 100, 1, "default", "{0}%");
		params.setVolume(volume);
		setVolume.setParams(params);

		return setVolume;
	}

	/**
	 * Identity is built only on the first call because of the null check. Every call, however,
	 * replaces all mobile commands and rereads the internet, device-security and fingerprint
	 * flags, which is how updateMobile refreshes the model by calling this again.
	 */
	public void initMobile() {
		ICGlobal ic = ICGlobalFactory.getInstanceForSessionLocale(null);
		if (shellServices == null) {
			shellServices = new com.elnotra.ui.rest.nga.data.ShellServices();
			shellServices.setOSVer(android.os.Build.VERSION.RELEASE);
			shellServices.setAuthenticationRequired(Boolean.TRUE);
			shellServices.setFirmwareVer(ic.string("STR.UNKNOWN"));
			shellServices.setDeviceID(getDeviceId());
			shellServices.setDeviceModel(android.os.Build.MANUFACTURER + "_"
					+ android.os.Build.MODEL);
			// Must follow setDeviceModel, because getDeviceName falls back to the model when the
			// Bluetooth name is missing.
			shellServices.setDeviceName(getDeviceName());
			shellServices.setPackageName(getPackageName());
		}

		if (shellServicesCommands == null) {
			shellServicesCommands = new ShellServicesCommands();
		}

		// The reset command appears only in the mobile set, and it is the only command here that
		// gets a label.
		Command resetAppData = new Command();
		resetAppData.setLabel(ic.string("STR.SETTINGS.RESET"));
		resetAppData.setAction("resetAppData");
		resetAppData.setMethod(METHOD_API_BRIDGE);
		resetAppData.setUsePlugIn(PLUGIN_SHELL_SERVICES);
		shellServicesCommands.setResetAppData(resetAppData);

		shellServicesCommands.setLaunchInBrowser(getLaunchInBrowserCommand());
		shellServicesCommands.setLaunchInMail(getLaunchInMailCommand());
		shellServicesCommands.setLaunchStoreForThisApp(getLaunchStoreForThisAppCommand());
		shellServicesCommands.setRateThisApp(getRateThisAppCommand());
		shellServicesCommands.setLaunchInWebview(getLaunchInWebViewCommand());
		shellServicesCommands.setCloseWebview(getCloseWebViewCommand());
		shellServicesCommands.setShowDialogConfirm(getShowDialogConfirmCommand());
		// The commands object is reused, so any hardware commands initTouchscreen set on this
		// instance remain next to these.
		shellServices.setCommands(shellServicesCommands);

		if (shellServicesState == null) {
			shellServicesState = new ShellServicesState();
		}
		shellServices.setState(shellServicesState);

		// These three flags are read directly from platformManager on every call, with no fallback
		// values.
		shellServicesState.setInternetIsAvailable(platformManager.isInternetConnected());
		shellServicesState.setDeviceSecurityEnabled(platformManager.isDeviceSecurityEnabled());
		shellServicesState.setFingerprintIdEnabled(platformManager.isFingerprintIdEnabled());
	}

	/**
	 * Placeholders are written first, then the platform values overwrite them inside the try. A
	 * query that throws part-way leaves the fields set so far, and the hardware commands are still
	 * installed afterwards.
	 */
	public void initTouchscreen() {
		ICGlobal ic = ICGlobalFactory.getInstanceForSessionLocale(null);
		// Placeholder network values are written only when the object is created. On later calls
		// the previous address, MAC, BSSID and SSID stay until the queries below replace them.
		if (shellServices == null) {
			shellServices = new com.elnotra.ui.rest.nga.data.ShellServices();
			shellServices.setIpAddress("0.0.0.0");
			shellServices.setMacid("00:00:00:00:00:00");
			shellServices.setBSSID("-1");
			shellServices.setSSID("-1");
			// vpmVersion is null here if setVpmVersion has not yet been called.
			shellServices.setVPMver(vpmVersion);
		}
		shellServices.setId(ic.string("STR.UNKNOWN"));
		shellServices.setModelNumber(ic.string("STR.UNKNOWN"));
		shellServices.setFirmwareVer(ic.string("STR.UNKNOWN"));
		shellServices.setOSVer(android.os.Build.VERSION.RELEASE);
		if (shellServicesState == null) {
			shellServicesState = new ShellServicesState();
		}

		// The sandbox token is forwarded through onAuthToken, which ignores a null token.
		try {
			// The token the service held when it became ready; later changes come through
			// onAuthToken.
			onAuthToken(platformManager.getSandboxConfig().authToken);

			WifiStatus wifiStatus = platformManager.getWifiStatus();
			EthernetStatus ethStatus = platformManager.getEthernetStatus();
			WifiSignal wifiSignal = platformManager.getWifiSignal();

			String ipAddress = "0.0.0.0";
			if (ethStatus != null && ethStatus.interfaceInfo.connected) {
				ipAddress = ethStatus.interfaceInfo.ip;
			} else if (wifiStatus != null && wifiStatus.interfaceInfo.connected) {
				ipAddress = wifiStatus.interfaceInfo.ip;
			}
			shellServices.setIpAddress(ipAddress);

			if (wifiStatus != null) {
				shellServices.setMacid(wifiStatus.details.macAddress);
				shellServices.setBSSID(wifiStatus.details.bssid);
				shellServices.setSSID(wifiStatus.details.ssid);
			}

			DeviceInfo deviceInfo = platformManager.getDeviceInfo();

			// These are reset to the unknown string before the device query, so a null DeviceInfo
			// does not leave values from an earlier call. In that case the OS version becomes
			// unknown too, while the model number keeps its last value.
			shellServices.setId(ic.string("STR.UNKNOWN"));
			shellServices.setFirmwareVer(ic.string("STR.UNKNOWN"));
			shellServices.setOSVer(ic.string("STR.UNKNOWN"));
			if (deviceInfo != null) {
				shellServices.setId(deviceInfo.serialNum);
				shellServices.setModelNumber(deviceInfo.modelNumber);
				shellServices.setFirmwareVer(deviceInfo.firmwareVersion);
				shellServices.setOSVer(android.os.Build.VERSION.RELEASE);
			}

			PowerInfo powerInfo = platformManager.getPowerInfo();
			if (powerInfo != null) {
				// Power source 1 counts as AC. For example, source 1 with battery level 80 gives
				// onAC true, charging true and 80% battery.
				shellServicesState.setIsOnAC(powerInfo.source == 1);
				setBatteryIsCharging(powerInfo.source, powerInfo.batteryLevel);
				shellServicesState.setBatteryPct((float) powerInfo.batteryLevel);
			}
			// Internet availability is written only when both the Wi-Fi and Ethernet statuses were
			// returned; otherwise the earlier value stays.
			if (wifiStatus != null) {
				shellServicesState.setIsOnWifi(wifiStatus.interfaceInfo.connected);
				if (ethStatus != null) {
					shellServicesState.setInternetIsAvailable(wifiStatus.interfaceInfo.connected
							|| ethStatus.interfaceInfo.connected);
				}
			}
			if (wifiSignal != null) {
				shellServicesState.setWifiPct((float) wifiSignal.level);
			}
			shellServicesState.setTs(System.currentTimeMillis());
			// Reached only if no query above threw. After an exception, this call does not attach
			// the state object to shellServices.
			shellServices.setState(shellServicesState);
		} catch (ServiceNotReadyException e) {
			Log.w(TAG, "Platform service not ready during touchscreen init: " + e);
		} catch (Exception e) {
			Log.w(TAG, "Touchscreen init query failed: " + e);
		}

		// Built outside the try, so the hardware commands are installed even when the platform
		// queries fail.
		if (shellServicesCommands == null) {
			shellServicesCommands = new ShellServicesCommands();
		}

		// Inject TouchScreen specific commands
		shellServicesCommands.setSetBrightness(getBrightnessCommand(ic));
		shellServicesCommands.setSetVolume(getVolumeCommand());
		shellServicesCommands.setSetLED(getLEDCommand(ic));
		shellServicesCommands.setSetNightMode(getNightModeCommand(ic));
		shellServicesCommands.setPlaySound(getPlaySoundCommand());

		shellServices.setCommands(shellServicesCommands);
		shellServices.setTs(System.currentTimeMillis());
	}

	// Power source 1 is AC; charging while below a full battery
	private void setBatteryIsCharging(int powerSource, float batteryPct) {
		boolean isAc = (powerSource == 1);
		// For example, source 1 at 100 gives false, source 1 at 57 gives true, and any other
		// source gives false whatever the level. Callers must ensure shellServicesState is
		// non-null.
		boolean isCharging = isAc && (batteryPct < 100F);
		shellServicesState.setBatteryIsCharging(isCharging);
	}

	/**
	 * A non-null token is passed to the plugin through setIhubToken. A null token is dropped, so
	 * the plugin keeps its previous one.
	 */
	@Override
	public void onAuthToken(final String newAuthToken) {
		if (newAuthToken != null) {
			shellServicesInterface.setIhubToken(newAuthToken);
		}
	}

	/**
	 * Only records the id in the static networkId field.
	 */
	@Override
	public void onNetworkId(String newNetworkId) {
		networkId = newNetworkId;
	}

	@Override
	public void onPlatformServicesStatus(boolean platformServicedReady) {
		// Readiness arriving after the plugin started builds the touchscreen model then.
		b_ServiceReady = platformServicedReady;
		// A false report only clears the flag; the model built earlier stays and nothing is
		// pushed. Each true report rebuilds the touchscreen fields and commands and then pushes
		// the whole ShellServices object.
		if (platformServicedReady) {
			initTouchscreen();
			shellServicesInterface.pushUpdate(shellServices);
		}
	}

	public void setVpmVersion(String version) {
	    // On a touchscreen the version can come before the service is ready; initTouchscreen
	    // applies it then.
	    vpmVersion = version;
	    // Pushes the whole ShellServices object rather than only the state, because the version
	    // belongs to the identity part.
	    if (shellServices != null) {
	        shellServices.setVPMver(version);
	        shellServicesInterface.pushUpdate(shellServices);
	    }
	}

	/**
	 * Charging is recomputed from the stored AC flag. For example, on AC a level of 100 clears
	 * charging while 95 sets it. The state changes under its own monitor, and pushUpdate runs
	 * after the lock is released.
	 */
	public void updateBatteryLevel(int level) {
		// Set the battery levels in the shellServicesState member

		if (shellServicesState != null) {
			synchronized (shellServicesState) {
				shellServicesState.setBatteryPct((float) level);
				shellServicesState.setTs(System.currentTimeMillis());
				setBatteryIsCharging(shellServicesState.isIsOnAC() ? 1 : 0, (float) level);
			}

			if (shellServicesInterface != null) {
				shellServicesInterface.pushUpdate(shellServicesState);
			}
		}
	}

	/**
	 * Only the two security flags change; the timestamp is left as is, unlike the power paths.
	 */
	public void updateDeviceSecurity(DeviceSecurityInfo info) {
		if (shellServicesState != null) {
			synchronized (shellServicesState) {
				shellServicesState.setDeviceSecurityEnabled(info.dsEnabled);
				shellServicesState.setFingerprintIdEnabled(info.fpEnabled);
			}

			if (shellServicesInterface != null) {
				shellServicesInterface.pushUpdate(shellServicesState);
			}
		}
	}

	/**
	 * The Ethernet status passed in takes priority, and the platform's current Wi-Fi status is the
	 * fallback. connected is true only if the chosen interface is connected, so with both down the
	 * state reports no internet and the address becomes 0.0.0.0. A ServiceNotReadyException from
	 * getWifiStatus skips the whole update.
	 */
	public void updateEthernetStatus(EthernetStatus newStatus) {
		try {
			WifiStatus wifiStatus = platformManager.getWifiStatus();
			if (shellServicesState != null) {
				String ipAddress = "0.0.0.0";
				boolean connected = false;
				if (newStatus != null && newStatus.interfaceInfo.connected) {
					ipAddress = newStatus.interfaceInfo.ip;
					connected = newStatus.interfaceInfo.connected;
				} else if (wifiStatus != null && wifiStatus.interfaceInfo.connected) {
					ipAddress = wifiStatus.interfaceInfo.ip;
					connected = wifiStatus.interfaceInfo.connected;
				}
				synchronized (shellServicesState) {
					shellServicesState.setInternetIsAvailable(connected);
				}
				// The address lives on shellServices, so it is written under that object's monitor
				// rather than the state's.
				synchronized (shellServices) {
					shellServices.setIpAddress(ipAddress);
				}
				if (shellServicesInterface != null) {
					shellServicesInterface.pushUpdate(shellServicesState);
				}
			}

		} catch (ServiceNotReadyException snre) {

		}
	}

	/**
	 * Sets the flag from the caller's value alone, without consulting Wi-Fi or Ethernet status.
	 */
	public void updateInternetStatus(boolean isConnected) {
		if (shellServicesState != null) {
			synchronized (shellServicesState) {
				shellServicesState.setInternetIsAvailable(isConnected);
			}

			if (shellServicesInterface != null) {
				shellServicesInterface.pushUpdate(shellServicesState);
			}
		}
	}

	/**
	 * Returns true only when the platform service is unavailable, after rerunning initMobile. The
	 * caller decides whether to push the refreshed model.
	 */
	public boolean updateMobile() {
		boolean pushUpdate = false;
		if (!platformManager.isServiceAvailable()) {
			initMobile();
			pushUpdate = true;
		}
		return pushUpdate;
	}

	/**
	 * Uses the stored battery percentage to recompute charging. For example, switching to source 1
	 * with 100 stored leaves charging false, and with 60 stored sets it true.
	 */
	public void updatePowerState(int powerSource) {

		// Set the battery levels in the shellServicesState member

		if (shellServicesState != null) {
			synchronized (shellServicesState) {
				shellServicesState.setIsOnAC(powerSource == 1);
				shellServicesState.setTs(System.currentTimeMillis());
				setBatteryIsCharging(powerSource, shellServicesState.getBatteryPct());
			}

			if (shellServicesInterface != null) {
				shellServicesInterface.pushUpdate(shellServicesState);
			}

		}
	}

	/**
	 * Only the Wi-Fi percentage changes; the level is cast to float and the timestamp is left as
	 * is.
	 */
	public void updateWifiSignal(WifiSignal wifiSignal) {

		if (shellServicesState != null) {
			shellServicesState.setWifiPct((float) wifiSignal.level);
			if (shellServicesInterface != null) {
				shellServicesInterface.pushUpdate(shellServicesState);
			}
		}
	}

	/**
	 * The fetched Ethernet status still wins over the new Wi-Fi status when choosing the address.
	 * With no Ethernet status, internet availability follows Wi-Fi alone. A
	 * ServiceNotReadyException from getEthernetStatus skips every change and the push.
	 */
	public void updateWifiStatus(WifiStatus newStatus) {
		try {

			EthernetStatus ethernetStatus = platformManager.getEthernetStatus();

			String ipAddress = "0.0.0.0";
			if (ethernetStatus != null && ethernetStatus.interfaceInfo.connected) {
				ipAddress = ethernetStatus.interfaceInfo.ip;
			} else if (newStatus != null && newStatus.interfaceInfo.connected) {
				ipAddress = newStatus.interfaceInfo.ip;
			}

			// shellServices and shellServicesState are used directly here, so one of the init
			// methods must already have created them.
			shellServices.setIpAddress(ipAddress);

			if (newStatus != null) {
				shellServicesState.setIsOnWifi(newStatus.interfaceInfo.connected);
				shellServices.setMacid(newStatus.details.macAddress);
				shellServices.setBSSID(newStatus.details.bssid);
				shellServices.setSSID(newStatus.details.ssid);

				if (ethernetStatus != null) {
					shellServicesState.setInternetIsAvailable(newStatus.interfaceInfo.connected
							|| ethernetStatus.interfaceInfo.connected);
				} else {
					shellServicesState.setInternetIsAvailable(newStatus.interfaceInfo.connected);
				}
			}

			if (shellServicesInterface != null) {
				shellServicesInterface.pushUpdate(shellServicesState);
			}

		} catch (ServiceNotReadyException snre) {

		}
	}

}
