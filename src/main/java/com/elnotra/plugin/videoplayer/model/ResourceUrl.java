/*
 * Wraps a JSONObject holding a connection resource's url, port, credentials, caption, server and
 * xLogin, with an optional fallback ResourceUrl kept beside it. Objects are built from a
 * JSONObject, a JSON string, a Parcel or separate field values, and the caption is URL-decoded on
 * every path except the Parcel. A JSON or encoding error replaces the data with an empty object,
 * so the getters then return empty strings. The JSON text is the only thing written by toString
 * and writeToParcel, so the fallback never travels with it.
 */
package com.elnotra.plugin.videoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceUrl implements Parcelable {

    public static final Parcelable.Creator<ResourceUrl> CREATOR = new Parcelable.Creator<ResourceUrl>() {
        public final ResourceUrl createFromParcel(Parcel in) {
            return new ResourceUrl(in);
        }

        public final ResourceUrl[] newArray(int size) {
            return new ResourceUrl[size];
        }

    };
    public static final String PARAM_URL = "url";
    public static final String PARAM_PORT = "port";
    public static final String PARAM_USER = "username";
    public static final String PARAM_PWD = "password";
    public static final String PARAM_CAPTION = "caption";
    public static final String PARAM_SERVER = "server";
    public static final String PARAM_XLOGIN = "xLogin";
    private ResourceUrl fallBackResource;
    protected JSONObject resourceData;

    /**
     * Uses the passed JSONObject itself as its store, so the caption decoding also changes the
     * caller's object.
     */
    public ResourceUrl(JSONObject data) {
        this.fallBackResource = null;
        this.resourceData = data;
        try {
            encodeUTF8(PARAM_CAPTION);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            this.resourceData = new JSONObject();
        } catch (JSONException e) {
            e.printStackTrace();
            this.resourceData = new JSONObject();
        }
        init();
    }

    /**
     * Each string round trip URL-decodes the caption again, so a decoded caption
     * containing '+' or '%' can change. A parcel keeps the caption as written.
     */
    protected ResourceUrl(Parcel in) {
        fallBackResource = null;
        try {
            resourceData = new JSONObject(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
            resourceData = new JSONObject();
        }
        init();
    }

    public ResourceUrl(String jsonString) {
        fallBackResource = null;
        initWithJsonString(jsonString);
    }

    /**
     * Android's JSONObject.put with a null value removes the key, so a null argument leaves that
     * field absent and its getter returns "".
     */
    public ResourceUrl(String url, String port, String username, String pwd, String caption, String server, String xLogin) {
        fallBackResource = null;
        resourceData = new JSONObject();
        try {
            resourceData.put(PARAM_URL, url);
            resourceData.put(PARAM_PORT, port);
            resourceData.put(PARAM_USER, username);
            resourceData.put(PARAM_PWD, pwd);
            encodeUTF8(PARAM_CAPTION, caption);
            resourceData.put(PARAM_SERVER, server);
            resourceData.put(PARAM_XLOGIN, xLogin);
        } catch (JSONException e) {
            e.printStackTrace();
            resourceData = new JSONObject();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            resourceData = new JSONObject();
        }
    }

    /**
     * Despite the name it URL-decodes the value in place: "Front%20Door" becomes "Front Door" and
     * "a+b" becomes "a b"; nothing changes when the key is missing.
     */
    private void encodeUTF8(String param) throws UnsupportedEncodingException, JSONException {
        if (resourceData.has(param)) {
            String caption = (String) resourceData.remove(param);
            resourceData.put(param, URLDecoder.decode(caption, "UTF-8"));
        }
    }

    /**
     * Always writes the key, replacing any earlier value with the decoded caption.
     */
    private void encodeUTF8(String param, String caption) throws UnsupportedEncodingException, JSONException {
        if (resourceData.has(param)) {
            resourceData.remove(param);
        }
        resourceData.put(param, URLDecoder.decode(caption, "UTF-8"));
    }

    private void initWithJsonString(String jsonString) {
        try {
            resourceData = new JSONObject(jsonString);
            encodeUTF8(PARAM_CAPTION);
        } catch (JSONException e) {
            e.printStackTrace();
            resourceData = new JSONObject();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            resourceData = new JSONObject();
        }
        init();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Each getter uses optString with an "" default, so a missing key yields an empty string
     * rather than null.
     */
    public String getCaption() {
        return resourceData.optString(PARAM_CAPTION, "");
    }

    public ResourceUrl getFallBackResource() {
        return fallBackResource;
    }

    public String getPort() {
        return resourceData.optString(PARAM_PORT, "");
    }

    public String getPwd() {
        return resourceData.optString(PARAM_PWD, "");
    }

    public String getServer() {
        return resourceData.optString(PARAM_SERVER, "");
    }

    public String getUrl() {
        return resourceData.optString(PARAM_URL, "");
    }

    public String getUser() {
        return resourceData.optString(PARAM_USER, "");
    }

    public String getXLogin() {
        return resourceData.optString(PARAM_XLOGIN, "");
    }

    /**
     * Empty hook run after resourceData is ready in the JSONObject, Parcel and String
     * constructors, for subclasses that derive state from the data.
     */
    protected void init() {
    }
    
    /**
     * Stores the caption as given, without decoding; a later rebuild from toString would decode it
     * once more.
     */
    public void setCaption(String caption) throws JSONException {
        resourceData.put(PARAM_CAPTION, caption);
    }

    public void setFallBackResource(ResourceUrl resourceUrl) {
        fallBackResource = resourceUrl;
    }

    public void setPwd(String pwd) throws JSONException {
        resourceData.put(PARAM_PWD, pwd);
    }
    
    public void setUrl(String url) throws JSONException {
        resourceData.put(PARAM_URL, url);
    }
    
    public void setUser(String user) throws JSONException {
        resourceData.put(PARAM_USER, user);
    }
    
    public void setXLogin(String xlogin) throws JSONException {
        resourceData.put(PARAM_XLOGIN, xlogin);
    }

    public String toString() {
        return resourceData.toString();
    }

    /**
     * Only the JSON text is written; fallBackResource is not part of the parcel and comes back as
     * null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resourceData.toString());
    }
}
