package com.elnotra.plugin.videoplayer.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a camera Resource URL.
 */
public class CameraUrl extends ResourceUrl
{
	public static final String PARAM_AUDIO_CODECS = "audioCodecs";
	public static final String PARAM_AUDIO_URL = "upstreamURL";
	public static final String PARAM_ID = "id";
	public static final String PARAM_CAPTURE_VIDEO_URL = "captureVideoURL";
	public static final String PARAM_CAPTURE_PHOTO_URL = "capturePhotoUrl";
	public static final String PARAM_MJPEG_URL = "mjpegUrl";
	public static final String PARAM_CHANNEL = "channel";
	public static final String PARAM_ORDINAL = "ordinal";
	public static final String PARAM_ICON = "icon";
	public static final String PARAM_STATUS_TXT = "statusTxt";
	public static final String PARAM_URL_VALIDITY = "urlValidity";
	
	public static final String ICON_DEV_STAT_INSTALLING = "devStatInstalling";
	public static final String ICON_DEV_STAT_UNKNOWN = "devStatUnknown";
	public static final String ICON_DEV_STAT_OFFLINE = "devStatOffline";
	
	public static final String STATUS_TXT_OFFLINE = "Offline";

	public static final String PARAM_UNKNOWN = "unknown";

	/**
	 * Parcelable requires this field. It rebuilds instances through the Parcel constructor.
	 */
	public static final Parcelable.Creator<CameraUrl> CREATOR = new Parcelable.Creator<CameraUrl>() 
	{
	    @Override
	    public CameraUrl createFromParcel(Parcel source) 
	    {
	        return new CameraUrl(source);
	    }
	    
	    @Override
	    public CameraUrl[] newArray(int size)
	    {
	        return new CameraUrl[size];
	    }
	};
	
	/**
	 * Constructs a CameraUrl object out of a JSON Object
	 * 
	 * @param resourceData
	 *            A JSON Object
	 */
	public CameraUrl(JSONObject resourceData)
	{
		super(resourceData);
	}

	/**
	 * Constructs a CameraUrl object out of a JSON String
	 * 
	 * @param jsonString
	 *            A JSON String
	 */
	public CameraUrl(String jsonString)
	{
		super(jsonString);
	}

    protected CameraUrl(Parcel p)
    {
        super(p);
    }

	/**
	 * Constructs a CameraUrl out of another ResourceUrl
	 * 
	 * @param resourceUrl A ResourceUrl instance
	 */
	public CameraUrl(ResourceUrl resourceUrl)
	{
		// Copies the other resource through its string form, which the String constructor parses
		// as JSON.
		super(resourceUrl.toString());
	}

	/**
	 * Constructs a CameraUrl out of its properties
	 * 
	 * @param url
	 *            The device URL
	 * @param user
	 *            The device username
	 * @param pwd
	 *            The device password
	 * @param resourceLabel
	 *            The device label
	 * @param captureVideoURL
	 *            The device URL to capture a video
	 * @param capturePhotoURL
	 *            The device URL to capture a photo
	 * @param mediaURL
	 *            The device media URL
	 * @param cameraId
	 *            The device id in the system
	 * @param mjpegURL
	 *            The device MJPEG stream url
	 * @param channel
	 *            The device channel number (for multiplexers)
	 * @param groupName
	 *            The name of the group the device belongs to
	 * @param zone
	 *            The zone the device belongs to
	 * @param ordinalNumber
	 *            Setting the order
	 * @param statusTxt
	 *            The device status text
	 */
	public CameraUrl(String url, String user, String pwd, String resourceLabel, String captureVideoURL, String capturePhotoURL, String mediaURL, String cameraId, String mjpegURL, int channel, String groupName, String zone, int ordinalNumber, String statusTxt)
	{
		super(url, user, pwd, resourceLabel, mediaURL, groupName, zone);
        try
        {
            resourceData.put(PARAM_ID, cameraId);
        	// A null or whitespace-only capture URL is stored as "javascript: ;", the same value
        	// the getter returns when the key is absent.
        	captureVideoURL = captureVideoURL == null || TextUtils.isEmpty(captureVideoURL.trim()) ? "javascript: ;" : captureVideoURL;
            resourceData.put(PARAM_CAPTURE_VIDEO_URL, captureVideoURL);
        	capturePhotoURL = capturePhotoURL == null || TextUtils.isEmpty(capturePhotoURL.trim()) ? "javascript: ;" : capturePhotoURL;
            resourceData.put(PARAM_CAPTURE_PHOTO_URL, capturePhotoURL);
            // A blank MJPEG URL is stored as "", so init() creates no fallback.
            mjpegURL = mjpegURL == null || TextUtils.isEmpty(mjpegURL.trim()) ? "" : mjpegURL;
            resourceData.put(PARAM_MJPEG_URL, mjpegURL);
            resourceData.put(PARAM_CHANNEL, channel);
            resourceData.put(PARAM_ORDINAL, ordinalNumber);
            resourceData.put(PARAM_STATUS_TXT, statusTxt);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // A failed put throws away every field, including those the base constructor stored.
            resourceData = new JSONObject();
        }
        // Called last so the fallback copy made in init() holds every field set above.
        init();
	}
	
    public String getCaptureVideoURL()
    {
        return resourceData.optString(PARAM_CAPTURE_VIDEO_URL, "javascript: ;");
    }

    public String getCapturePhotoUrl()
    {
        return resourceData.optString(PARAM_CAPTURE_PHOTO_URL, "javascript: ;");
    }

    public String getId()
    {
        return resourceData.optString(PARAM_ID, "");
    }

    public String getMjpegUrl()
    {
        return resourceData.optString(PARAM_MJPEG_URL, "");
    }

    public int getChannel()
    {
        // Channels count from 1, and an absent channel reads as 1. resetCameraUrls also starts
        // from 1.
        return resourceData.optInt(PARAM_CHANNEL, 1);
    }

    public int getOrdinalNumber()
    {
        return resourceData.optInt(PARAM_ORDINAL, 1);
    }

    /**
     * @param iconName
     *            One among {"devStatInstalling", "devStatOffline",
     *            "devStatUnknown"}
     */
    public void setIcon(String iconName)
    {
        try
        {
            resourceData.put(PARAM_ICON, iconName);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public String getIcon()
    {
        return resourceData.optString(PARAM_ICON, "");
    }

    /**
     * We have multiple status icons than can be used to indicate that a camera
     * is not working properly.
     * <p>
     * ------ Camera status Icons ------
     * <i>devStatInstalling</i>
     * <i>devStatOffline</i>
     * <i>devStatUnknown</i>
     * </p>
     * 
     * @return true if it's offline, false otherwise
     */
    public boolean isCameraOffline()
    {
        // Any of the three status icons counts as offline. An absent or other icon name does not.
        String iconName = resourceData.optString(PARAM_ICON, "");
        switch (iconName)
        {
            case ICON_DEV_STAT_INSTALLING:
            case ICON_DEV_STAT_OFFLINE:
            case ICON_DEV_STAT_UNKNOWN:
                return true;
            default:
                break;
        }
        
        return false;
    }

    /**
     * @param statusTxt
     *            One among {"Offline"}
     */
    public void setStatusTxt(String statusTxt)
    {
        try
        {
            resourceData.put(PARAM_STATUS_TXT, statusTxt);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public String getStatusTxt()
    {
        // An absent status text reads as "Offline".
        return resourceData.optString(PARAM_STATUS_TXT, STATUS_TXT_OFFLINE);
    }

    public String getAudioUrl()
    {
        return resourceData.optString(PARAM_AUDIO_URL, "");
    }

    public void setAudioUrl(String strUrl)
    {
        try
        {
            resourceData.put(PARAM_AUDIO_URL, strUrl);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public JSONObject getParamAudioCodecs()
    {
        return resourceData.optJSONObject(PARAM_AUDIO_CODECS);
    }

    public void setParamAudioCodecs(JSONObject object)
    {
        try
        {
            // putOpt does nothing for a null value, so passing null keeps any codecs already
            // stored.
            resourceData.putOpt(PARAM_AUDIO_CODECS, object);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void init()
    {
        // Builds the fallback as a full copy of this camera's JSON with "url" set to the MJPEG URL
        // and "mjpegUrl" removed. For example, {url: A, mjpegUrl: B} gives a fallback {url: B}.
        // With the key gone, the copy's own init() sees an empty MJPEG URL and stops instead of
        // recursing.
        if (resourceData != null && getMjpegUrl().length() > 0)
        {
            try
            {
                JSONObject mjpegURLJSON = new JSONObject(resourceData.toString());                
                mjpegURLJSON.put("url", getMjpegUrl());
                mjpegURLJSON.remove(PARAM_MJPEG_URL);
                // The caption is already decoded, so it is put back after the copy decodes.
                Object caption = mjpegURLJSON.remove(PARAM_CAPTION);
                CameraUrl mjpegResourceURL = new CameraUrl(mjpegURLJSON);
                mjpegResourceURL.resourceData.putOpt(PARAM_CAPTION, caption);
                // Calls the base version so the override does not rewrite this camera's mjpegUrl
                // while it is still being built.
                super.setFallBackResource(mjpegResourceURL);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // A failed copy also throws away this camera's own data.
                resourceData = new JSONObject();
            }
        }
    }
    
    public void setURLValidity(long validity)
    {
        try
        {
            resourceData.put(PARAM_URL_VALIDITY, validity);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public long getURLValidity()
    {
        // 0 when no validity has been set.
        return resourceData.optLong(PARAM_URL_VALIDITY, 0);
    }
    
    @Override
    public void setFallBackResource(ResourceUrl param)
    {
        // Keeps mjpegUrl in step with the URL of the fallback that was assigned.
        super.setFallBackResource(param);
        try
        {
            resourceData.put(PARAM_MJPEG_URL, param.getUrl());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void setCameraUnknown(boolean unknown)
    {
        try
        {
            resourceData.put(PARAM_UNKNOWN, unknown);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public boolean isCameraUnknown()
    {
        return resourceData.optBoolean(PARAM_UNKNOWN, false);
    }

    /**
     * Walks the fallback chain for the resource matching the given channel,
     * restoring persisted camera settings when a context is given.
     */
    public static CameraUrl getFallbackForChannel(
            CameraUrl resourceUrl, int cameraCh, Context context)
    {
        // Returns null once the chain is exhausted. Each node on the way is changed in place.
        if (resourceUrl != null)
        {
            // restore persisted camera
            if (context != null)
            {
                final PersistedCameraUrl pc = PersistedCameraUrl.getPersistedUrl(
                        context, resourceUrl.getId());
                // Persisted URL, credentials, audio settings and icon are applied only when the
                // persisted entry is for the requested channel. A node that is not returned may
                // still be updated.
                if (pc != null
                        && pc.getCameraUrl().getChannel() == cameraCh)
                {
                    try
                    {
                        resourceUrl.setUrl(
                                pc.getCameraUrl().getUrl());
                        resourceUrl.setUser(
                                pc.getCameraUrl().getUser());
                        resourceUrl.setPwd(
                                pc.getCameraUrl().getPwd());
                        resourceUrl.setParamAudioCodecs(
                                pc.getCameraUrl().getParamAudioCodecs());
                        resourceUrl.setAudioUrl(
                                pc.getCameraUrl().getAudioUrl());
                        resourceUrl.setIcon(
                                pc.getCameraUrl().getIcon());
                    } catch (JSONException e) {}
                }
            }
            
            // Checked after the restore, against this node's own channel.
            if (resourceUrl.getChannel() == cameraCh)
            {
                return resourceUrl;
            }
            // Every fallback must be a CameraUrl or this cast throws.
            return getFallbackForChannel((CameraUrl) resourceUrl
                    .getFallBackResource(), cameraCh, context);
        }
        return null;
    }

    public static void resetCameraUrls(CameraUrl resourceUrl)
    {
        // Clears channels 1, 2, 3 and so on, stopping at the first number with no match. A chain
        // holding channels 1, 2 and 4 has 1 and 2 cleared and stops at 3. A null context skips the
        // persisted restore.
        for (int i = 1;; i++)
        {
            CameraUrl cameraUrl = getFallbackForChannel(resourceUrl, i, null);
            if (cameraUrl == null)
            {
                break;
            }
            try
            {
                cameraUrl.setUrl("");
            } 
            catch (JSONException e) {}
        }
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents()
    {
        // The parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // All state, including resourceData, is written by the base class. Nothing is added here.
        super.writeToParcel(dest, flags);
    }
}
