/*
 * Holds camera data for the UI. Most fields are filled through package-private setters by code in
 * this package and read back through public getters. Background image URLs are kept per image
 * size, and the size set most recently becomes the default for the no-argument lookup. Four rule
 * objects, two for clip capture and two for chime tones, are created with each camera and handed
 * out by event type. Trouble is derived from the status text together with the internal-battery
 * flag.
 */
package com.elnotra.ui.rest.nga.lifestyle.camera;

import com.elnotra.ui.rest.nga.rules.base.RuleEventType;
import com.elnotra.ui.rest.nga.util.DeviceSort;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data object holding camera related data for the UI.
 */
public class Camera
{
   /**
    * Boxed, so it stays null until setAudioStreamsAvailable is called.
    */
   private Integer audioStreamsAvailable;

   // background image per image size
   private Map<String, String> backgroundImages;

   /**
    * Clip capture and snapshot capture each keep a plain action, a REST action and a
    * two-dimensional array of REST parameters, all stored and returned as given.
    */
   private String captureClipAction;
   private String captureClipRestAction;
   private String[][] captureClipRestParameters;

   private String captureSnapshotAction;
   private String captureSnapshotRestAction;
   private String[][] captureSnapshotRestParameters;

   private List<Channel> channels;

   /**
    * Stays 0 until setClipChannel is called.
    */
   private int clipChannel;

   /**
    * Created eagerly, so the rule getters return a non-null object for each event type they map;
    * callers receive these same instances and change them in place.
    */
   private CaptureClipOnEvent  captureClipMotionRule           = new CaptureClipOnEvent();
   private CaptureClipOnEvent  captureClipDoorbellPressRule    = new CaptureClipOnEvent();
   private PlayChimeToneOnEvent playChimeToneMotionRule        = new PlayChimeToneOnEvent();
   private PlayChimeToneOnEvent playChimeToneDoorbellPressRule = new PlayChimeToneOnEvent();

   private String devIndex;
   private String icon;
   private String id;
   private boolean isInternalBatteryTrouble;
   private boolean isMotionSensorSupported;
   private boolean isOnline;
   /**
    * Size passed to the latest setBackgroundImage call; setBackgroundImages does not change it.
    */
   private String lastImageSize;
   private String name;
   private DeviceSort sort;
   private String statusText;
   private String tags;
   private String troubleText;
   private String upstreamAudioCodec;

   /**
    * Returns the number of audio streams available for this device
    *
    * @return the number of audio streams available for this device
    */
   public Integer getAudioStreamsAvailable()
   {
      return audioStreamsAvailable;
   }

   public String getBackgroundImage()
   {
      // A null map means no image has been set for any size.
      if (backgroundImages == null) { return null; }

      // Example: after setBackgroundImage("small", a) and then setBackgroundImage("large", b),
      // this returns b.
      return backgroundImages.get(lastImageSize);
   }

   public String getBackgroundImage(final String imageSize)
   {
      if (backgroundImages == null) { return null; }

      return backgroundImages.get(imageSize);
   }

   public Map<String, String> getBackgroundImages()
   {
      return backgroundImages;
   }

   /**
   * Returns the UI object representing the camera capture clip rule for the specified event type or null.
   *
   * @param ruleEvent the camera rule event type
   * @return the UI object representing the camera clip capture rule
   */
   public CaptureClipOnEvent getCameraCaptureClipOnEventRule(final RuleEventType ruleEvent)
   {
      // Only CAMERA_MOTION and DOORBELL_PRESS are mapped; every other event type returns null, and
      // a null argument throws NullPointerException from the enum switch.
      switch (ruleEvent)
      {
         case CAMERA_MOTION:
            return captureClipMotionRule;
         case DOORBELL_PRESS:
            return captureClipDoorbellPressRule;
      }

      return null;
   }

   /**
   * Returns the UI object representing the camera play chime tone rule for the specified event type or null.
   *
   * @param ruleEvent the camera rule event type
   * @return the UI object representing the camera play chime tone rule
   */
   public PlayChimeToneOnEvent getCameraPlayChimeToneOnEventRule(final RuleEventType ruleEvent)
   {
      // Uses a different pair of event types from the clip-capture lookup, so passing
      // CAMERA_MOTION here yields null.
      switch (ruleEvent)
      {
         case WSH_CAMERA_MOTION_PLAY_CHIME_TONE:
            return playChimeToneMotionRule;
         case WSH_DOORBELL_PRESS_PLAY_CHIME_TONE:
            return playChimeToneDoorbellPressRule;
      }

      return null;
   }

   public String getCaptureClipAction()
   {
      return captureClipAction;
   }

   public String getCaptureClipRestAction()
   {
      return captureClipRestAction;
   }

   public String[][] getCaptureClipRestParameters()
   {
      return captureClipRestParameters;
   }

   public String getCaptureSnapshotAction()
   {
      return captureSnapshotAction;
   }

   public String getCaptureSnapshotRestAction()
   {
      return captureSnapshotRestAction;
   }

   public String[][] getCaptureSnapshotRestParameters()
   {
      return captureSnapshotRestParameters;
   }

   public Channel getChannelByNumber(final int channelNumber)
   {
      // Linear scan that returns the first channel with the number; channels must have been set
      // first, since iterating a null list throws NullPointerException.
      for (final Channel channel : channels)
      {
         if (channel.getChannelNumber() == channelNumber) { return channel; }
      }
      return null;
   }

   public List<Channel> getChannels()
   {
      return channels;
   }

   public int getClipChannel()
   {
      return clipChannel;
   }

   public String getDevIndex()
   {
      return devIndex;
   }

   public String getIcon()
   {
      return icon;
   }

   public String getId()
   {
      return id;
   }

   public String getName()
   {
      return name;
   }

   public DeviceSort getSort()
   {
      return sort;
   }

   public String getStatusText()
   {
      return statusText;
   }

   public String getTags()
   {
      return tags;
   }

   public String getTroubleText()
   {
      return troubleText;
   }

   public String getUpstreamAudioCodec()
   {
      return upstreamAudioCodec;
   }

   public boolean hasTrouble()
   {
      // Any status text other than the empty string counts as trouble, null included; for example,
      // an empty status text with no battery trouble gives false.
      return !"".equals(statusText) || isInternalBatteryTrouble();
   }

   public boolean isInternalBatteryTrouble()
   {
      return isInternalBatteryTrouble;
   }

   public boolean isMotionSensorSupported()
   {
      return isMotionSensorSupported;
   }

   public boolean isOnline()
   {
      return isOnline;
   }

   public void setAudioStreamsAvailable(final Integer audioStreamsAvailable)
   {
      this.audioStreamsAvailable = audioStreamsAvailable;
   }

   public void setBackgroundImage(final String size, final String url)
   {
      // The map is created lazily on the first call, so the getters must handle null.
      if (backgroundImages == null)
      {
         backgroundImages = new HashMap<String, String>();
      }

      // Setting the same size again replaces its URL and makes it the default again.
      lastImageSize = size;
      backgroundImages.put(size, url);
   }

   public void setBackgroundImages(final Map<String, String> backgroundImages)
   {
      // Replaces the whole map by reference; lastImageSize keeps its old value, so the no-argument
      // getter may then find no entry.
      this.backgroundImages = backgroundImages;
   }

   /**
    * Package-private, like most setters here, so only code in this package can fill these fields.
    */
   void setCaptureClipAction(final String captureClipAction)
   {
      this.captureClipAction = captureClipAction;
   }

   void setCaptureClipRestAction(final String captureClipRestAction)
   {
      this.captureClipRestAction = captureClipRestAction;
   }

   void setCaptureClipRestParameters(final String[][] captureClipRestParameters)
   {
      this.captureClipRestParameters = captureClipRestParameters;
   }

   void setCaptureSnapshotAction(final String captureSnapshotAction)
   {
      this.captureSnapshotAction = captureSnapshotAction;
   }

   void setCaptureSnapshotRestAction(final String captureSnapshotRestAction)
   {
      this.captureSnapshotRestAction = captureSnapshotRestAction;
   }

   void setCaptureSnapshotRestParameters(final String[][] captureSnapshotRestParameters)
   {
      this.captureSnapshotRestParameters = captureSnapshotRestParameters;
   }

   void setChannels(final List<Channel> channels)
   {
      this.channels = channels;
   }

   void setClipChannel(final int clipChannel)
   {
      this.clipChannel = clipChannel;
   }

   void setDevIndex(final String devIndex)
   {
      this.devIndex = devIndex;
   }

   void setIcon(final String icon)
   {
      this.icon = icon;
   }

   void setId(final String id)
   {
      this.id = id;
   }

   /**
    * Feeds hasTrouble, so setting true reports trouble even when the status text is empty.
    */
   public void setInternalBatteryTrouble(final boolean isInternalBatteryTrouble)
   {
      this.isInternalBatteryTrouble = isInternalBatteryTrouble;
   }

   public void setMotionSensorSupported(final boolean isMotionSensorSupported)
   {
      this.isMotionSensorSupported = isMotionSensorSupported;
   }

   void setName(final String name)
   {
      this.name = name;
   }

   void setOnline(final boolean isOnline)
   {
      this.isOnline = isOnline;
   }

   public void setSort(final DeviceSort sort)
   {
      this.sort = sort;
   }

   /**
    * For hasTrouble, an empty string means no trouble; anything else, null included, means
    * trouble.
    */
   void setStatusText(final String statusText)
   {
      this.statusText = statusText;
   }

   void setTags(final String tags)
   {
      this.tags = tags;
   }

   void setTroubleText(final String troubleText)
   {
      this.troubleText = troubleText;
   }

   public void setUpstreamAudioCodec(final String upstreamAudioCodec)
   {
      this.upstreamAudioCodec = upstreamAudioCodec;
   }
}
