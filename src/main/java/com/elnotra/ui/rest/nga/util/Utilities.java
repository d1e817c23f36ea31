package com.elnotra.ui.rest.nga.util;

import com.elnotra.data.Destination;
import com.elnotra.data.DestinationType;
import com.elnotra.data.Device;
import com.elnotra.data.Entries;
import com.elnotra.data.Entry;
import com.elnotra.i18n.ICGlobal;
import com.elnotra.i18n.ICGlobalFactory;
import com.elnotra.rest.framework.HttpCodeException;
import com.elnotra.rest.framework.RequestPath;
import com.elnotra.rest.framework.RestClient;
import com.elnotra.rest.framework.RestfulRequest;
import com.elnotra.server.eventbus.StatsManager;
import com.elnotra.ui.rest.nga.data.ItemList;
import com.elnotra.ui.rest.nga.data.v501.DeviceStatus;
import com.elnotra.ui.rest.nga.data.v501.Function;
import com.elnotra.ui.rest.nga.data.v501.Input;
import com.elnotra.ui.rest.nga.data.v501.Instance;
import com.elnotra.ui.rest.nga.data.v501.InstanceStatus;
import com.elnotra.ui.rest.nga.data.v501.Instances;
import com.elnotra.ui.rest.nga.data.v501.Item;
import com.elnotra.ui.rest.nga.data.v501.Point;
import com.elnotra.ui.rest.nga.data.v501.Points;
import com.elnotra.ui.rest.nga.prefs.Preferences;
import com.elnotra.ui.rest.nga.resources.UIResource;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class Utilities {
    public static final String SESSION_ORIGIN_ATTR_NAME = "Origin";

    public static final int COOLSETPOINT_MIN = 1;
    public static final int COOLSETPOINT_MAX = 99;
    public static final int HEATSETPOINT_MIN = 1;
    public static final int HEATSETPOINT_MAX = 99;
    public static final int HEAT_COOL_DEGREE_DIFFERENCE = 3; //difference between setpoint heat and cool for hvac mode auto

    /**
     * Same value as CLIENT_TYPE_NGA_ANDROID. validateHeader stores it for clients older than 3.0
     * that send no X-clientType.
     */
    public static final String CLIENT_TYPE_DEFAULT_VALUE = "ngaandroid";
    public static final String CLIENT_TYPE_NGA_ANDROID = "ngaandroid";
    public static final String CLIENT_TYPE_NGA_IPHONE = "ngaiphone";
    public static final String CLIENT_TYPE_NGA_IPAD = "ngaipad";
    public static final String CLIENT_TYPE_NGA_TS = "ngats";
    public static final String CLIENT_TYPE_MOBILE_PORTAL = "mobileportal";

    public static final String CLIENT_TYPE_WEB_PORTAL = "web";
    public static final String CLIENT_TYPE_MOBILE_ANDROID = "android";
    public static final String CLIENT_TYPE_MOBILE_IPAD = "ipad";
    public static final String CLIENT_TYPE_MOBILE_IPHONE = "iphone";

    public static final String CLIENT_TYPE_INSTALLER_APP = "installer";
    public static final String CLIENT_TYPE_ADMIN_APP = "admin";
    public static final String CLIENT_TYPE_TOUCHSCREEN = "touchscreen";
    public static final String CLIENT_TYPE_ACTIVATION_APP = "activation";
    public static final String CLIENT_TYPE_REST = "rest";
    public static final String CLIENT_TYPE_IOS = "ios";


    public static final String SUMMARY_TOKEN_ALARM = "alarm";
    public static final String SUMMARY_TOKEN_ARMED = "armed";
    public static final String SUMMARY_TOKEN_DISARMED = "disarmed";
    public static final String SUMMARY_TOKEN_OFFLINE = "offline";
    /**
     * Appended as the last field by getSourceInfoForClient, e.g. "dev1|1500|2".
     */
    private static final int CLIENT_USER_TYPE_CODE = 2;

    /**
     * Access-Control allow-credentials header
     */
    public static final String ACCESS_CONTROL_ALLOW_CREDENTIALS = "Access-Control-Allow-Credentials";

    public static final String ACCESS_CONTROL_ALLOW_HEADERS = "Access-Control-Allow-Headers";

    public static final String ACCESS_CONTROL_ALLOW_METHODS = "Access-Control-Allow-Methods";

    public static final String ACCESS_CONTROL_ALLOW_ORIGIN = "Access-Control-Allow-Origin";

    public static final String ACCESS_CONTROL_EXPOSE_HEADERS = "Access-Control-Expose-Headers";

    public static final String ACCESS_CONTROL_MAX_AGE = "Access-Control-Max-Age";

    public static final String ACCESS_CONTROL_REQUEST_HEADERS = "Access-Control-Request-Headers";

    public static final String ACCESS_CONTROL_REQUEST_METHODS = "Access-Control-Request-Method";

    /**
     * Matches one bracketed path segment whose name ends in "id", such as "/[deviceid]", so it is
     * dropped from the statistic name.
     */
    private final static Pattern REMOVE_DEVICE_ID_FROM_STATNAME = Pattern.compile("/\\[[^/]+id\\]");

    /**
     * The pattern is anchored at the start and used with find(), so only a prefix must match.
     * "5.121-VERSION_NOT_SPECIFIED" and "1.-X more" match; "0.1-X" and "12.3-X" do not.
     */
    private static final Pattern ERROR_CODE_PATTERN = Pattern.compile("^([1-9]\\.[0-9]*-\\w*)");

    /**
     *  User types for the SessionInfo passed in the API calls
     */
    public enum UserType {
        CLIENT,
        INSTALLER,
        ADMIN
    }

    /**
     * CONTAINS_ALL needs every given tag on the instance; CONTAINS_ANY needs at least one.
     */
    public enum TagsFilter {
        CONTAINS_ALL,
        CONTAINS_ANY
    }


    /**
     * Utility method to add the DB statistics.
     *
     * @param request        holds the request path information
     * @param statstimeStart string name for attribute that holds start time EG: "statstartime"
     */
    public static void addStatistic(RestfulRequest request, String statstimeStart) {
        // The attribute must hold a Long. If it is absent, unboxing in the overload below throws
        // NullPointerException.
        Long startTime = (Long) request.getRequest().getAttribute(statstimeStart);
        long endTime = System.currentTimeMillis();

        //only when the request path was resolved
        RequestPath rp = request.getRequestPath();
        if (rp != null) {
            // Only the first context path segment is kept: method "GET", context "/rest/x" and
            // action "devices" give "GET/rest/devices".
            String statisticName = rp.getResource().getMethod() + formatContextPath(request.getContextPath()) +
                "/" + rp.getResource().getAction();
            // History requests get their fields parameter appended, so each field selection is
            // timed separately.
            if( statisticName.contains("ui/client/history/") && !isEmpty(request.getParameter("fields")) ) {
                statisticName += "/" + request.getParameter("fields");
            }
            Utilities.addStatistic(statisticName, startTime, endTime);
        }
    }

    public static void addStatistic(String statisticName, long startTime, long endTime) {
        // Recorded at endTime with the elapsed milliseconds: start 1000 and end 1250 give 250.
        StatsManager.getGlobalInstance().addStat(transformStatisticName(statisticName), endTime, endTime - startTime);
    }

    public static String buildNonOkIcon(String status, String haServerState) {
        String result = "devStatUnknown";

        // The first match wins, in the order unknown, offline, installing; anything else keeps the
        // unknown icon.
        if (Utilities.isInUnkownState(status, haServerState)) {
            result = "devStatUnknown";
        } else if (Utilities.isInOfflineState(status, haServerState)) {
            result = "devStatOffline";
        } else if (Utilities.isInInstallingState(status, haServerState)) {
            result = "devStatInstalling";
        }
        return result;
    }

    public static DeviceSort buildNonOkSort(String status, String haServerState) {
        // Unlike buildNonOkIcon, unknown is not checked first, so an unknown status with an
        // offline state sorts as OFFLINE.
        if (Utilities.isInOfflineState(status, haServerState)) {
            return DeviceSort.OFFLINE;
        } else if (Utilities.isInInstallingState(status, haServerState)) {
            return DeviceSort.INSTALLING;
        }

        return DeviceSort.UNKNOWN;
    }

    public static String buildNonOkStatusText(String status, String haServerState, ICGlobal g) {

        return buildNonOkStatusText(status, haServerState, g, true);

    }
    public static String buildNonOkStatusText(String status, String haServerState, ICGlobal g, boolean mandatory) {
        String result = "";

        if (Utilities.isInUnkownState(status, haServerState)) {
            result = g.string("STR.DEVICE.HEALTH.UNKNOWN");
        } else if (Utilities.isInOfflineState(status, haServerState)) {
            result = g.string("STR.DEVICE.HEALTH.OFFLINE");
        } else if (Utilities.isInInstallingState(status, haServerState)) {
            result = g.string("STR.DEVICE.HEALTH.INSTALLING");
        }

        // when mandatory, never return an empty string, so if there is no
        // status, return that we don't know
        if (mandatory && Utilities.isEmpty(result)) {
            result = g.string("STR.DEVICE.HEALTH.UNKNOWN");
        }

        return result;
    }

    public static String buildTroubleText(String status, String haServerState, boolean isTaggedWithLowBattery, ICGlobal g) {
        // Called non-mandatory, so an empty result means no health problem and low battery may
        // show. A health problem always outranks low battery.
        String result = Utilities.buildNonOkStatusText(status, haServerState, g, false);

        if (Utilities.isEmpty(result)) {
            if (isTaggedWithLowBattery) {
                result = g.string("STR.DEVICE.HEALTH.LOW_BATTERY");
            }
        }
        return result;
    }

    /**
     * Appends an error message to a Z wave command result.
     *
     * @param session the session holding the locale
     * @param msgDescription command result description
     * @param msgCode command result message to be appended. If this is a code (i.e. is matches ERROR_CODE_PATTERN)
     * then it will be translated to a more human readable form with a STR.ERRORCODES. prefix.
     * If it begins with STR. then it will be assumed to be some other key reference.
     *
     * @return a combined localized error ready to display to the client
     */
    public static String buildZWCommandErrorMessage(HttpSession session, String msgDescription, String msgCode) {
        ICGlobal g = ICGlobalFactory.getInstanceForSessionLocale(session);
        String s = g.string("STR.COMMAND_FAILED", msgDescription);
        // "1.210-SITE_NOT_FOUND" becomes the key "STR.ERRORCODES.1.210-SITE_NOT_FOUND", using the
        // whole msgCode including any text after the matching prefix. Text that is neither a code
        // nor a "STR." key is appended untranslated. A null msgCode leaves only the failure text.
        if( msgCode != null ) {
            if( isErrorMessageCode(msgCode) ) {
                msgCode = "STR.ERRORCODES." + msgCode;
                msgCode = g.string(msgCode);
            } else if (msgCode.indexOf("STR.") == 0) {
                msgCode = g.string(msgCode);
            }

            s += " " + msgCode;
        }

        return s;
    }

    public static void checkSiteAuthorization(HttpSession session, String networkId) {
        String networkIdListStr = (String)session.getAttribute("networkidlist");

        // StringUtils.split drops empty tokens and gives null for a null string, so the session
        // must hold "networkidlist". An empty list rejects every networkId. Matching is exact and
        // case-sensitive.
        List<String> networkIdsPermittedList = Arrays.asList(StringUtils.split(networkIdListStr, "|"));

        if (!networkIdsPermittedList.contains(networkId)) {
            throw new HttpCodeException(400, "1.210-SITE_NOT_FOUND");
        }       
        
    }
    
    public static String convertHTMLentitiesToUnicode(String str) {
        String ret = str;
        try {
            // A null str throws inside the try and comes back as null. &amp; is replaced after
            // &quot; but before the others, so "&amp;lt;" ends as "<" while "&amp;quot;" stays
            // "&quot;". &nbsp; becomes an ordinary space.
            ret = ret.replaceAll("&quot;", "\"");
            ret = ret.replaceAll("&amp;", "&");
            ret = ret.replaceAll("&lt;", "<");
            ret = ret.replaceAll("&gt;", ">");
            ret = ret.replaceAll("&nbsp;", " ");
            ret = ret.replaceAll("&deg;", "\u00b0");
        } catch (Exception e) {
        }
        return ret;
    }

    public static String encodeHTML(String s) {
      String ret = "";
      try {
          // escapeHtml returns null for null input, so null passes through; "" comes back only if
          // escaping throws.
          return StringEscapeUtils.escapeHtml(s);
      } catch (Exception e) {
      }
      return ret;
    }

    public static String encodeURL(String s) {
      String ret = "";
      try {
          // Form encoding: a space becomes "+", not "%20". UTF-8 is always supported, so the empty
          // fallback is not reached; a null s is not caught.
          return URLEncoder.encode(s,"UTF-8");
      } catch (UnsupportedEncodingException e) {
      }
      return ret;
    }

    /**
     * Utility method to format the context path.  Returns everything before the first '/'
     * that is not the first character.
     *
     * @param contextPath String to format
     * @return  contextPath up to, but not including, the next '/' after the first character
     */
    private static String formatContextPath(String contextPath) {
        String formattedContextPath = contextPath;

        // Searching from index 1 skips a leading slash: "/rest/partner/x" gives "/rest", and
        // "/rest" is returned whole. contextPath must be non-null.
        int nextSlashIndex = contextPath.indexOf("/", 1);
        if (nextSlashIndex != -1) {
            formattedContextPath = contextPath.substring(0, nextSlashIndex);
        }

        return formattedContextPath;
    }

    public static List<Destination> getDestinationsByType(List<Destination> destinations, DestinationType type) {
        List<Destination> lResult = new ArrayList<Destination>();

        if (!isEmpty(destinations)) {
            for (Destination destination : destinations) {
                if (type.equals(destination.getType())) {
                    lResult.add(destination);
                }
            }
        }

        return lResult;
    }

    /**
     * Returns the first entry that matches the device by name or index and has the given media
     * type. device.getName() must be non-null.
     */
    public static Entry getDeviceEntry(Device device, Entries entries, String representationType) {
        if (device != null && entries != null) {
            for (Entry entry : entries.getEntry()) {
                if (device.getName().equals(entry.getInstance()) || (device.getIndex() != null && device.getIndex().equals(entry.getDeviceIndex()))) {
                    if (representationType.equals(entry.getMediaType())) {
                        return entry;
                    }
                }
            }
        }

        return null;
    }

    public static String getDeviceEntryValue(Device device, Entries entries, String representationType) {
        if (device != null && entries != null) {
            for (Entry entry : entries.getEntry()) {
                // The name test short-circuits. Otherwise entry.getDeviceIndex() must parse as a
                // long or NumberFormatException is thrown. Unlike getDeviceEntry, the index is
                // compared with getId(), not getIndex().
                if (device.getName().equals(entry.getInstance()) || (device.getId() == Long.parseLong(entry.getDeviceIndex()))) {
                    if (representationType.equals(entry.getMediaType())) {
                        // A missing entry and a null value both give "".
                        return entry.getValue() != null ? entry.getValue() : "";
                    }
                }
            }
        }

        return "";
    }

    /**
     * Sensor indexes starting with "zone" in any case: longer than 10 characters drops the first
     * 4, 7 to 10 keeps the last 6, and 6 or fewer is unchanged. "zone0000000012" gives
     * "0000000012". Camera indexes longer than 6 keep the last 6. Other types and null pass
     * through.
     */
    public static String getDeviceItemIndex(DeviceType deviceType, String index) {
        String itemIndex = index;
        if (itemIndex != null && (DeviceType.SENSOR == deviceType)) {
            if (itemIndex.toUpperCase().startsWith("ZONE")) {
                if (itemIndex.length() > 10) {
                    itemIndex = itemIndex.substring(4, itemIndex.length());
                } else if (itemIndex.length() > 6) {
                    itemIndex = itemIndex.substring(itemIndex.length() - 6);
                }
            }
        }
        else if (itemIndex != null && DeviceType.CAMERA == deviceType){
        	if (itemIndex.length() > 6){
        		itemIndex = itemIndex.substring(itemIndex.length() - 6);
        	}
        }
        return itemIndex;
    }

    public static String getDevicePrefix(HttpSession session, DeviceType deviceType, String tags) {
        return getDevicePrefix(session, deviceType, tags, null);
    }

    /**
     * id is appended to the prefix: SENSOR with "12" gives "sensor-12", and a null id leaves the
     * prefix alone. deviceType must be non-null for the switch. Other types take the prefix from
     * the tags, which may be "".
     */
    public static String getDevicePrefix(HttpSession session, DeviceType deviceType, String tags, String id) {
        String devicePrefix = "";
        switch (deviceType) {
            case SENSOR:
                devicePrefix = "sensor-";
                break;
            case CAMERA:
                devicePrefix = "camera-";
                break;
            case SECURITY_PANEL:
                devicePrefix = deviceType.getType() + "-";
                break;
            default:
                devicePrefix = getZWaveDevicePrefix(session, tags);
        }

        if (id != null) {
            devicePrefix = devicePrefix + id;
        } else {
            devicePrefix = devicePrefix + "";
        }

        return devicePrefix;
    }

    /*
     * returns the function that matches function id
     */
    public static Function getFunction(Instance instance, String functionId) {
        if (instance != null && instance.getFunctions() != null) {
            for (Function function : instance.getFunctions().getFunction()) {
                if (functionId.equals(function.getMediaType())) {
                    return function;
                }
            }
        }

        return null;
    }

    /*
     * returns the input that matches input id
     */
    public static Input getInput(Function function, String inputId) {
        if (function != null) {
            for (Input input : function.getInput()) {
                if (inputId.equals(input.getMediaType())) {
                    return input;
                }
            }
        }

        return null;
    }

    public static Instance getInstanceById(Instances instances, String instanceId) {
        if (instances != null && instanceId != null) {
            for (Instance instance : instances.getInstance()) {
                if (instanceId.equals(instance.getId())) {
                    return instance;
                }
            }
        }
        return null;
    }

    /**
     * Find the instance matching the 'index' parameter
     * whose tags satisfy the given tags filter.
     *
     * @param instances instances to search
     * @param index index to match
     * @param tagsFilter how the given tags must match the instance tags
     * @param tags tags to check
     * @return the matching instance or null
     */
    public static Instance getInstanceByIndex(Instances instances, String index, TagsFilter tagsFilter, String... tags) {
        // Instance tags are lowercased but the tags argument is not, so callers must pass
        // lower-case tags. Tags are not trimmed: "a, b" holds " b". A missing tag string becomes a
        // single empty tag.
        if (instances != null) {
            for (Instance instance : instances.getInstance()) {
                String tagString = instance.getTags() != null ? instance.getTags().toLowerCase() : "";
                List<String> tagList = Arrays.asList(tagString.split(","));
                List<String> checkTagList = Arrays.asList(tags);

                // drop the last '.'-separated part of the instance index before comparing
                String instanceIndex = (instance.getIndex() != null && instance.getIndex().indexOf('.') != -1) ? instance.getIndex().substring(0, instance.getIndex().lastIndexOf('.')) : instance.getIndex();
                // An instance index "zone5.1" compares as "zone5"; one without a dot compares
                // whole. A null index never matches.
                if (index != null && index.equals(instanceIndex)) {
                    // With no tags given, CONTAINS_ALL accepts the first index match and
                    // CONTAINS_ANY accepts none. A null tagsFilter never matches.
                    if (tagsFilter == TagsFilter.CONTAINS_ALL) {
                        if (tagList.containsAll(checkTagList)) {
                            return instance;
                        }
                    } else if (tagsFilter == TagsFilter.CONTAINS_ANY) {
                        for (String tag : checkTagList) {
                            if (tagList.contains(tag)) {
                                return instance;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public static Instance getInstanceByIndex(Instances instances, String index, String... tags) {
        return getInstanceByIndex(instances, index, TagsFilter.CONTAINS_ALL, tags);
    }

    public static Instance getInstanceByTags(Instances instances, String... tags) {
        if (instances != null) {
            for (Instance instance : instances.getInstance()) {
                // Unlike getInstanceByIndex, tags are compared case-sensitively here. With no tags
                // given, the first instance is returned.
                List<String> tagList = Arrays.asList((instance.getTags() != null ? instance.getTags() : "").split(","));
                List<String> checkTagList = Arrays.asList(tags);
                if (tagList.containsAll(checkTagList)) {
                    return instance;
                }
            }
        }
        return null;
    }

    public static String getItemEntryValue(ItemList.Item item, Entries entries, String representationType) {
        if (item != null && entries != null) {
            for (Entry entry : entries.getEntry()) {
                // item.getName() and item.getIndex() must be non-null. A missing entry and a null
                // value both give "".
                if (item.getName().equals(entry.getInstance()) || (item.getIndex().equals(entry.getDeviceIndex()))) {
                    if (representationType.equals(entry.getMediaType())) {
                        return entry.getValue() != null ? entry.getValue() : "";
                    }
                }
            }
        }

        return "";
    }

    public static String getJoinedSubtypesTagsForEnergyDevices(UIResource.UIState state, String subtypeTag, String tags) {
        String result = "";
        if (!isEmpty(subtypeTag) && subtypeTag.startsWith(DeviceType.ENERGY_METER.getType())){
            // subtypeTag must contain "-". Its second "-"-separated part is reused with
            // ENERGY_METER first, then LIGHTING; the first non-empty result wins, and "" means
            // none.
            String aNumber = subtypeTag.split("-")[1];
            
            List<DeviceType> deviceTypes = Arrays.asList(DeviceType.ENERGY_METER, DeviceType.LIGHTING);
            
            result = getJoinedSubtypesTagsForEnergyDevices(state, tags, aNumber, deviceTypes);
        }
        
        return result;
    }
    
    private static String getJoinedSubtypesTagsForEnergyDevices(UIResource.UIState state, String tags, String aNumber, 
            List<DeviceType> deviceTypes) {
        
        if (!isEmpty(deviceTypes)){
            for(DeviceType dt : deviceTypes) {
                String deviceType = dt.getType() + "-" + aNumber;
                String result = getJoinedTagsWithSubtype(state, deviceType, tags);
                if (!isEmpty(result)){
                    return result;
                }
            }
        }
        
        return "";
    }

    public static String getJoinedTagsWithSubtype(UIResource.UIState state, String subtypeTag, String tags) {
        String result = state.getDeviceSubtypeTag(subtypeTag);
        // Tags "a,b" and a subtype tag "x" give "a,b,x". With empty tags the subtype tag is
        // returned alone, and null when the state has none.
        if (result != null && !result.isEmpty() && tags != null && !tags.isEmpty()) {
            result = tags + "," + result;
        }
        return result;
    }

    /**
     * Returns the value of the given preference casted as a long.
     * If the preference does not exist or cannot be casted as a long
     * then the given default value is returned.
     */
    public static long getLongPreference(Preferences prefs, String prefName, long defaultValue) {
        long lPref;
        try {
            // Any failure, including a missing preference or null prefs, yields defaultValue.
            lPref = Long.parseLong(prefs.getPreference(prefName));
        } catch (Exception e) {
            lPref = defaultValue;
        }

        return lPref;
    }

    /**
     * Converts a temperature unit to its localized long form.
     *
     * @param sUnit    temperature unit (eg. C or F) from the platform
     * @param g        ICGlobal used for language and character set
     * @return String  localized long unit, or an empty string for an unknown unit
     */
    public static String getLongUnitForTemperature(String sUnit, ICGlobal g) {
        String sTempPrefStr;
        if ("C".equals(sUnit)) {
            sTempPrefStr = "STR.TEMPERATURE_UNITS.C";
        } else if ("F".equals(sUnit)) {
            sTempPrefStr = "STR.TEMPERATURE_UNITS.F";
        } else {
            return "";
        }

        return g.string(sTempPrefStr);
    }
    
    public static String getMetaDataValue(Instance instance, String mediaType) {
    	if  (instance != null) {
    		// instance.getMetaData() must be non-null; getZoneNumber checks this before calling.
    		// The first match is returned.
    		for (Item item : instance.getMetaData().getItem()) {
    			if (mediaType.equals(item.getMediaType())) {
    				return item.getValue();
    			}
    		}
    	}
    	
    	return null;
    }

    public static String getMetaDataValue(Instance instance, String mediaType, String index) {
    	if  (instance != null) {
    		for (Item item : instance.getMetaData().getItem()) {
    			// index is compared with the item name; it and mediaType must be non-null.
    			if (mediaType.equals(item.getMediaType()) && index.equals(item.getName())) {
    				return item.getValue();
    			}
    		}
    	}
    	
    	return null;
    }

    public static Point getPoint(Instance instance, String mediaType) {
        if (instance != null && instance.getPoints() != null) {
            for (Point point : instance.getPoints().getPoint()) {
                if (mediaType.equals(point.getMediaType())) {
                    return point;
                }
            }
        }

        return null;
    }

    /**
     * Return point content.  
     *  
     * Sometimes the value is in content and sometimes it is in value.
     * If both exist, return the content. Return value if content does 
     * not exist
     */
    public static String getPointContent(Point point) {
    	String value = "";
    	
    	if (point.getContent() != null && !point.getContent().isEmpty()) {
    		// Only the first content element is used.
    		value = point.getContent().get(0).toString();
    	} else if (point.getValue() != null) {
    		value = point.getValue();
    	}
    	return value;
    }
        
    public static long getPointTS(Instance i, String prop) {
        if (i != null) {
            // Unlike getPoint, getPoints() must be non-null here. The media type is compared
            // case-sensitively, while getPointValue ignores case; 0 means not found.
            for (Point point : i.getPoints().getPoint()) {
                if (prop.equals(point.getMediaType())) {
                    return point.getTs();
                }
            }
        }

        return 0;
    }

    /**
     * Return point value from point child value/content.  
     * 
     * @param instance instance holding the points
     * @param representationType media type of the point
     * @return the point value, or an empty string if not found
     */
    public static String getPointValue(Instance instance, String representationType) {
    	if (instance != null) {
    		for (Point point : instance.getPoints().getPoint()) {
    			// A found point with neither content nor value also gives "", the same as no
    			// point.
    			if (representationType.equalsIgnoreCase(point.getMediaType())) {
    				return getPointContent(point);
    			}
    		}
    	}

    	return "";
    }

    /**
     * Return point value from point child value/content.  
     * 
     * @param points points to search
     * @param representationType media type of the point
     * @return the point value, or an empty string if not found
     */
    public static String getPointValue(Points points, String representationType) {
        if (points != null) {
            for (Point point : points.getPoint()) {
                if (representationType.equalsIgnoreCase(point.getMediaType())) {
                    return getPointContent(point);
                }
            }
        }

        return "";
    }

    /**
     * Builds the source info for the client.
     *
     * @param source source device id
     * @param ts timestamp
     * @return source, timestamp and user type code separated by '|'
     */
    public static String getSourceInfoForClient(String source, long ts) {

        // append the ts and user type
        return source + "|" + ts + "|" + CLIENT_USER_TYPE_CODE;
    }

    /**
     * Only the first tag starting with "subtype." counts. "subtype.Fan" gives "devStatFanOn" when
     * on and "devStatOkFan" otherwise. A bare "subtype." keeps defaultImage, since split drops the
     * empty trailing part.
     */
    public static String getSubtypeIconOrDefault(String tags, boolean onState, String defaultImage) {
        // attempt to pull out the subtype if device has one
        String result = defaultImage;

        // The contains test only skips the split when no tag can match.
        if (tags != null && tags.contains("subtype")) {
            List<String> tagList = Arrays.asList(tags.split(","));
            for (String tag : tagList) {
                if (tag.startsWith("subtype.")) {
                    String[] subtypes = tag.split("\\.");

                    //String error checking
                    if (subtypes.length < 2) {
                        break;
                    }

                    if (onState) {
                        //Icon for On state
                        result = "devStat" + subtypes[1] + "On";
                    } else {
                        //Icon for Ok state
                        result = "devStatOk" + subtypes[1];
                    }

                    break;
                }
            }
        }

        return result;
    }

    /**
     * Get the device prefix for zwave devices.
     *
     * @param session current session
     * @param tags comma separated device tags
     * @return the device prefix, or an empty string if none matches
     */

    private static String getZWaveDevicePrefix(HttpSession session, String tags) {
        // Tags are lowercased and matched whole. The branches are checked in order, so a device
        // tagged both "door" and "lighting" gets "door-". Barrier and chime always get "door-";
        // "doorLock-" depends on Version.isVersion21.
        String devicePrefix = "";

        if (tags != null) {
            List<String> tagList = Arrays.asList(tags.toLowerCase().split(","));

            if (tagList.contains("doorlock") || tagList.contains("door")) {
                if (Version.isVersion21(session)) {
                    devicePrefix = "doorLock-";
                } else {
                    devicePrefix = "door-";
                }
            } else if (tagList.contains("barrier") || tagList.contains("chime")) {
                devicePrefix = "door-";
            } else if (tagList.contains("lighting")) {
                devicePrefix = "lighting-";
            } else if (tagList.contains("thermostat")) {
                devicePrefix = "thermostat-";
            } else if (tagList.contains("energymeter")) {
                devicePrefix = "energyMeter-";
            }
        }

        return devicePrefix;
    }

    /**
     * Gets the zone id from the instance id.
     * <p/>
     * ver#: Added after the zone id to denote version.
     * Only ids ending in "ver1" are parsed.
     *
     * @param instanceIndex instance identifier, e.g. <code>zone05ver1</code>
     */
    @Deprecated
    public static String getZoneId(String instanceIndex) {
        String zoneId = "";

        // instanceIndex must be non-null; this line runs outside the try, so only later failures
        // are swallowed. "zone05ver1" gives "05" and "zone45id00002ver1" gives "45". Anything not
        // ending in "ver1" gives "".
        String instance = instanceIndex.toLowerCase().trim();

        try {
            if (instance.startsWith("zone")) {
                int indexVerStart = instance.indexOf("ver");
                if (indexVerStart >= 0 && instance.substring(indexVerStart).equals("ver1")) {
                    instance = instance.substring(0, indexVerStart);
                    // 4 characters is the length of "zone"
                    int indexZoneIdEnd = instance.indexOf("id");
                    if (indexZoneIdEnd >= 0) {
                        zoneId = instance.substring(4, indexZoneIdEnd);
                    } else {
                        // otherwise, this is a legacy sensor. e.g. zone45 vs. zone45id00002
                        if (instance.length() > 4) {
                            zoneId = instance.substring(4);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // do nothing here
        }

        return zoneId;
    }

    public static String getZoneNumber(Instance instance) {
        if(instance == null) {
            return null;
        }
        String zoneNumber = null;

        // the preferred way to get zone is get it from the instance meta data
        if(instance.getMetaData() != null) {
            zoneNumber = getMetaDataValue(instance, "panel/zoneId");
        }
        // Falls back to parsing the id, which must then be non-null. The result may be "" when
        // neither source holds a zone.
        if (isEmpty(zoneNumber)) {
            zoneNumber = getZoneId(instance.getId());
        }
        return zoneNumber;
    }

    /**
     * a valid device id is TYPE-aNumber
     * @param id device id
     * @return true if id is valid
     */
    public static boolean isDeviceIdValid(String id){
        // split drops trailing empty parts, so "sensor-5" and "-5" are valid while "a-b-c" and
        // "sensor-" are not.
        boolean result = false;
        if (!isEmpty(id)){
            String[] strings = id.split("-");
            result = (strings.length == 2);
        }
        return result;
    }
    
    /**
     * Checks to see if the device is a sensor.
     *
     * @param device device container
     * @return true if the device is a sensor
     */
    public static boolean isDeviceSensor(Device device) {
        // type must be non-null. Compared ignoring case: "sensorZone" counts, "remoteZone" and
        // "connMgrZone" do not.
        String tmpType = device.getType().toLowerCase().trim();

        return (tmpType.endsWith("zone") && !tmpType.endsWith("remotezone") && !tmpType.equals("connmgrzone"));
    }

    /**
     * Only null, String and List are checked. A blank "  ", an empty Set, Map or array all count
     * as not empty.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }

        if (obj instanceof String) {
            return ((String) obj).length() == 0;
        }

        if (obj instanceof List) {
            return ((List<?>) obj).isEmpty();
        }

        return false;
    }

    public static boolean isErrorMessageCode(String msgCode)
    {
        boolean isErrorCode = false;
        if( msgCode != null && msgCode.length() > 0 ) {
            Matcher m = ERROR_CODE_PATTERN.matcher(msgCode);
            isErrorCode = m.find();
        }
        return isErrorCode;
    }

    /**
     * state is not used; only the device status decides.
     */
    public static boolean isInInstallingState(String status, String state) {
        return DeviceStatus.NEW.value().equals(status) ||
                DeviceStatus.INSTALLING.value().equals(status);

    }

    public static boolean isInOfflineState(String status, String state) {
        return DeviceStatus.AWOL.value().equals(status) ||
                DeviceStatus.MISSING.value().equals(status) ||
                InstanceStatus.OFFLINE.value().equals(state) ||
                InstanceStatus.MISSING.value().equals(state);
    }

    /**
     * An instance state of CONFIGURATION_FAILURE counts as online only when the offline, unknown
     * and installing checks all pass.
     */
    public static boolean isInOnlineState(String status, String state) {
        return !isInOfflineState(status, state) &&
                !isInUnkownState(status, state) &&
                !isInInstallingState(status, state) &&
                (DeviceStatus.ONLINE.value().equals(status) ||
                        DeviceStatus.OK.value().equals(status) ||
                        DeviceStatus.SEARCHING.value().equals(status) ||
                        DeviceStatus.UPGRADING.value().equals(status) ||
                        DeviceStatus.CONFIGURING.value().equals(status) ||
                        DeviceStatus.CONFIGURATION_FAILURE.value().equals(status) ||
                        InstanceStatus.OK.value().equals(state) ||
                        InstanceStatus.SEARCHING.value().equals(state) ||
                        InstanceStatus.CONFIGURATION_FAILURE.value().equals(state));
    }

    public static boolean isInUnkownState(String status, String state) {
        return DeviceStatus.UNKNOWN.value().equals(status) ||
                InstanceStatus.UNKNOWN.value().equals(state);
    }

    /**
     * Reads the attribute that validateHeader stores; case is ignored.
     */
    public static boolean isMobilePortal(HttpSession session) {
        String clientType = (String) session.getAttribute("X-clientType");
        return clientType != null && CLIENT_TYPE_MOBILE_PORTAL.equals(clientType.toLowerCase());
    }

    public static boolean isNGATouchScreen(HttpSession session) {
        String clientType = (String) session.getAttribute("X-clientType");
        return clientType != null && CLIENT_TYPE_NGA_TS.equals(clientType.toLowerCase());

    }
    
    /**
     * Only 200, 201, 202 and 204 count; a null response is not OK.
     */
    public static boolean isResponseOk(RestClient.Response response) {
        boolean isOk = false;
        if(!isEmpty(response)){
            switch (response.getStatus()) {
                case 200:
                case 201:
                case 202:
                case 204:
                    isOk = true;
                    break;
                default:
                    isOk = false;
            }
        }
        return isOk;
    }
    /**
     * Return true or false if it is time to refresh based on the defined
     * polling period.
     *
     * @param sessionKey       atribute that stores last time eg:"lastlpost"
     * @param pollingPeriod    number in milliseconds to define polling
     * @param tokenStoragePref name of the user preference holding the polling period in minutes
     */
    public static boolean isUpdateRequired(UIResource.UIState state, String sessionKey, long pollingPeriod, String tokenStoragePref) {
        // Uses missing = false, so the first call for a key never reports an update.
        return isUpdateRequired(state, sessionKey, pollingPeriod, tokenStoragePref, false);
    }


    /**
     * The timestamp is kept in the session as a String and reset only when an update is due, so
     * the period runs from the last update, not the last check. Any non-String value under
     * sessionKey fails the cast below.
     */
    public static boolean isUpdateRequired(UIResource.UIState state, String sessionKey, long pollingPeriod, String pollingPeriodPref, boolean missing) {
        final HttpSession session = state.getSession();
        // check the last time stamp
        Object ts = session.getAttribute(sessionKey);

        // get the current value in millis
        long millis = System.currentTimeMillis();

        // if this is missing then set it in the session and return the given missing value
        if (ts == null) {
            // set it in the session
            session.setAttribute(sessionKey, Long.toString(millis));
            // The first call for a key only starts the clock and returns missing.
            return missing;
        }

        // time of the last update
        long lastTime = Long.parseLong((String) ts);

        // load the interval from preferences if possible.
        if(!isEmpty(pollingPeriodPref)) {
            try {
                long interval = pollingPeriod;
                String strPreference = state.getUserPreferencesInstance().getPreference(pollingPeriodPref);
                if(strPreference != null && !strPreference.isEmpty()) {
                    // The preference is in minutes: "5" gives 300000 ms. A missing, empty or
                    // unparsable value keeps the pollingPeriod argument.
                    interval = Long.parseLong(strPreference);
                    // convert to millis
                    pollingPeriod = interval*60L*1000L;
                }
            } catch (Exception e) {
            }
        }

        // check to see if time stamp is over the polling period
        boolean isUpdateRequired = (lastTime + pollingPeriod) < millis;
        // The comparison is strict, so exactly one period after the last update is not yet due.
        if (isUpdateRequired) {
            // set the current time
            session.setAttribute(sessionKey, Long.toString(millis));
        }

        return isUpdateRequired;
    }

    /**
     * Strips markup tags from the text.
     * @param text text to clean
     * @return String
     */
    public static String removeTagFromText(String text) {
        String result = text; 
        if (!isEmpty(result)) {
            // Removes everything from "<" to the next ">", so "a < b > c" becomes "a  c". A "<"
            // with no closing ">" stays.
            String array[] = new String[]{"\\<[^>]*>"};
            for (String regex : array) {
                result = result.replaceAll(regex, "");
            }
        }
        
        return result;
    }
    
    /**
     * Validates the User-Agent and X-version Header. If these headers are missing or not valid,
     * it throws HttpCodeException with 400 status code.
     */
    public static boolean validateHeader(RestfulRequest request) {
        HttpServletRequest httpRequest = request.getRequest();
        // getSession() creates a session if none exists, so the attributes set below always have a
        // session to go into.
        HttpSession session = httpRequest.getSession();
        ICGlobal g = ICGlobalFactory.getInstanceForSessionLocale(session);
        String version = httpRequest.getHeader("X-version");
        String browserAgent = httpRequest.getHeader("User-Agent");
        String clientType = httpRequest.getHeader("X-clientType");

        // Checks run in order: User-Agent, X-version presence, format, supported major, then
        // client type. A request missing several headers reports only the first.
        if (isEmpty(browserAgent)) {
            throw new HttpCodeException(400, g.string("STR.USER_AGENT_NOT_SPECIFIED"), null,
                "5.122-USER_AGENT_NOT_SPECIFIED");
        }
        if (isEmpty(version)) {
            throw new HttpCodeException(400, g.string("STR.VERSION_NOT_SPECIFIED"), null,
                "5.121-VERSION_NOT_SPECIFIED");
        }
        // check that the given version is in the right format
        Version v;
        try {
            v = new Version(version);
        } catch (Exception e) {
            throw new HttpCodeException(400, g.string("STR.VERSION_FORMAT_INCORRECT"), null,
                "5.121-VERSION_FORMAT_INCORRECT");
        }

        boolean isSupported = false;

        // get the supported apiVersions
        List<Version> apiVersions = Version.getAPIVersions();
        // sort the apiVersions so that the oldest version appears first
        Collections.sort(apiVersions, new Version.VersionComparator());

        // if our major version is older than the oldest supported version
        if (v.getMajor() < apiVersions.get(0).getMajor()) {
            throw new HttpCodeException(400, g.string("STR.CLIENT_UPGRADE_REQUIRED"), null,
                "5.121-CLIENT_UPGRADE_REQUIRED");
        }
        // if our major version is newer than the newest supported version
        else if (v.getMajor() > apiVersions.get(apiVersions.size() - 1).getMajor()) {
            throw new HttpCodeException(400, g.string("STR.CLIENT_VERSION_NOT_SUPPORTED"), null,
                "5.121-CLIENT_VERSION_NOT_SUPPORTED");
        }

        // The loop keeps scanning after a major match. The stored version is the exact major.minor
        // if it is listed, otherwise the last listed version with that major. With 3.0, 3.2 and
        // 5.0 supported, a 3.1 client stores "3.2" and a 3.0 client stores "3.0". A 4.0 client
        // passes both bounds checks but matches no entry, so it is told to upgrade.
        for (Version apiVersion : apiVersions) {
            if (apiVersion.getMajor() == v.getMajor()) {
                // Store the api version in the session so we can use it for other operations
                session.setAttribute("X-version", apiVersion.toString());
                isSupported = true;
                if (apiVersion.getMinor() == v.getMinor()) {
                    break;
                }
            }
        }
        if (!isSupported) {
            throw new HttpCodeException(400, g.string("STR.CLIENT_UPGRADE_REQUIRED"), null,
                "5.121-CLIENT_UPGRADE_REQUIRED");
        }

        if (isEmpty(clientType)) {
            // Clients from 3.0 on must send X-clientType; older ones get the default android type.
            if (v.compareTo(new Version("3.0")) >= 0) {
                throw new HttpCodeException(400, g.string("STR.CLIENT_TYPE_NOT_SPECIFIED"), null,
                    "5.124-CLIENT_TYPE_NOT_SPECIFIED");
            }

            // use the default android client type for legacy apps
            clientType = CLIENT_TYPE_DEFAULT_VALUE;
        }

        // Stored as sent, without lowercasing; isMobilePortal and isNGATouchScreen ignore case
        // when comparing.
        session.setAttribute("X-clientType", clientType);

        return true;
    }

    /**
     * Lowercasing comes first so the "/[partner]" and id-segment patterns match whatever the case.
     * "GET/rest/[partner]/devices/[deviceId]/status" becomes "rra.get-rest-devices-status".
     */
    public static String transformStatisticName(String statisticName) {
        //strip partner from statname
        statisticName = StringUtils.replace("rra." + statisticName.toLowerCase(), "/[partner]", "");

        statisticName = REMOVE_DEVICE_ID_FROM_STATNAME.matcher(statisticName).replaceAll("");
        return StringUtils.replace(statisticName, "/", "-");
    }

    public static void verifyZWCommandResponse( HttpSession session, RestClient.Response r, String msgDescription, String msgCode )
    {
        String zwCommandFailedMsg = null;
        // watch for errors that are more contextual to the requested command.
        if (!((r.getStatus() == 200) || r.getStatus() == 202)) {
            String error = r.getErrorMessage();
            // Sources are tried in order: the x-icErrorCode header (which replaces the msgCode
            // argument), then the response error text, then msgCode.
            if (r.getHeader("x-icErrorCode") != null) {
                msgCode = r.getHeader("x-icErrorCode").toString();
                zwCommandFailedMsg = buildZWCommandErrorMessage(session, msgDescription, msgCode);
            }
            else if (error != null && error.length() > 0) {
                ICGlobal g = ICGlobalFactory.getInstanceForSessionLocale(session);
                String translatedError = error;

                if( isErrorMessageCode(translatedError) ) {
                    translatedError = g.string( "STR.ERRORCODES." + r.getErrorMessage());
                }

                zwCommandFailedMsg = g.string("STR.COMMAND_FAILED", msgDescription);
                zwCommandFailedMsg += " " + translatedError;
            }
            else if( msgCode != null ) {
                if( isErrorMessageCode(msgCode) ) {
                    zwCommandFailedMsg = buildZWCommandErrorMessage(session, msgDescription, msgCode);
                } else if(msgCode.indexOf("STR.") == 0) {
                    ICGlobal g = ICGlobalFactory.getInstanceForSessionLocale(session);
                    String translatedError = g.string(msgCode);
                    zwCommandFailedMsg = g.string("STR.COMMAND_FAILED", msgDescription);
                    zwCommandFailedMsg += " " + translatedError;
                }
            }

            if( zwCommandFailedMsg == null ) {
                ICGlobal g = ICGlobalFactory.getInstanceForSessionLocale(session);
                zwCommandFailedMsg = g.string("STR.COMMAND_FAILED", msgDescription);
            }

            // Thrown with the response's own status code, not a fixed one.
            throw new HttpCodeException(r.getStatus(), zwCommandFailedMsg);
        }
    }
}
