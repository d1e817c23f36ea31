/*
 * Builds a map of camera view models, keyed by camera item id, from the gateway's camera item list
 * and the matching device instances in the UI state. createCameraMap derives each camera's online
 * state, icon, sort and status text through the build helpers. When an instance exists, it also
 * derives the stream channels, capture actions and event-rule support via setEventRuleInfo. Relay
 * URLs, credentials and background images are copied from the camera with the same id in
 * state.cameraMap, so that earlier map must still be in the state when this runs. Output branches
 * on gateway offline state and on whether the session is at least Version.V4_4.
 */
package com.elnotra.ui.rest.nga.lifestyle.camera;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.i18n.ICGlobalFactory;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.v501.Function;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.data.v501.Point;
import com.elnotra.ui.rest.nga.resources.UIResource;
import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.util.DeviceSort;
import com.elnotra.ui.rest.nga.util.DeviceType;
import com.elnotra.ui.rest.nga.util.Utilities;
import com.elnotra.ui.rest.nga.util.Version;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("deprecation")
public class CameraFactory {
	
	public static final String		CAMERA_ICON											= "symCameras";
	/**
	 * Used three ways: as the default passed to getDevicePrefix, as the instance type for
	 * getInstanceByIndex, and as the command namespace for getActionForCommand.
	 */
	public static final String		CAMERA_ID											= "camera";
	/**
	 * Matched as a substring of the instance tags and of the camera's final tag string to mark
	 * doorbell cameras.
	 */
	private static final String		DOORBELL_TAG										= "doorbell";
	/**
	 * Codec given to the extra fallback channel added after each RTSP channel.
	 */
	private static final String		FLV_CODEC											= "flv-h264";
	public static final String		HTTPS_JPEG_CODEC									= "https-jpeg";
	/**
	 * Fixed output numbers for the two JPEG channels appended to every camera that has an
	 * instance; they are also the keys used to find the previous relay settings for those
	 * channels.
	 */
	public static final int			LARGE_JPEG_CHANNEL_NUMBER							= 90;
	public static final int			MEDIUM_JPEG_CHANNEL_NUMBER							= 91;
	/**
	 * Compared case-insensitively with each item's hardware type; a match marks the motion sensor
	 * unsupported and turns motion-trigger rules off.
	 */
	public static final List<String> CAMERA_TYPES_WITH_NO_MOTION						= Arrays.asList("GE_IS_IC_1000,SerComm_8021,SerComm_nv412a,SerComm_NV432".split(","));
	/**
	 * Channels whose codec equals this, ignoring case, get an extra FLV fallback channel.
	 */
	private static final String		RTSP_CODEC											= "rtspHttps-h264";
	/**
	 * Instance error codes that, while the camera is online, produce a localized trouble text and
	 * the internal-battery trouble flag; only the first match in the instance's list is used.
	 */
	private static final List<String> DOORBELL_CAMERA_ERROR_CODES						= Arrays.asList("3.802-CAMERA_BATTERY_FAILURE_INTERNAL"
	,"3.803-CAMERA_BATTERY_WARNING_INTERNAL"
	,"3.804-CAMERA_HARDWARE_FAILURE"
	,"3.805-CAMERA_POWER_FAILURE"
	,"3.806-CAMERA_POWER_OVER"
	,"3.807-CAMERA_POWER_UNDER");
	static final Logger				log													= LoggerFactory.getLogger(CameraFactory.class);

	/**
	 * The id keys both the result map and state.cameraMap, and prefixes command paths such as id +
	 * "/newClip".
	 */
	private static String buildCameraItemId(HttpSession session, String index) {
		return Utilities.getDevicePrefix(session, DeviceType.CAMERA, CAMERA_ID) + index;
	}
	
	private static String buildIcon(String status, String instanceStatus) {
		return buildIcon(status, instanceStatus, false, false, false);
	}

	/**
	 * Online icons follow a fixed precedence: trouble, then low battery, then doorbell, then plain
	 * camera. For example, an online doorbell camera with low battery gets devStatLowBatt. Any
	 * non-online state goes to Utilities.buildNonOkIcon and ignores the flags.
	 */
	private static String buildIcon(String status, String instanceStatus, boolean isDoorbellCamera, boolean isLowBattery, boolean hasTamperedTrouble) {
		return Utilities.isInOnlineState(status, instanceStatus) ? hasTamperedTrouble ? "devStatTamper" : isLowBattery ? "devStatLowBatt" : isDoorbellCamera ? "devStatOKdbcam" : "devStatOKcamera" : Utilities.buildNonOkIcon(status, instanceStatus);
	}

	private static String buildStatusText(String status, String instanceStatus, ICGlobal globals) {
		return buildStatusText(status, instanceStatus, false, globals);
	}

	/**
	 * Online cameras get empty text unless the battery is low, which gives the localized
	 * low-battery string; other states use the shared non-OK text.
	 */
	private static String buildStatusText(String status, String instanceStatus, boolean isLowBattery, ICGlobal globals) {
		return Utilities.isInOnlineState(status, instanceStatus) ? isLowBattery ? globals.string("STR.SERVER.LOW.BATTERY") : "" : Utilities.buildNonOkStatusText(status, instanceStatus, globals);
	}

	/**
	 * Only the first item list whose type matches the camera list type is processed; the break
	 * after its items ends the search. A null or camera-less list gives an empty map. Items with
	 * the same index build the same id, so the later one replaces the earlier.
	 */
	public static Map<String, Camera> createCameraMap(UIResource.UIState state, List<ItemList> itemListList) {
		HttpSession session = state.getSession();
		ICGlobal globals = ICGlobalFactory.getInstanceForSessionLocale(session);
		// Gates doorbell tagging from the item flag or instance tags, error-code and battery
		// trouble, and motion-trigger support.
		boolean version44 = Version.isGreaterThanOrEqualTo(state.getSession(), Version.V4_4);

		// Create the assignment bucket
		Map<String, Camera> itemMap = new HashMap<String, Camera>();

		if (itemListList != null) {

			// Find the camera item list and cycle through all its items

			for (ItemList itemList : itemListList) {
				if (!itemList.getType().equals(DeviceType.CAMERA.getListType())) {
					continue;
				}
				// Cycle through the items
				for (ItemList.Item item : itemList.getItem()) {
					// Create an assignment instance
					Camera camera = new Camera();

					String id = buildCameraItemId(session, item.getIndex());
					camera.setId(id);
					
					camera.setDevIndex(Utilities.getDeviceItemIndex(DeviceType.CAMERA, item.getDevId()));

					camera.setName(item.getName());
					
					// A null hardware type matches nothing, since equalsIgnoreCase returns false
					// for null.
					boolean typeExists = CAMERA_TYPES_WITH_NO_MOTION.stream().anyMatch(type -> type.equalsIgnoreCase(item.getHwType()));//item type that doesn't support motion 
					
					camera.setMotionSensorSupported(!typeExists);

					// get properties from corresponding instance
					Instance instance = Utilities.getInstanceByIndex(state
							.getInstances(), item.getIndex(), CAMERA_ID);

					// With the gateway offline, no instance data is read. The camera is forced
					// offline and the status helpers get empty statuses. The channels, clip
					// channel and background images of the previous camera with the same id are
					// reused as they were.
					if (state.getGateway().isOffline()) {
						camera.setOnline(false);
						camera.setIcon(buildIcon("", ""));
						camera.setSort(getSort("", ""));
						camera.setStatusText(buildStatusText("", "", globals));
						// Doorbell tagging here comes straight from the item flag, with no version
						// check.
						camera.setTags(item.isDoorbellCamera() ? "camera,ip,doorbell" : "camera,ip");
						Camera previousCamera = null;
						if (state.cameraMap != null) {
							previousCamera = state.cameraMap.get(id);
						}
						if (previousCamera != null) {
							camera.setBackgroundImages(previousCamera.getBackgroundImages());
							camera.setChannels(previousCamera.getChannels());
							camera.setClipChannel(previousCamera.getClipChannel());
						}
						boolean isDoorbellCamera = item.isDoorbellCamera();
						// Unlike the online path, motion triggers here need neither Version.V4_4
						// nor a motion instance; only the hardware type and the site preference
						// count.
						boolean supportsMotionTriggers = !typeExists 
																&& "enabled".equalsIgnoreCase(state.getSitePreferencesInstance().getPreference("service/deviceSupport/cameraPIRTriggers"));
						setEventRuleInfo(state, id, camera, isDoorbellCamera, supportsMotionTriggers);
					} else {
						String gatewayStatus = item.getStatus().toLowerCase();
						// Base tags, replaced later only for doorbell instances when version44
						// holds.
						camera.setTags("camera,ip");

						// Without a matching instance, only status-derived fields are set: there
						// are no channels, capture actions or event rules, and zero audio streams.
						if (instance == null) {

							camera.setOnline(Utilities.isInOnlineState(gatewayStatus, null));
							camera.setSort(getSort(gatewayStatus, null));
							camera.setStatusText(buildStatusText(gatewayStatus, null, globals));
							boolean isDoorbellCamera = false;
							// Null-safe check of the item's boxed doorbell flag.
							if (version44 && item.isDoorbellCamera() != null && item.isDoorbellCamera().booleanValue()) {
								camera.setTags("camera,ip,doorbell");
								isDoorbellCamera = true;
							}
							camera.setIcon(buildIcon(gatewayStatus, null, isDoorbellCamera, false, false));
							camera.setAudioStreamsAvailable(0);
						} else {
							
							// Instance status may be absent; null is then passed through to the
							// status helpers.
							String instanceStatus = (instance.getStatus() != null) ? instance.getStatus().value().toLowerCase() : null;
							camera.setOnline(Utilities.isInOnlineState(gatewayStatus, instanceStatus));
							boolean isDoorbellCamera = false;
							boolean isLowBattery = false;
							Camera previousCamera = null;

							if (version44) {
								// contains is a substring test on the whole tag string; the
								// instance tags then replace the defaults, with "ip," put in
								// front.
								if (!Utilities.isEmpty(instance.getTags()) && instance.getTags().contains(DOORBELL_TAG)) {
									camera.setTags("ip," + instance.getTags());
									isDoorbellCamera = true;
								}
								// Error codes are only read while online, so an offline camera
								// gets no trouble text from them.
								if (camera.isOnline()) {
									String errorCodeList = Utilities.getPointValue(instance, "trouble/errorCodeList");
									if (!Utilities.isEmpty(errorCodeList)) {
										// Codes are split on commas without trimming, so each must
										// match exactly; "3.805-CAMERA_POWER_FAILURE" matches, but
										// the same code with a leading space does not.
										String[] errorCodes = errorCodeList.split(",");
										for (String errorCode : errorCodes) {
											if (DOORBELL_CAMERA_ERROR_CODES.contains(errorCode)) {
												camera.setTroubleText(globals.string("STR.ERRORCODES.".concat(String.valueOf(errorCode))));
												camera.setInternalBatteryTrouble(true);
												break;//only show 1 error message
											}
										}
									}
								}
								// Battery is only checked when no internal-battery error code was
								// found, so that error's trouble text is kept; "1" or "low", in
								// any case, counts as low.
								if (!camera.isInternalBatteryTrouble()) {
									String battery = Utilities.getPointValue(instance, "battery/low");
									isLowBattery = Arrays.asList("1","low").contains(battery.toLowerCase());
									camera.setTroubleText(Utilities.buildTroubleText(gatewayStatus, null, isLowBattery, globals));
								}
							}
							
							// The internal-battery trouble flag is what selects the tamper icon
							// here.
							camera.setIcon(buildIcon(gatewayStatus, instanceStatus, isDoorbellCamera, isLowBattery, camera.isInternalBatteryTrouble()));
							camera.setSort(getSort(gatewayStatus, instanceStatus));
							camera.setStatusText(buildStatusText(gatewayStatus, instanceStatus, isLowBattery, globals));
							
							// Check for audio
							String upstreamAudio = Utilities.getMetaDataValue(instance, "camera/upstreamAudio");

							// The stream count is read only when upstream audio metadata is
							// present. An empty count gives 0, and a non-numeric one makes the
							// Integer constructor throw NumberFormatException.
							if (!Utilities.isEmpty(upstreamAudio)) {

								String audioStreamsAvailable = Utilities.getPointValue(instance, "camera/audioStreamsAvailable");

								camera.setAudioStreamsAvailable( Utilities.isEmpty(audioStreamsAvailable) ? 0 : (new Integer(audioStreamsAvailable)).intValue());
							}
							// Command-style capture actions are set for every camera with an
							// instance, alongside the REST actions below.
							camera.setCaptureClipAction(UIResource.ClientResource.getActionForCommand(state, CAMERA_ID, id + "/newClip"));
							camera.setCaptureSnapshotAction(UIResource.ClientResource.getActionForCommand(state, CAMERA_ID, id + "/newSnapshot"));
							// check for Default clip channel
							String clipChannelValue = Utilities.getMetaDataValue(instance, "camera/defaultClipChannel");
							// The clip channel is set only for a non-empty, all-digit value;
							// otherwise the camera keeps its default.
							if (!Utilities.isEmpty(clipChannelValue) && StringUtils.isNumeric(clipChannelValue)) {
								camera.setClipChannel(Integer.parseInt(clipChannelValue));
							}
							
							// Motion triggers need all four: version44, a hardware type not in the
							// no-motion list, a "motion" instance at the same index, and the site
							// preference set to enabled.
							boolean supportsMotionTriggers = version44 && !typeExists && Utilities.getInstanceByIndex(state.getInstances(), item.getIndex(), "motion") != null
									&& "enabled".equalsIgnoreCase(state.getSitePreferencesInstance().getPreference("service/deviceSupport/cameraPIRTriggers"));
							
							// Doorbell rule support follows the final tag string, so it is true
							// only when the doorbell instance tags were applied above.
							setEventRuleInfo(state, id, camera, camera.getTags().contains(DOORBELL_TAG), supportsMotionTriggers);

							// Check for RESTful action/parameters for new clip
							// and new snapshot
							Function function = Utilities.getFunction(instance, "instance/config");
							String action;
							String[][] parameters = null;

							// A config function takes precedence: both captures post to its
							// action, with "video-clip" or "snapshot" paired with "rra_#". Without
							// it, snapshot and clip each use their own point's href with value
							// "1", and either may stay unset.
							if (function != null) {
								parameters = new String[1][2];
								action = function.getAction();
								camera.setCaptureClipRestAction(action);
								parameters[0][0] = "video-clip";
								parameters[0][1] = "rra_#";
								camera.setCaptureClipRestParameters(parameters);

								camera.setCaptureSnapshotRestAction(action);
								// A new array is allocated so the clip parameters already handed
								// to the camera are not overwritten if the setter keeps the
								// reference.
								parameters = new String[1][2];
								parameters[0][0] = "snapshot";
								parameters[0][1] = "rra_#";
								camera.setCaptureSnapshotRestParameters(parameters);
							} else {
								Point point = Utilities.getPoint(instance, "camera/snapshot");
								if (point != null) {
									action = point.getHref();
									parameters = new String[1][2];
									camera.setCaptureSnapshotRestAction(action);
									parameters[0][0] = "value";
									parameters[0][1] = "1";
									camera.setCaptureSnapshotRestParameters(parameters);
								}
								point = Utilities.getPoint(instance, "camera/videoClip");
								if (point != null) {
									action = point.getHref();
									parameters = new String[1][2];
									camera.setCaptureClipRestAction(action);
									parameters[0][0] = "value";
									parameters[0][1] = "1";
									camera.setCaptureClipRestParameters(parameters);
								}
							}

							// The previous camera supplies background images here and relay
							// settings per channel below.
							if (state.cameraMap != null) {
								previousCamera = state.cameraMap.get(id);
							}
							if (previousCamera != null) {
								// Only non-empty previous background images are copied.
								if (!Utilities.isEmpty(previousCamera.getBackgroundImages())) {
									camera.setBackgroundImages(previousCamera.getBackgroundImages());
								}
							}

							// Add all the supported distinct channel combinations
							List<Channel> channels = new LinkedList<Channel>();
							// A missing or non-numeric count leaves channelCount at 0, so only
							// index 0 is probed.
							String channelCountValue = Utilities.getMetaDataValue(instance, "camera/numChannels");
							int channelCount = 0;
							// Output channel numbers start at 1 and advance only when a channel is
							// added, independent of the metadata index i.
							int channelNumber = 1;
							if (!Utilities.isEmpty(channelCountValue) && StringUtils.isNumeric(channelCountValue)) {
								channelCount = Integer.parseInt(channelCountValue);
							}
							// Indexes 0 through channelCount inclusive are probed; for example,
							// numChannels 2 probes indexes 0, 1 and 2. Any index without codec
							// metadata is skipped.
							for (int i = 0; i <= channelCount; i ++) {
								// get all the info necessary for this channel option
								String codecs = Utilities.getMetaDataValue(instance, "camera/channelCodec", "video.channel.codec.".concat(String.valueOf(i)));
								if (codecs != null) {

									String sandboxStream = Utilities.getMetaDataValue(instance, "camera/sandboxStream", "video.channel.sandboxStream.".concat(String.valueOf(i)));
									String audio = Utilities.getMetaDataValue(instance, "camera/channelAudio", "video.channel.audio.".concat(String.valueOf(i)));
									String maxBitrateKbS = Utilities.getMetaDataValue(instance, "camera/channelMaxBitrateKb", "video.channel.maxBitrateKb.".concat(String.valueOf(i)));
									String maxHeightS = Utilities.getMetaDataValue(instance, "camera/channelMaxHeight", "video.channel.maxHeight.".concat(String.valueOf(i)));
									String maxWidthS = Utilities.getMetaDataValue(instance, "camera/channelMaxWidth", "video.channel.maxWidth.".concat(String.valueOf(i)));
									int maxBitrateKb, maxHeight, maxWidth;
									maxBitrateKb = maxWidth = maxHeight = 0;

									// Values parse in order, so a failure keeps what was parsed
									// before it and leaves the rest at 0; "500", "abc", "640"
									// gives bitrate 500, height 0 and width 0.
									try {
										maxBitrateKb = !Utilities.isEmpty(maxBitrateKbS) ? Integer.parseInt(maxBitrateKbS) : 0;
										maxHeight = !Utilities.isEmpty(maxHeightS) ? Integer.parseInt(maxHeightS) : 0;
										maxWidth = !Utilities.isEmpty(maxWidthS) ? Integer.parseInt(maxWidthS) : 0;
									} catch (NumberFormatException nfe) {
										log.error("CameraFactory NumberFormatException on parsing camera properties (maxBitrateKb, maxHeight, maxWidth): ", nfe);
									} catch (Exception ex) {
										log.error("CameraFactory exception: ", ex);
									}
									// don't add thumbnail-only channels
									if (maxWidth != 160) {
										// Reached for any width other than 160, including 0 after
										// a failed parse. Relay URL and credentials come from the
										// previous camera's channel with the same output number.
										Channel tmpChannel = new Channel();
										// preserve current config for similar previous channel
										Channel previousChannel = null;
										if (previousCamera != null) {
											if (previousCamera.getChannels() != null) {
												previousChannel = previousCamera.getChannelByNumber(channelNumber);
												if (previousChannel != null) {
													tmpChannel.setRelayStreamUrl(previousChannel.getRelayStreamUrl());
													tmpChannel.setUsername(previousChannel.getUsername());
													tmpChannel.setPassword(previousChannel.getPassword());
												}
											}
										}
										
										tmpChannel.setChannelNumber(channelNumber);
										tmpChannel.setAudio(audio);
										tmpChannel.setCodec(codecs);
										tmpChannel.setMaxBitrateKb(maxBitrateKb);
										tmpChannel.setMaxHeight(maxHeight);
										tmpChannel.setMaxWidth(maxWidth);
										tmpChannel.setSandboxStream(sandboxStream);
										channels.add(tmpChannel);

										// specifically add the RTMP/FLV fallback channel that
										// corresponds to this RTSP channel
										if (RTSP_CODEC.equalsIgnoreCase(codecs)) {

											// get the appropriate FLV
											// fallback channel number
											int fallbackChannel = channelNumber + 10;
											// The fallback number is the RTSP channel's number
											// plus 10, so RTSP channel 2 gets FLV channel 12. It
											// copies that channel's limits and does not advance
											// channelNumber.
											tmpChannel = new Channel();
											// preserve current config for similar fallback channel
											if (previousCamera != null) {
												if (previousCamera.getChannels() != null) {
													previousChannel = previousCamera.getChannelByNumber(fallbackChannel);
													if (previousChannel != null) {
														tmpChannel.setRelayStreamUrl(previousChannel.getRelayStreamUrl());
														tmpChannel.setUsername(previousChannel.getUsername());
														tmpChannel.setPassword(previousChannel.getPassword());
													}
												}
											}
											
											tmpChannel.setChannelNumber(fallbackChannel);
											tmpChannel.setAudio(audio);
											tmpChannel.setCodec(FLV_CODEC);
											tmpChannel.setMaxBitrateKb(maxBitrateKb);
											tmpChannel.setMaxHeight(maxHeight);
											tmpChannel.setMaxWidth(maxWidth);
											tmpChannel.setSandboxStream(sandboxStream);
											channels.add(tmpChannel);
										}
										// Advanced after the channel and any fallback, so the next
										// metadata channel gets the next number.
										channelNumber++;
									}
								}
							}
							// add Big jpeg stream with hardcoded channel number
							Channel tmpChannel = new Channel();
							// preserve current config for similar previous channel
							Channel previousChannel = null;
							if (previousCamera != null) {
								if (previousCamera.getChannels() != null) {
									previousChannel = previousCamera.getChannelByNumber(LARGE_JPEG_CHANNEL_NUMBER);
									if (previousChannel != null) {
										tmpChannel.setRelayStreamUrl(previousChannel.getRelayStreamUrl());
										tmpChannel.setUsername(previousChannel.getUsername());
										tmpChannel.setPassword(previousChannel.getPassword());
									}
								}
							}
							
							// Large JPEG channel: 640 wide, 320 high, bitrate 512, with no audio
							// or sandbox stream set.
							tmpChannel.setChannelNumber(LARGE_JPEG_CHANNEL_NUMBER);
							tmpChannel.setCodec(HTTPS_JPEG_CODEC);
							tmpChannel.setMaxBitrateKb(512);
							tmpChannel.setMaxHeight(320);
							tmpChannel.setMaxWidth(640);
							channels.add(tmpChannel);

							// add med res jpeg
							tmpChannel = new Channel();
							if (previousCamera != null) {
								if (previousCamera.getChannels() != null) {
									previousChannel = previousCamera.getChannelByNumber(MEDIUM_JPEG_CHANNEL_NUMBER);
									if (previousChannel != null) {
										tmpChannel.setRelayStreamUrl(previousChannel.getRelayStreamUrl());
										tmpChannel.setUsername(previousChannel.getUsername());
										tmpChannel.setPassword(previousChannel.getPassword());
									}
								}
							}
							
							// Medium JPEG channel: 320 wide, 240 high, bitrate 256.
							tmpChannel.setChannelNumber(MEDIUM_JPEG_CHANNEL_NUMBER);
							tmpChannel.setCodec(HTTPS_JPEG_CODEC);
							tmpChannel.setMaxBitrateKb(256);
							tmpChannel.setMaxHeight(240);
							tmpChannel.setMaxWidth(320);
							channels.add(tmpChannel);

							// The list order is metadata channels, each followed by any fallback,
							// then channel 90, then channel 91.
							camera.setChannels(channels);
							String upstreamAudioCodec = Utilities.getMetaDataValue(instance, "camera/upstreamAudio", "video.upstreamAudioCodecs");
							camera.setUpstreamAudioCodec(upstreamAudioCodec);
						}
					}
					// Every camera item is stored under its id, whichever branch built it.
					itemMap.put(id, camera);
				}
				break;
			}
		}
		return itemMap;
	}

	/**
	 * Online cameras share the camera sort value; others get the sort for their non-OK state.
	 */
	private static DeviceSort getSort(String status, String instanceStatus) {
		return Utilities.isInOnlineState(status, instanceStatus) ? DeviceSort.CAMERA : Utilities.buildNonOkSort(status, instanceStatus);
	}

	/**
	 * Sets the four rule-support flags, then reads each back and attaches a change-rule command
	 * (id plus a fixed suffix) only to supported rules, so the flags must be set before the reads.
	 * The motion flag covers clip capture and chime on motion; the doorbell flag covers clip
	 * capture and chime on press.
	 */
	private static void setEventRuleInfo(UIResource.UIState state, String id, Camera camera, boolean isDoorbellCamera, boolean isCameraMotionSupported) {
		camera.getCameraCaptureClipOnEventRule(RuleEventType.CAMERA_MOTION).setRuleSupported(isCameraMotionSupported);
		camera.getCameraPlayChimeToneOnEventRule(RuleEventType.WSH_CAMERA_MOTION_PLAY_CHIME_TONE).setRuleSupported(isCameraMotionSupported);
		camera.getCameraCaptureClipOnEventRule(RuleEventType.DOORBELL_PRESS).setRuleSupported(isDoorbellCamera);
		camera.getCameraPlayChimeToneOnEventRule(RuleEventType.WSH_DOORBELL_PRESS_PLAY_CHIME_TONE).setRuleSupported(isDoorbellCamera);
		if (camera.getCameraCaptureClipOnEventRule(RuleEventType.CAMERA_MOTION).isRuleSupported()) {
			camera.getCameraCaptureClipOnEventRule(RuleEventType.CAMERA_MOTION).setChangeRuleCaptureClipOnEventAction(UIResource.ClientResource.getActionForCommand(state, CAMERA_ID, id + "/changeRule_captureClipOnMotion"));
		}
		if (camera.getCameraCaptureClipOnEventRule(RuleEventType.DOORBELL_PRESS).isRuleSupported()) {
			camera.getCameraCaptureClipOnEventRule(RuleEventType.DOORBELL_PRESS).setChangeRuleCaptureClipOnEventAction(UIResource.ClientResource.getActionForCommand(state, CAMERA_ID, id + "/changeRule_captureClipOnDoorbellPress"));
		}
		if (camera.getCameraPlayChimeToneOnEventRule(RuleEventType.WSH_CAMERA_MOTION_PLAY_CHIME_TONE).isRuleSupported()) {
			camera.getCameraPlayChimeToneOnEventRule(RuleEventType.WSH_CAMERA_MOTION_PLAY_CHIME_TONE).setChangeRulePlayChimeToneOnEventAction(UIResource.ClientResource.getActionForCommand(state, CAMERA_ID, id + "/changeRule_playChimeToneOnCameraMotion"));
		}
		if (camera.getCameraPlayChimeToneOnEventRule(RuleEventType.WSH_DOORBELL_PRESS_PLAY_CHIME_TONE).isRuleSupported()) {
			camera.getCameraPlayChimeToneOnEventRule(RuleEventType.WSH_DOORBELL_PRESS_PLAY_CHIME_TONE).setChangeRulePlayChimeToneOnEventAction(UIResource.ClientResource.getActionForCommand(state, CAMERA_ID, id + "/changeRule_playChimeToneOnButtonPressed"));
		}
	}
}
