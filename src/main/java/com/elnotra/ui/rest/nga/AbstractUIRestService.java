/*
 * Defines the base type for UI REST services: subclasses supply a per-session RestClient, system
 * configuration and mode, change detection between local and gateway objects, update cloning, and
 * per-site listener registration. Alongside it, shared error-code constants and one static
 * SessionListener registry are kept for the whole package. SiteEvents and SiteEvent are the
 * payload handed to Listener.processEvents; the buildSiteEvent helpers create events with only
 * device index, function instance, media type and value set.
 */
package com.elnotra.ui.rest.nga;

import com.elnotra.rest.framework.RestClient;
import com.elnotra.rest.framework.RestService;
import com.elnotra.ui.rest.nga.data.RefreshableObject;
import com.elnotra.ui.rest.nga.data.Update;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

public abstract class AbstractUIRestService extends RestService {
	public static final String INVALID_PARAM = "1.35-INVALID_PARAM";
	public static final String INTERNAL_ERROR = "1.5-INTERNAL_ERROR";
	public static final String GENERAL_ERROR = "1.2-GENERAL_ERROR";
	public static final String OPERATION_NOT_SUPPORTED="1.8-OPERATION_NOT_SUPPORTED";
	public static final String COMMAND_FAILED = "STR.COMMAND_FAILED";
	
	public static final String OPERATION_FAILED = "1.34-OPERATION_FAILED";
	/**
	 * Public, mutable per-instance flag that starts as true.
	 */
	public boolean directGatewayConnection = true;
	/**
	 * Static, so a single listener is shared by every service; each call to
	 * registerSessionListener replaces the previous one, and the getter returns null until one is
	 * registered.
	 */
	static SessionListener sessionListener;

	public AbstractUIRestService(String[] consumes, String[] produces,
			Map<String, Object> options) {
		super(consumes, produces, options);
	}

	public abstract boolean isModified(RefreshableObject locObj, RefreshableObject gwObj);
	
	public abstract RestClient getRestClient(HttpSession s);
	
	public abstract SystemConfig getSystemConfigInstance();
	
	public abstract void addListener(HttpSession s, String partnerId, String siteId, Listener l);
	
	public abstract void removeListener(HttpSession s, String partnerId, String siteId, Listener l);
	
	public abstract Update cloneUpdate(Update u);
	
	public abstract SystemMode getSystemMode();
	
	/**
	 * Returns one of the inputs itself when the other is null or empty, so no copy is made then,
	 * and both null gives null. Otherwise a new array holds all of as followed by all of bs, e.g.
	 * {"a"} and {"b","c"} give {"a","b","c"}.
	 */
	protected static String[] combine(String[] as, String[] bs) {
		if (bs == null || bs.length == 0) {
			return as;
		} else if (as == null || as.length == 0) {
			return bs;
		} else {
			String[] cs = new String[as.length + bs.length];
			int i = 0;
			for (String a : as) {
				cs[i++] = a;
			}
			for (String b : bs) {
				cs[i++] = b;
			}
			return cs;
		}
	}
	
	public static void registerSessionListener(SessionListener l) {
		sessionListener = l;
	}
	
	public static SessionListener getSessionListener() {
		return sessionListener;
	}
	
	public interface SystemConfig {
		public String getPath(String key);
		public String get(String key);
		public <T> T get(String key, T f);
	}

	public interface SystemMode {
		public String getSeparator();
		public int getPanelOrdinal(String panel);
		public int[] getAllUserOrdinals();
		public int getUserOrdinal(String user);
	}
	
	/**
	 * Fields not passed here, such as source, timestamp and category, stay null or zero.
	 */
	public static SiteEvent buildSiteEvent(long deviceIndex, 
			String funcInst, String mediaType, String value) {
		SiteEvent se = new SiteEvent();
		se.deviceIndex = deviceIndex;
		se.mediaType = mediaType;
		se.value = value;
		se.funcInst = funcInst;
		return se;
	}

	/**
	 * The string is parsed with Long.valueOf, so a null or non-numeric index throws
	 * NumberFormatException before any event is built.
	 */
	public static SiteEvent buildSiteEvent(String deviceIndex, 
				String funcInst, String mediaType, String value) {
		return buildSiteEvent(Long.valueOf(deviceIndex), funcInst, mediaType,
				value);
	}

	public interface Listener {
		public void processGatewayAvailable();
		public void processGatewayDisconnected();
		public void processSiteChanged();
		public void processEvents(SiteEvents e);
	}
	
	public static class SiteEvents {
		/**
		 * Returned directly by getEvent, so callers fill the event list by adding to it.
		 */
		List<SiteEvent> events = new ArrayList<SiteEvent>();
		public List<SiteEvent> getEvent() { return events; }
	}
	
	public static class SiteEvent {
		/**
		 * Package-private fields are filled by code in this package; value is the only one with a
		 * public setter.
		 */
		String source;
		String networkId;
		long deviceIndex;
		String funcInst;
		String funcType;
		String mediaType;
		String value;
		String varName;
		String warning;
		long ts;
		String category;
		String units;
		String errorCode;
		public String getSource() { return source; }
		public String getNetworkId() { return networkId; }
		public long getDeviceIndex() { return deviceIndex; }
		public String getFuncInst() { return funcInst; }
		public String getFuncType() { return funcType; }
		public String getMediaType() { return mediaType; }
		public String getValue() { return value; }
		public String getVarName() { return varName; }
		public String getWarning() { return warning; }
		public long getTs() { return ts; }
		public String getCategory() { return category; }
		public String getUnits() { return units; }
		public String getErrorCode() { return errorCode; }
		public void setValue(String str) { value = str; }
	}

}
