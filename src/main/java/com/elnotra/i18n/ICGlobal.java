/*
 * Localizes text, dates, numbers and temperatures for one web session, reading strings from an
 * ordered chain of PropertyResourceBundle objects for a single locale. Lookups walk
 * mPropertyBundleChain from index 0 and take the first bundle that holds the key. Values may embed
 * other keys as {KEY}, which getPropertyKey splices in recursively; digit-led groups such as {0}
 * are left for MessageFormat in string(...), and leftovers are stripped afterwards. Resolved
 * values go into mLookedUpKeysCache, either lazily through getRawValue or all at once through
 * digest, which also sets mAutoCache so later misses skip bundle reads. addProperties (or
 * addJSProperties) sets mCurrentLocale on first use, and addProperties seeds the commons and
 * customizable bundles; addJSProperties writes per-bundle JavaScript files, using
 * mPropertyNodeScope to add a bundle temporarily and remove it again, and dispose ends the
 * instance's use.
 */
package com.elnotra.i18n;

import com.elnotra.data.Item;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ICGlobal {
	
	/**
	 * Kept by trimLeadingSpaces, which strips every other leading character up to ' ', so a
	 * property value may start with a line break.
	 */
	private static final char CR = 10; // Line feed, \n
	/**
	 * Loaded by addProperties the first time the chain is empty; each is inserted at index 0, so
	 * customizable ends up ahead of commons and overrides its keys.
	 */
	private static final String IC_COMMONS_BUNDLE = "commons";
	private static final String IC_CUSTOMIZABLE_BUNDLE = "customizable";
	
	/**
	 * Fallback SimpleDateFormat patterns, used by the calendar helpers when the matching
	 * STR.CALENDAR key is absent from every bundle.
	 */
	public static final String IC_DEFAULT_DATE_FULL = "EEEE, MMM d, yyyy";
	public static final String IC_DEFAULT_DATE_FULL_NO_YEAR = "EEEE, MMM d";
	public static final String IC_DEFAULT_DATE_LONG = "MMM d, yyyy";
	public static final String IC_DEFAULT_DATE_MEDIUM = "M/d/yy";
	public static final String IC_DEFAULT_DATE_MINI = "M/d";
	public static final String IC_DEFAULT_DATE_SHORT = "M/d";
	
	public static final String IC_DEFAULT_TIME_FULL = "h:mm:ss.S a z";
	public static final String IC_DEFAULT_TIME_LONG = "h:mm:ss a z";
	public static final String IC_DEFAULT_TIME_MEDIUM = "h:mm:ss a";
	/**
	 * A pattern containing this text makes dateTime and dateTimeFormatter shorten AM/PM to a/p, so
	 * 3:05PM becomes 3:05p.
	 */
	public static final String IC_DEFAULT_TIME_MINI = "h:mma";
	public static final String IC_DEFAULT_TIME_MINI_HOUR = "ha";
	public static final String IC_DEFAULT_TIME_SHORT = "h:mm a";
	public static final String IC_DEFAULT_TIME_SHORT_HOUR = "h a";
	
	/**
	 * Format names serve as keys of the two default pattern maps and as the style names that
	 * dateTime matches case-insensitively; MINI has no DateFormat style, so dateTime treats it
	 * like an unknown name.
	 */
	public static final String IC_FORMAT_FULL = "FULL";
	public static final String IC_FORMAT_LONG = "LONG";
	public static final String IC_FORMAT_MEDIUM = "MEDIUM";
	public static final String IC_FORMAT_MINI = "MINI";
	public static final String IC_FORMAT_SHORT = "SHORT";
	
	/**
	 * Session attribute holding the per-session instance; the session constructor sets it and
	 * dispose clears it.
	 */
	private static final String IC_GLOBAL_SESSION_OBJECT = "COM.ICONTROL.I18N.ICGLOBAL_SESSION_OBJECT";
	/**
	 * Subdirectory, under both the web application's real path and its context path, where the
	 * generated JavaScript string files live.
	 */
	private static final String IC_JS_DIRECTORY = "icjs";
	/**
	 * Comma-separated bundles that addJSProperties converts once per directory, on its first call
	 * after digest has run.
	 */
	private static final String IC_JS_PROPERTIES_FILES = "android-js,js-access,js-activation,js-addBinding,js-avsupport,js-camera,js-general,js-geWizard,js-homeView,js-hwZones,js-myAccount,js-orb,js-schedulewindow,js-system,js-tsWizard,js-wifi,js-zwave";
	private static final String IC_LEFT_TO_RIGHT = "LTR";
	public static final String IC_LOCALE_SCOPE = "COM.ICONTROL.I18N.ICGLOBAL_LOCALE_SCOPE";
	private static final String IC_RIGHT_TO_LEFT = "RTL";
	/**
	 * Holds only C or F, as enforced by setSessionTemperatureUnit.
	 */
	private static final String IC_TEMPERATURE_UNIT = "COM.ICONTROL.I18N.TEMPERATURE_UNIT";		
	public static final String IC_TIME_ZONE = "COM.ICONTROL.I18N.TIME_ZONE";		
	
	/**
	 * Values for the fromScale argument of the temperature methods: true means the input is
	 * Celsius.
	 */
	public static final boolean IS_FAHRENHEIT = false;
	public static final boolean IS_CELSIUS = true;
	
	/**
	 * digest prefixes this character to cached values that still contain braces, so string(...)
	 * knows they need parameter cleanup; trimSOH removes it before output.
	 */
	private static final char SOH = 1; // Start-Of-Heading 
	/**
	 * Values for the toScale argument: true converts to Fahrenheit, false to Celsius.
	 */
	public static final boolean TO_FAHRENHEIT = true;
	public static final boolean TO_CELSIUS = false;
	
	/**
	 * Maps a format name to its default date pattern; formatDateTime upper-cases the caller's name
	 * before looking it up here.
	 */
	private static final Map<String, String> IC_DEFAULT_DATE_MAP = new HashMap<String, String>()			
		{{
			put(IC_FORMAT_MINI, IC_DEFAULT_DATE_MINI);
			put(IC_FORMAT_SHORT, IC_DEFAULT_DATE_SHORT);
			put(IC_FORMAT_MEDIUM, IC_DEFAULT_DATE_MEDIUM);
			put(IC_FORMAT_LONG, IC_DEFAULT_DATE_LONG);
			put(IC_FORMAT_FULL, IC_DEFAULT_DATE_FULL);
		}};

	/**
	 * Time counterpart of IC_DEFAULT_DATE_MAP; formatDateTime joins it after the date pattern with
	 * one space.
	 */
	private static final Map<String, String> IC_DEFAULT_TIME_MAP  = new HashMap<String, String>()				
		{{
			put(IC_FORMAT_MINI, IC_DEFAULT_TIME_MINI);
			put(IC_FORMAT_SHORT, IC_DEFAULT_TIME_SHORT);
			put(IC_FORMAT_MEDIUM, IC_DEFAULT_TIME_MEDIUM);
			put(IC_FORMAT_LONG, IC_DEFAULT_TIME_LONG);
			put(IC_FORMAT_FULL, IC_DEFAULT_TIME_FULL);
		}};
	
	/**
	 * Language codes written right to left; getCurrentLocaleDirection reports LTR for any language
	 * not listed.
	 */
	private static final Map<String, String> IC_BIDI_MAP = new HashMap<String, String>() {{
	    put("ar", IC_RIGHT_TO_LEFT);		// Arabic
	    put("fa", IC_RIGHT_TO_LEFT);		// Persian
	    put("iw", IC_RIGHT_TO_LEFT);		// Hebrew
	    put("ps", IC_RIGHT_TO_LEFT);		// Pashto
	    put("ur", IC_RIGHT_TO_LEFT);		// Urdu
	    put("yi", IC_RIGHT_TO_LEFT);		// Yiddish
	}};
	
	private static final Logger mLogger = LoggerFactory.getLogger(ICGlobal.class);
	
	/**
	 * Used as a set of bundle names already in the chain (each value equals its key), so
	 * addProperties never adds a name twice and removeProperties can forget a removed one.
	 */
	private ConcurrentHashMap<String, String> mAddedPropertiesBundlesCache; 
	/**
	 * Set by digest once every bundle key is cached; while true, getRawValue treats a cache miss
	 * as text rather than reading the bundles. Appending a bundle through addProperties clears it.
	 */
	private boolean mAutoCache = false;
	/**
	 * Set from the first locale name seen by addProperties or addJSProperties; later locale names
	 * are ignored while it is non-null.
	 */
	private Locale mCurrentLocale = null;
	/**
	 * Maps the absolute path of each generated .js file to its URL path, plus one entry keyed by
	 * the icjs directory itself that marks the fixed bundle list as converted.
	 */
	private ConcurrentHashMap<String, String> mConvertedJSPropertiesFilesCache;
	private SimpleDateFormatPool mDateTimeFormatterPool; 
	/**
	 * Maps a property key to its resolved value, which may carry the SOH marker; filled by
	 * getRawValue, digest and convertToProperty.
	 */
	private ConcurrentHashMap<String, Object> mLookedUpKeysCache;
	/**
	 * Sets lookup order: getPropertyValue searches from index 0, and the first bundle holding a
	 * key wins.
	 */
	private ArrayList<ICBundle> mPropertyBundleChain;
	/**
	 * Scope counter: each addProperties call that adds a bundle raises it and tags the new bundles
	 * with the new value; removeProperties drops bundles carrying the current value and lowers it
	 * again.
	 */
	private AtomicInteger mPropertyNodeScope;
	private HttpSession mSession = null;
	
	/**
	 * Creates an empty instance; no bundle is loaded and the locale stays null until addProperties
	 * runs.
	 */
	public ICGlobal() {
		__init__();
	}
	
	/**
	 * Loads the commons and customizable bundles plus the named ones, fixing the locale from
	 * localeName.
	 */
	public ICGlobal(String bundleNames, String localeName) {
		__init__();
		addProperties(bundleNames, localeName);
	}
	
	/**
	 * Registers the new instance in the session so getInstance finds it on later requests.
	 */
	public ICGlobal(HttpSession session) {
		__init__();
		mSession = session;
		mSession.setAttribute(IC_GLOBAL_SESSION_OBJECT, this);
	}
	
	/**
	 * Builds the caches with a concurrency level of one and takes the shared SimpleDateFormatPool
	 * instance; every constructor runs this first.
	 */
	private void __init__() {
		mAddedPropertiesBundlesCache = new ConcurrentHashMap<String, String>(32, (float)0.9, 1);
		mConvertedJSPropertiesFilesCache = new ConcurrentHashMap<String, String>(256, (float)0.9, 1);
		mLookedUpKeysCache = new ConcurrentHashMap<String, Object>(16384, (float)0.9, 1);
		mPropertyBundleChain = new ArrayList<ICBundle>(32);
		mPropertyNodeScope = new AtomicInteger(0);
		mDateTimeFormatterPool = SimpleDateFormatPool.getInstance();
	}
	
	/**
	 * Adds comma-separated bundles at position, or at the end when position is -1. On the first
	 * call the chain is seeded with commons and customizable, which are tagged with the scope
	 * value from before this call's increment. Names already present and bundles that cannot be
	 * found are skipped, and any other exception is swallowed. Example: with an empty chain and
	 * bundleNames "a, b", the chain becomes customizable, commons, a, b, and the counter rises
	 * from 0 to 1.
	 */
	private void addProperties(String bundleNames, String localeName, int position) {
		try {
			synchronized(this) {
				if (mPropertyBundleChain.size() == 0) {
					String[] commonBundles = {IC_COMMONS_BUNDLE, IC_CUSTOMIZABLE_BUNDLE};
					for (int i=0; i<commonBundles.length; i++) {
						String bundleName = commonBundles[i];
						try {
							// The locale is decided here once; a bundle missing for that locale is
							// skipped without undoing the locale.
							if (mCurrentLocale == null) mCurrentLocale = stringToLocale(localeName);
							PropertyResourceBundle resourceBundle = 
									(PropertyResourceBundle) PropertyResourceBundle.getBundle(bundleName, mCurrentLocale);
							ICBundle icBundle = new ICBundle(resourceBundle, bundleName, mPropertyNodeScope);
							mPropertyBundleChain.add(0, icBundle);
							mAddedPropertiesBundlesCache.put(bundleName, bundleName);
						} catch (MissingResourceException ee) {
						}
					}
				}
				// The counter is raised before the loop so each new ICBundle copies the
				// incremented value as its tag.
				StringTokenizer tokenizer = new StringTokenizer(bundleNames, ",");
				mPropertyNodeScope.incrementAndGet();
				boolean added = false;
				while (tokenizer.hasMoreTokens()) {
					String bundleName = tokenizer.nextToken().trim();
					if (!mAddedPropertiesBundlesCache.containsKey(bundleName)) {
						try {
							PropertyResourceBundle resourceBundle = 
									(PropertyResourceBundle) PropertyResourceBundle.getBundle(bundleName, mCurrentLocale);
							ICBundle icBundle = new ICBundle(resourceBundle, bundleName, mPropertyNodeScope);
							// Appending puts the bundle last in lookup priority. The digested
							// cache does not cover it, so auto-cache mode is turned off and cache
							// misses read the bundles again.
							if (position == -1) {
								mPropertyBundleChain.add(icBundle);
								mAutoCache = false;
							} else {
								mPropertyBundleChain.add(position, icBundle);
							}
							mAddedPropertiesBundlesCache.put(bundleName, bundleName);
							added = true;
						} catch (MissingResourceException ee) {
						}
					}
				}
				// Nothing was added, so the counter is restored and its current value again
				// matches the bundles of the previous scope.
				if (!added) {
					mPropertyNodeScope.decrementAndGet();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the index of the first '{' at or after start that is not directly preceded by '$' or
	 * '#', or -1. When it finds such a prefixed brace, the search resumes at the next '}' after
	 * it, so the whole prefixed group is skipped. Example: in "${a} {B}" from 0, the brace at 1
	 * follows '$', the next '}' is at 3, and the result is 5. A brace preceded by a backslash is
	 * returned; callers treat it as escaped.
	 */
	private int getCurlyPos(String str, int start) {
		int curlyPos = -1;
		char lastChar;
		do {	
			if (curlyPos != -1) {
				start = str.indexOf("}", curlyPos);
				if (start < 0) {
					curlyPos = -1;
					break;
				}
			}
			curlyPos = str.indexOf("{", start);
			lastChar = 0;
			if (curlyPos > 0) {
				lastChar = str.charAt(curlyPos-1);
			}
		} while (curlyPos != -1 && (lastChar == '$' || lastChar == '#'));
		return curlyPos;
	}
	
	/**
	 * Resolves the single brace group at curlyPos and returns the whole rewritten string; with
	 * curlyPos -1 it instead treats propertyKey as one key and returns its value. A backslash
	 * before the brace is removed, leaving a literal '{'. A brace with no closing '}' is deleted,
	 * and a nested '{' before the closing brace is resolved first through getPropertyKey.
	 * Otherwise the trimmed content is looked up, cache first, and spliced in: "Hi {STR.NAME}!"
	 * with STR.NAME=Bob gives "Hi Bob!", and a missing key is spliced in as its own name.
	 */
	private String getEmbeddedPropertyKey(String propertyKey, int curlyPos, AtomicInteger keyScope, int nodeScope) {
		StringBuilder strBuilder;
		String str;
		if (curlyPos == -1) {
			// Cached values may carry the SOH marker, which is dropped before use.
			str = trimSOH((String) mLookedUpKeysCache.get(propertyKey));
			if (str == null) {
				str = getPropertyValue(propertyKey, null);
			}
		} else {
			if (curlyPos > 0 && propertyKey.charAt(curlyPos-1) == '\\') {
				curlyPos--;
				strBuilder = new StringBuilder();
				strBuilder.append(propertyKey.substring(0, curlyPos));
				strBuilder.append(propertyKey.substring(curlyPos+1, propertyKey.length()));
				propertyKey = strBuilder.toString();
			} else {
				String pKey;
				int endCurlyPos = getEndCurly(propertyKey, curlyPos);
				if (endCurlyPos != -1) {
					int nextCurlyPos = getStartCurly(propertyKey, curlyPos);
					if (nextCurlyPos == -1 || nextCurlyPos >= endCurlyPos) {
						pKey = propertyKey.substring(curlyPos+1, endCurlyPos).trim();
						char firstCodedParamChar;
						boolean validKey = true;
						// Content starting with a digit, such as {0} or {1,number}, is a
						// MessageFormat argument: it stays in place, and keyScope is raised so the
						// caller moves past it.
						if (pKey.length() != 0 && (firstCodedParamChar = pKey.charAt(0))>='0' && firstCodedParamChar<='9') {
							keyScope.incrementAndGet();
							validKey = false;
						}
						if (validKey) {
							str = trimSOH((String) mLookedUpKeysCache.get(pKey));
							if (str == null) {
								str = getPropertyValue(pKey, null);
							}
							// Text after the closing brace is appended, or nothing when that brace
							// ends the string.
							propertyKey = propertyKey.substring(0, curlyPos) + str + 
								(endCurlyPos < propertyKey.length()-1 ? propertyKey.substring(endCurlyPos+1, propertyKey.length()) : "");
						}
					} else {
						// A group nested inside this one, as in {STR.{STR.K}}, is resolved first
						// and the caller then rescans, so with STR.K=A and STR.A=x the result
						// becomes x.
						propertyKey = getPropertyKey(propertyKey, nextCurlyPos, keyScope, nodeScope);
					}
				} else {
					strBuilder = new StringBuilder();
					strBuilder.append(propertyKey.substring(0, curlyPos));
					strBuilder.append(propertyKey.substring(curlyPos+1, propertyKey.length()));
					propertyKey = strBuilder.toString();
				}
			}
			str = propertyKey;
		}
		return str;
	}
	
	/**
	 * Finds the first '}' after curlyPos1 that is not preceded by a backslash, recursing past
	 * escaped ones; returns -1 when none remains.
	 */
	private int getEndCurly(String propertyKey, int curlyPos1) {
		int curlyPos2 = propertyKey.indexOf("}", curlyPos1+1);
		if (curlyPos2 != -1 && curlyPos2>0 && propertyKey.charAt(curlyPos2-1) == '\\') {
			curlyPos2 = getEndCurly(propertyKey, curlyPos2);
		}
		return curlyPos2;
	}
	
	/**
	 * Returns the session's instance, creating one under a class-wide lock with a second check so
	 * two concurrent requests do not both create it. A newly created instance has no bundles until
	 * addProperties is called.
	 */
	public static ICGlobal getInstance(final HttpSession session) {
		ICGlobal icGlobal = (ICGlobal) session.getAttribute(IC_GLOBAL_SESSION_OBJECT);
		if (icGlobal == null) {
			synchronized(ICGlobal.class) {
				icGlobal = (ICGlobal) session.getAttribute(IC_GLOBAL_SESSION_OBJECT);
				if (icGlobal == null) {
					icGlobal = new ICGlobal(session);
				}
			}
		}
		return icGlobal;
	}
	
	/**
	 * Resolves embedded keys only when getCurlyPos finds a candidate brace, then turns each
	 * backslash-'}' into '}'; null, blank and brace-free input come back unchanged.
	 */
	private String getPropertyKey(String propertyKey) {
		if (propertyKey != null && propertyKey.trim().length() != 0 && getCurlyPos(propertyKey, 0) != -1) {
			propertyKey = removeEndCurly(getPropertyKey(propertyKey, 0, new AtomicInteger(0), 0));
		}
		return propertyKey;
	}
	
	/**
	 * Resolves the first brace group at or after keyIndex and recurses on the rewritten string.
	 * nodeScope counts recursion depth and keyScope counts skipped MessageFormat arguments, so
	 * their difference counts substitutions; at 16 the string is returned as is, which bounds
	 * values that refer to themselves.
	 */
	private String getPropertyKey(String propertyKey, int keyIndex, AtomicInteger keyScope, int prevNodeScope) {
		int curlyPos = getCurlyPos(propertyKey, keyIndex);
		if (curlyPos != -1) {
			int nodeScope = prevNodeScope + 1;
			// Limit the nesting depth of embedded keys
			if (nodeScope - keyScope.get() == 16) return propertyKey;
			int oldKeyScope = keyScope.get();
			propertyKey = getEmbeddedPropertyKey(propertyKey, curlyPos, keyScope, nodeScope);
			// After a skipped digit argument the scan moves one past its brace; after a
			// substitution it restarts at the same index, so braces inside the inserted value are
			// resolved too. Example: in "{0} {STR.A}" the argument at 0 moves the scan to 1, which
			// then finds the group at 4.
			curlyPos = (oldKeyScope < keyScope.get() ? curlyPos+1 : curlyPos);
			propertyKey = getPropertyKey(propertyKey, curlyPos, keyScope, nodeScope);
		}
		return propertyKey;
	}
	
	/**
	 * Reads propertyKey from the first bundle in the chain that holds it, trimming leading
	 * whitespace except line feeds. When no bundle has it, the result is defPropertyKey with its
	 * embedded keys resolved, or else the key itself, and a warning is logged; temperatureNotation
	 * depends on getting the key back.
	 */
	private String getPropertyValue(String propertyKey, String defPropertyKey) {
		String str = "";
		ICBundle icBundle;
		Iterator<ICBundle> iterator;
		synchronized(this) {
			// The chain is copied under the lock so the search can run unlocked while
			// addProperties or removeProperties change the list.
			iterator = new ArrayList<ICBundle>(mPropertyBundleChain).iterator();
		}
		boolean success = false;
		while (iterator.hasNext()) {
			icBundle = iterator.next();
			try {
				str = trimLeadingSpaces(icBundle.getPropertyResourceBundle().getString(propertyKey));
				success = true;
				break;
			} catch(MissingResourceException e) {	
			}
		}
		if (success) {
			// One pair of surrounding double quotes is stripped after the trim, so a bundle value
			// of "  x" in quotes keeps its two leading spaces.
			if (str.startsWith("\"") && str.endsWith("\"")) {
				str = str.substring(1, str.length()-1);
			}
		} else {
			if (defPropertyKey != null) {
				str = getPropertyKey(defPropertyKey);
			} else {
				str = propertyKey;
			}
			mLogger.warn("** ICGlobal - Missing \"" + propertyKey + "\" key.");
		}
		if (mLogger.isDebugEnabled()) mLogger.debug("** ICGlobal - " + propertyKey + " = " + str);
		return str;
	}
	
	/**
	 * Returns the cached or resolved value of a trimmed key, and "" for null or blank. On a miss,
	 * embedded keys in the key name are resolved first; in auto-cache mode that text is the
	 * result, otherwise it is looked up and its own embedded keys resolved. Only a key whose name
	 * holds no embedded keys is stored, so the cache is keyed by literal names. Returned values
	 * may still begin with SOH.
	 */
	private String getRawValue(String propertyKey) {
		String str = "";
		if (propertyKey != null) {
			propertyKey = propertyKey.trim();
			if (propertyKey.length() != 0) {
				Object obj = mLookedUpKeysCache.get(propertyKey);
				if (obj == null) {
					String pkey = getPropertyKey(propertyKey);
					if (mAutoCache) {
		        		str = pkey;
					} else {
						str = getPropertyKey(getPropertyValue(pkey, null));
					}
					if (propertyKey.equals(pkey)) {
						mLookedUpKeysCache.put(propertyKey, str);
					}
				} else { 
					str = (String) obj;
				}
			}
		}
		return str;
	}
	
	/**
	 * Returns the session's locale string: "" for a null session, and null when the attribute was
	 * never set.
	 */
	public static String getSessionLocale(HttpSession session) {
		String sessionLocale = "";
		if (session != null) {
			sessionLocale = (String) session.getAttribute(IC_LOCALE_SCOPE);
		}
		return sessionLocale;
	}
	
	/**
	 * Follows the same rules as getSessionLocale, for the C or F unit.
	 */
	public static String getSessionTemperatureUnit(HttpSession session) {
		String sessionTemperatureUnit = "";
		if (session != null) {
			sessionTemperatureUnit = (String) session.getAttribute(IC_TEMPERATURE_UNIT);
		}
		return sessionTemperatureUnit;
	}
	
	/**
	 * Returns null for a null session or when no zone was stored.
	 */
	public static TimeZone getSessionTimeZone(HttpSession session) {
		TimeZone timeZone = null;
		if (session != null) {
			timeZone = (TimeZone) session.getAttribute(IC_TIME_ZONE);
		}
		return timeZone;
	}
	
	/**
	 * Finds the next unescaped '{' after curlyPos1, or -1, the same way getEndCurly finds '}'.
	 */
	private int getStartCurly(String propertyKey, int curlyPos1) {
		int curlyPos2 = propertyKey.indexOf("{", curlyPos1+1);
		if (curlyPos2 != -1 && curlyPos2 > 0 && propertyKey.charAt(curlyPos2-1) == '\\') {
			curlyPos2 = getStartCurly(propertyKey, curlyPos2);
		}
		return curlyPos2;
	}
	
	/**
	 * Splits on any delimiter character and trims each token; StringTokenizer drops empty tokens,
	 * so "a,,b" gives [a, b], and null gives an empty list.
	 */
	public static List<String> listStringTokenizer(String str, String delim) {
		List<String> aList = new ArrayList<String>();
		if (str==null) return aList;
		StringTokenizer st = new StringTokenizer(str,delim);
		while (st.hasMoreTokens()) aList.add(st.nextToken().trim());
		return aList;
	} 	
	
	/**
	 * Writes one JavaScript file: a helper prelude, then an icg['KEY']= assignment for each key
	 * the bundle reports. Each value comes from the whole chain, so a higher-priority bundle
	 * holding the same key supplies it, and its embedded keys are resolved. mCurrentLocale must
	 * already be set, and a write failure is ignored.
	 */
	private void makeJSPropertiesFile(String bundleName, OutputStreamWriter outStream) {
	     // The prelude defines icg only when it is absent, so several generated files can share
	     // it. icg.string(key, params) replaces each {i} with the i-th trimmed comma-separated
	     // parameter and falls back to the key when the value is missing or empty. It then removes
	     // leftover {i} placeholders while braces remain, stopping after 100, and turns a literal
	     // backslash-n into a newline.
	     StringBuilder strBuilder = new StringBuilder("if(icg===undefined){var icg=new Array();"
	    		 +"icg.string=function(is,ip){var s=icg[is],ex,i,p;"
	    		 +"try{p=ip.split(',');for(i=0;i<p.length;i++){p[i]=p[i].replace(/^\\s+|\\s+$/g,'');ex=new RegExp('\\\\{'+i+'\\\\}','g');s=s.replace(ex,p[i]);}}catch(e){}"
	    		 +"try{if(s===undefined||s===''){s=is;}i=0;"
	    		 +"while(s.indexOf('{')!==-1){ex=new RegExp('\\\\{'+i+'\\\\}','g');s=s.replace(ex,'');i++;if(i>100){break;}}"
	    		 +"}catch(e){}"
	    		 +"s=s.replace(/\\\\n/g,'\\n');"
	    		 +"return s;}"
	    		 +"}");
	     String propertyKey;
	     String str;
	     PropertyResourceBundle resourceBundle = (PropertyResourceBundle) PropertyResourceBundle.getBundle(bundleName, mCurrentLocale);
	     // getKeys of a ResourceBundle also lists keys of its parent bundles, so keys from
	     // fallback locales are written as well.
	     Enumeration<String> enumeration = resourceBundle.getKeys();
	     while (enumeration.hasMoreElements()) {
	    	 propertyKey = enumeration.nextElement();
	    	 str = makeJSString(getPropertyKey(getPropertyValue(propertyKey, null)));
	    	 strBuilder.append("icg['").append(propertyKey).append("']=").append(str).append(";");
	     }
	     try {
	    	 outStream.write(strBuilder.toString());
	     } catch(IOException e) {
	     }
	}
	
	/**
	 * Wraps the value in double quotes after commons-lang JavaScript escaping; null becomes an
	 * empty string literal.
	 */
	public static String makeJSString(String value) {
        if (value != null) {
            return ("\"" + StringEscapeUtils.escapeJavaScript(value) + "\"");
        } else {
        	return ("\"\"");
        }
	}
	
	/**
	 * Removes the backslash from every backslash-'}' pair, rescanning until none remain, so a\}b
	 * becomes a}b.
	 */
	private String removeEndCurly(String str) {
		int startPos;
		while ((startPos = str.indexOf("\\}")) != -1) {
			str = str.substring(0, startPos) + str.substring(startPos+1, str.length());
		}
		return str;
	}

	/**
	 * Strips leftover brace groups, such as the {1} that MessageFormat leaves when given too few
	 * arguments, so "A {1} B" becomes "A  B". Scanning starts at curlyPos and stops at the first
	 * group that removeParam leaves unchanged, such as empty braces or a brace with no closing
	 * '}'.
	 */
	private String removeOrphanParams(String propertyKey, int curlyPos) {
		String str;
		while ((curlyPos = getCurlyPos(propertyKey, curlyPos)) != -1) {
			str = removeParam(propertyKey, curlyPos);
			if (str.equals(propertyKey)) {
				break;
			}
			propertyKey = str;
		}
		return propertyKey;
	}

	/**
	 * Removes the group at curlyPos together with its braces, or only the escaping backslash when
	 * the brace is escaped; a nested group passes the work to removeOrphanParams from the inner
	 * brace. Empty and unmatched braces come back unchanged, which ends the caller's loop.
	 */
	private String removeParam(String propertyKey, int curlyPos) {
		StringBuilder strBuilder;
		int endCurlyPos;
		if (curlyPos != -1) {
			if (curlyPos > 0 && propertyKey.charAt(curlyPos-1) == '\\') {
				int ps = curlyPos-1;
				strBuilder = new StringBuilder();
				strBuilder.append(propertyKey.substring(0, ps));
				strBuilder.append(propertyKey.substring(ps+1, propertyKey.length()));
				propertyKey = strBuilder.toString();
			} else {
				endCurlyPos = getEndCurly(propertyKey, curlyPos);
				if (endCurlyPos != -1) {
					int nextCurlyPos = getStartCurly(propertyKey, curlyPos);
					if (nextCurlyPos == -1 || nextCurlyPos >= endCurlyPos) {
						String pKey = propertyKey.substring(curlyPos+1, endCurlyPos).trim();
						if (pKey.length() != 0) {
							strBuilder = new StringBuilder();
							strBuilder.append(propertyKey.substring(0, curlyPos));
							strBuilder.append((endCurlyPos < propertyKey.length()-1 ? propertyKey.substring(endCurlyPos+1, propertyKey.length()) : ""));
							propertyKey = strBuilder.toString();
						}
					} else {
						propertyKey = removeOrphanParams(propertyKey, nextCurlyPos);
					}
				} 
			}
		}	
		return propertyKey;
	}
	
	/**
	 * Drops every bundle tagged with the current scope value, then lowers the counter. The loop
	 * starts at index 1, so the bundle at index 0 is never removed, and i-- keeps the index on the
	 * element that slides into the freed slot. addJSProperties uses this to undo its temporary
	 * addProperties call.
	 */
	private void removeProperties() {
		synchronized(this) {
			try {
				for (int i=1; i<mPropertyBundleChain.size(); i++) {
					ICBundle icBundle = mPropertyBundleChain.get(i);
					if (icBundle.getWrapperScope().get() == mPropertyNodeScope.get()) {
						mAddedPropertiesBundlesCache.remove(icBundle.getName());
						mPropertyBundleChain.get(i).release();
						mPropertyBundleChain.remove(i--);
					}
				}
				mPropertyNodeScope.decrementAndGet();
			} catch (Exception e) {	
			}
		}
	}
	
	/**
	 * Stores the locale name as given; a null session is ignored.
	 */
	public static void setSessionLocale(HttpSession session, String ilocale) {
		if (session != null) {
			session.setAttribute(IC_LOCALE_SCOPE, ilocale);
		}
	}
	
	/**
	 * Accepts only C or F after trimming and stores the untrimmed argument; any other unit is
	 * ignored.
	 */
	public static void setSessionTemperatureUnit(HttpSession session, String unit) {
		if (session != null && (unit.trim().equals("C") || unit.trim().equals("F"))) {
			session.setAttribute(IC_TEMPERATURE_UNIT, unit);
		}
	}
	
	public static void setSessionTimeZone(HttpSession session, TimeZone timeZone) {
		if (session != null) {
			session.setAttribute(IC_TIME_ZONE, timeZone);
		}
	}
	
	/**
	 * Parses lang_COUNTRY_VARIANT, so "en_US" gives language en and country US. The language must
	 * have two letters, and the country and variant, when present, two each; any fourth token
	 * replaces the variant. Invalid names, and locales whose getISO3Language fails or is empty,
	 * are logged and yield the JVM default locale, as do null and blank input.
	 */
	public static Locale stringToLocale(String localeName) {
		Locale currentLocale = Locale.getDefault();
		try {
			if (localeName != null && localeName.trim().length() != 0) {
				StringTokenizer tokenizer = new StringTokenizer(localeName, "_");
				String lang = "";
				String country = "";
				String variant = "";
				while (tokenizer.hasMoreTokens()) {
					if (lang.length() == 0) lang = tokenizer.nextToken();
					else if (country.length() == 0) country = tokenizer.nextToken();
					else variant = tokenizer.nextToken();
				}
				if (lang.length() != 2 
						|| (country.length() != 0 
								&& (country.length() != 2 
										|| (variant.length() != 0 && variant.length() != 2)))) {
					throw new Exception("** ICGlobal - Invalid locale \"" + localeName + "\" specified.");
				} else {
					Locale locale = new Locale(lang, country, variant);
					if (locale.getISO3Language().length() != 0) currentLocale = locale;
				}
			}
		} catch (Exception e) {
			mLogger.warn(e.getMessage(), e);
		}
		return currentLocale;
	}
	
	/**
	 * Converts, then rounds to a whole number as text: 21.5 Celsius to Fahrenheit gives 70.7, then
	 * "71".
	 */
	public static String temperature(double temperature, boolean fromScale, boolean toScale) {
		double iTemperature = temperatureValue(temperature, fromScale, toScale);
		return String.valueOf((int) Math.round(iTemperature));
	}
	
	/**
	 * Same as temperature except that the rounding goes through long, so the text is identical
	 * within the int range.
	 */
	public static String temperatureRounded(double temperature, boolean fromScale, boolean toScale) {
		double iTemperature = temperatureValue(temperature, fromScale, toScale);
		return String.valueOf(Math.round(iTemperature));
	}
	
	/**
	 * Converts only when the scales differ (Celsius to Fahrenheit when both flags are true,
	 * Fahrenheit to Celsius when both are false) and rounds to one decimal: 20 C gives 68.0 F, and
	 * 70 F gives 21.111, returned as 21.1. Matching scales only round the input.
	 */
	public static double temperatureValue(double temperature, boolean fromScale, boolean toScale) {
		if (toScale) {
			if (fromScale) {
				temperature = (temperature*9)/5 + 32;
			}
		} else 	if (!fromScale) {
			temperature = (5*(temperature-32))/9;
		}
		return ((double)(Math.round(temperature*10)))/10;
	}
	
	/**
	 * Integer form of the conversion: 70 F to Celsius gives 21.1, then 21.
	 */
	public static int temperatureValue(int temperature, boolean fromScale, boolean toScale) {
		double iTemperature = temperatureValue((double)temperature, fromScale, toScale);
		return (int) Math.round(iTemperature);
	}
	
	/**
	 * Strips leading characters up to ' ' except the line feed, so tab, space, line feed, abc
	 * becomes line feed, abc. Null and empty strings come back unchanged.
	 */
	public static String trimLeadingSpaces(String s) {
		if (s != null) {
			int i;
			int n = s.length();
			if (n>0) {
				for (i=0; i<n; i++) {
					char c = s.charAt(i);
					if (c<=' ' && c!=CR) {
						continue;
					}
					break;
				}
				if (i>0) {
					s = s.substring(i, n);
				}
			}
		}
		return s;
	}
	
	/**
	 * Removes one leading SOH marker; null and empty input pass through.
	 */
	private String trimSOH(String propertyKey) {
		if (propertyKey != null && propertyKey.length() != 0 && (int)(propertyKey.charAt(0))==SOH) {
			propertyKey = propertyKey.substring(1, propertyKey.length());
		}
		return propertyKey;
	}
	
	/**
	 * Returns one HTML script tag per bundle name, pointing at
	 * contextPath/icjs/<bundle>_<locale>.js, and makes sure each file exists under the
	 * application's real path. A file already listed in mConvertedJSPropertiesFilesCache is not
	 * touched, and one found on disk with more than five bytes is reused; otherwise the file is
	 * created and written. An exception outside the per-file block ends the work and returns the
	 * tags built so far.
	 */
	public String addJSProperties(HttpServletRequest request, String bundleNames, String localeName) {
		StringBuilder strBuilder = new StringBuilder("");
		StringBuilder servletContextPath;
		StringBuilder defaultContextPath;
		try {
			servletContextPath = new StringBuilder(request.getSession().getServletContext().getRealPath(""));
			servletContextPath.append(File.separatorChar).append(IC_JS_DIRECTORY);
			defaultContextPath = new StringBuilder(request.getContextPath());
			defaultContextPath.append(File.separatorChar).append(IC_JS_DIRECTORY).append(File.separatorChar);
			// On the first call in auto-cache mode the directory is marked and the fixed bundle
			// list is generated by a recursive call whose tags are discarded. The marker entry
			// does not end in .js, so getJSPropertiesList ignores it.
			if (mAutoCache && !mConvertedJSPropertiesFilesCache.containsKey(servletContextPath.toString())) {
				mConvertedJSPropertiesFilesCache.put(servletContextPath.toString(), defaultContextPath.toString());
				addJSProperties(request, IC_JS_PROPERTIES_FILES, localeName);
			}
			if (bundleNames != null && bundleNames.trim().length() != 0) {
				// The locale is set here too when no addProperties call has set it.
				if (mCurrentLocale == null) mCurrentLocale = stringToLocale(localeName);
				StringTokenizer tokenizer = new StringTokenizer(bundleNames, ",");
				while (tokenizer.hasMoreTokens()) {
					String bundleName = tokenizer.nextToken().trim();
					StringBuilder jsPropertiesFullPathFileName = new StringBuilder(defaultContextPath.toString());
					jsPropertiesFullPathFileName.append(bundleName);
					strBuilder.append("\n<script type=\"text/javascript\" src=\"");
					strBuilder.append(jsPropertiesFullPathFileName);
					strBuilder.append("_");
					strBuilder.append(mCurrentLocale.toString());
					strBuilder.append(".js\"></script>");
					StringBuilder idxBuilder = new StringBuilder(servletContextPath.toString());
					idxBuilder.append(File.separatorChar);
					idxBuilder.append(bundleName);
					idxBuilder.append("_").append(mCurrentLocale.toString()).append(".js");
					String jsPropertiesFullPathFileNameIdx = idxBuilder.toString();
					// The check and the write happen under the instance lock, so two requests
					// cannot generate the same file at the same time.
					if (!mConvertedJSPropertiesFilesCache.containsKey(jsPropertiesFullPathFileNameIdx)) {
						synchronized(this) {
							try {
								File jsPropertiesFile = new File(jsPropertiesFullPathFileNameIdx);
								if (jsPropertiesFile.exists()) {
									// A directory at that path, or a file of five bytes or fewer,
									// is deleted and rebuilt; a longer file is reused and only
									// recorded.
									if (!jsPropertiesFile.isFile() || jsPropertiesFile.length() <= 5) {
										jsPropertiesFile.delete();
									} else {
										mConvertedJSPropertiesFilesCache.put(jsPropertiesFullPathFileNameIdx, jsPropertiesFullPathFileName.toString());
										continue;
									}
								}
								File dir = new File(servletContextPath.toString());
								dir.mkdirs();
								jsPropertiesFile.createNewFile();
								OutputStreamWriter outStream = new OutputStreamWriter(new FileOutputStream(jsPropertiesFullPathFileNameIdx, true), "UTF-8");
								try {
									// The bundle is inserted at index 1, just after the
									// highest-priority bundle, under a new scope. If that raised
									// the counter, the bundle is removed again after writing so it
									// does not stay in the chain; a bundle already in the chain is
									// not re-added and stays.
									int nodeScope = mPropertyNodeScope.get();
									addProperties(bundleName, localeName, 1);
									makeJSPropertiesFile(bundleName, outStream);
									if (nodeScope < mPropertyNodeScope.get()) {
										removeProperties();
									}
									outStream.flush();
									outStream.close();
									mConvertedJSPropertiesFilesCache.put(jsPropertiesFullPathFileNameIdx, jsPropertiesFullPathFileName.toString());
								} catch (IOException e1) {
									// An I/O failure deletes the partial file and leaves it out of
									// the cache, so a later call regenerates it.
									jsPropertiesFile.delete();
								} finally {
									try {
										outStream.close();
									} catch (IOException e2) {
									}
								}
							} catch (Exception e)
							{
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return strBuilder.toString();
	}
	
	/**
	 * Appends the named bundles at the end of the chain, the lowest lookup priority, and turns
	 * auto-cache mode off.
	 */
	public void addProperties(String bundleNames, String localeName) {
		addProperties(bundleNames, localeName, -1);
	}
	
	/**
	 * Builds a STR.SERVER key from plain text: trimmed, upper-cased, one trailing period dropped,
	 * words joined by dots and colons turned into dots. "Save changes." gives
	 * STR.SERVER.SAVE.CHANGES, and "Time: now" gives STR.SERVER.TIME..NOW. Input already starting
	 * with STR. is returned as given, and blank input as "".
	 */
	public String convertToProperty(String str) {
		String st ="";
		if (str != null && str.trim().length() != 0) {
			if (!str.trim().startsWith("STR.")) {
				String key = str.trim().toUpperCase();
				if (key.endsWith(".")) {
					key = key.substring(0, key.length()-1);
				}
				st = "STR.SERVER";
				StringTokenizer tokenizer = new StringTokenizer(key, " ");
				while (tokenizer.hasMoreTokens()) {
					st += ".";
					st += tokenizer.nextToken().trim();
				}
				st = st.replaceAll(":", ".");
				// In auto-cache mode an unknown generated key is cached with the original text, so
				// string(...) on that key returns the text instead of the key.
				if (mAutoCache && trimSOH((String) mLookedUpKeysCache.get(st)) == null) {
					mLookedUpKeysCache.put(st, str);
				}
			} else {
				st = str;
			}
		}
		return st;
	}
	
	/**
	 * Splits a STR. key on dots and joins the parts with a space after each, so "STR.A.B" gives
	 * "STR A B "; other text is returned unchanged, and null gives "".
	 */
	public String convertToString(String str) {
		String st = "";
		if (str != null) {
			if (str.startsWith("STR.")) {
				StringTokenizer tokenizer = new StringTokenizer(str, ".");
				while (tokenizer.hasMoreTokens()) {
					st += (tokenizer.nextToken() + " ");
				}
			} else {
				st = str;
			}
		}
		return st;
	}
	
	/**
	 * Formats with the locale's currency style.
	 */
	public String currency(Double number) {
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(mCurrentLocale);
        return currencyFormatter.format(number);
	}
	
	public String currency(String propertyKey) {
		return currency(propertyKey, null);
	}
	
	/**
	 * The argument is literal text whose embedded keys are resolved, not a key looked up itself;
	 * the result is parsed as a double, and unparsable text formats as zero. Example in en_US:
	 * "12.5" gives $12.50. When resolution yields "", the default is resolved the same way.
	 */
	public String currency(String propertyKey, String defPropertyKey) {
	    String numberString = "";
		if (propertyKey != null) {
			propertyKey = propertyKey.trim();
	        numberString = getPropertyKey(propertyKey);
	        if (defPropertyKey != null && numberString.length() == 0) {
	    	 	numberString = getPropertyKey(defPropertyKey);
	        }
			if (numberString.length() != 0) {
				NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(mCurrentLocale);
				Double number = 0.0;
				try {
					number = new Double(numberString);
				} catch (NumberFormatException e1) {
				}
				numberString = currencyFormatter.format(number);
			}
		}
		return numberString;
	}
	
	/**
	 * Formats date with the pattern in dateTimeFormatter, after resolving its embedded keys and
	 * borrowing a pooled SimpleDateFormat. When that is blank, it uses DateFormat styles chosen
	 * from the dateFormat and timeFormat names instead: a date-only, time-only or combined
	 * formatter, depending on which names match SHORT, MEDIUM, LONG or FULL. If neither name
	 * matches, nothing is formatted. Exceptions are swallowed, and a blank result falls back to
	 * defDateTimeFormatterKey, whose embedded keys are resolved and which is then used as literal
	 * text.
	 */
	public String dateTime(Object date, String dateFormat, String timeFormat, String dateTimeFormatter, String defDateTimeFormatterKey, TimeZone timeZone) {
    	DateFormat formatter;
	    String formattedDate = "";
		if (date != null) {
			try {
				String pattern = null;
				if (dateTimeFormatter != null && dateTimeFormatter.trim().length() != 0) {
					pattern = getPropertyKey(dateTimeFormatter);
					formatter = mDateTimeFormatterPool.getSimpleDateFormat(pattern, mCurrentLocale);
				} else {
					dateFormat = getPropertyKey(dateFormat);
					timeFormat = getPropertyKey(timeFormat);
					int dateStyle;
					int timeStyle;
					if (dateFormat.equalsIgnoreCase(IC_FORMAT_SHORT)) {
						dateStyle = SimpleDateFormat.SHORT;
					} else if (dateFormat.equalsIgnoreCase(IC_FORMAT_MEDIUM)) {
						dateStyle = SimpleDateFormat.MEDIUM;
					} else if (dateFormat.equalsIgnoreCase(IC_FORMAT_LONG)) {
						dateStyle = SimpleDateFormat.LONG;
					} else if (dateFormat.equalsIgnoreCase(IC_FORMAT_FULL)) {
						dateStyle = SimpleDateFormat.FULL;
					} else {
						dateStyle = -1;
					}
					if (timeFormat.equalsIgnoreCase(IC_FORMAT_SHORT)) {
						timeStyle = SimpleDateFormat.SHORT;
					} else if (timeFormat.equalsIgnoreCase(IC_FORMAT_MEDIUM)) {
						timeStyle = SimpleDateFormat.MEDIUM;
					} else if (timeFormat.equalsIgnoreCase(IC_FORMAT_LONG)) {
						timeStyle = SimpleDateFormat.LONG;
					} else if (timeFormat.equalsIgnoreCase(IC_FORMAT_FULL)) {
						timeStyle = SimpleDateFormat.FULL;
					} else {
						timeStyle = -1;
					}
					if (dateStyle != -1 && timeStyle == -1) {
						formatter = SimpleDateFormat.getDateInstance(dateStyle, mCurrentLocale);
					} else if (dateStyle == -1 && timeStyle != -1) {
						formatter = SimpleDateFormat.getTimeInstance(timeStyle, mCurrentLocale);
					} else if (dateStyle != -1) {
						formatter = SimpleDateFormat.getDateTimeInstance(dateStyle, timeStyle, mCurrentLocale);
					} else {
						formatter = null;
					}
				}	
				if (formatter != null) {
					// With no zone given, the formatter keeps whatever zone it already has, and a
					// warning is logged.
					if (timeZone != null) {
						formatter.setTimeZone(timeZone);
					} else {
						mLogger.warn("** ICGlobal - dateTime method was invoked with a null TimeZone.");
					}
					formattedDate = formatter.format(date);
					if (pattern != null && pattern.trim().length() != 0) {
						// Only pattern-based formatters came from the pool, so only they go back
						// to it; the style-based ones are discarded.
						mDateTimeFormatterPool.returnSimpleDateFormat(pattern, mCurrentLocale, (SimpleDateFormat) formatter);
						if (pattern.contains(IC_DEFAULT_TIME_MINI)) {
							formattedDate = formattedDate.replace("AM", "a").replace("PM", "p");
						}
					}
				}
			} catch(Exception e) {
			}
		}
		if (defDateTimeFormatterKey != null && (formattedDate == null || formattedDate.trim().length() == 0)) {
			formattedDate = getPropertyKey(defDateTimeFormatterKey);
		}
		return formattedDate;
	}
	
	/**
	 * Passes no style names, so output comes only from the pattern path; without a usable pattern,
	 * the default key is used.
	 */
	public String dateTime(Object date, String dateTimeFormatter, String defDateTimeFormatterKey, TimeZone timeZone) {
		return dateTime(date, null, null, dateTimeFormatter, defDateTimeFormatterKey, timeZone);
	}
	
	/**
	 * Looks up the pattern through string(...) with no arguments, so a missing key yields
	 * defDateTimeFormatterKey as the pattern, then formats with a pooled SimpleDateFormat. Keys
	 * naming a MINI.TIME format, and patterns containing h:mma, get AM/PM shortened to a/p;
	 * miniHour's ha pattern does not. Any exception yields "".
	 */
	public String dateTimeFormatter(Object date, String dateTimeFormatterKey, String defDateTimeFormatterKey, TimeZone timeZone) {
		String formattedDateTime = "";
		if (date != null) {
			try {
				String pattern = string(dateTimeFormatterKey, new Object[0], defDateTimeFormatterKey);
	        	SimpleDateFormat simpleDateFormatter = mDateTimeFormatterPool.getSimpleDateFormat(pattern, mCurrentLocale);
				if (timeZone != null) {
					simpleDateFormatter.setTimeZone(timeZone);
				} else {
					mLogger.warn("** ICGlobal - dateTimeFormatter method was invoked with a null TimeZone.");
				}
				formattedDateTime = simpleDateFormatter.format(date);
				mDateTimeFormatterPool.returnSimpleDateFormat(pattern, mCurrentLocale, simpleDateFormatter);
				if (dateTimeFormatterKey.contains(".MINI.TIME") || pattern.contains(IC_DEFAULT_TIME_MINI)) {
					formattedDateTime = formattedDateTime.replace("AM", "a").replace("PM", "p");
				}
			} catch (Exception e) {
			}
		}
		return formattedDateTime;
	}
	
	/**
	 * Resolves every key of every bundle in chain order, embedded keys included, caches the
	 * results, then switches on auto-cache mode. It runs only while the cache is empty, so a
	 * second call does nothing. Call it after all addProperties calls, since a later append turns
	 * the mode off again.
	 */
	public synchronized void digest () {
		if (mLookedUpKeysCache.size() == 0) {
			ICBundle icBundle;
			PropertyResourceBundle resourceBundle;
			String str;
			String pKey;
			String propertyKey;
			Iterator<ICBundle> iterator1 = mPropertyBundleChain.iterator();
			while (iterator1.hasNext()) {
				icBundle = iterator1.next();
				resourceBundle = icBundle.getPropertyResourceBundle();
				Enumeration<String> enumeration = resourceBundle.getKeys();
				while (enumeration.hasMoreElements()) {
					propertyKey = enumeration.nextElement();
					str = getPropertyValue(propertyKey, null);
					pKey = getPropertyKey(str);
					if (mLogger.isDebugEnabled()) mLogger.debug("** ICGlobal - Caching " + propertyKey + " = " + pKey);
					// Values still holding curly braces are marked so they get resolved at lookup time
					if (pKey.indexOf("{") != -1  || pKey.indexOf("}") != -1) pKey = SOH + pKey;
					mLookedUpKeysCache.put(propertyKey, pKey);
				}
			}
			mAutoCache = true; 
		}
	}
	
	/**
	 * Unregisters from the session, releases every bundle from the end of the chain backward,
	 * clears the caches and nulls the fields; the instance must not be used afterward. Exceptions
	 * are swallowed.
	 */
	public void dispose() {
		synchronized(this) {
			try {
				if (mSession != null) 
					mSession.setAttribute(IC_GLOBAL_SESSION_OBJECT, null);
				for (int i=mPropertyBundleChain.size()-1; i>= 0; i--) {
					mPropertyBundleChain.get(i).release();
					mPropertyBundleChain.remove(i);
				}
				mAddedPropertiesBundlesCache.clear();
				mAddedPropertiesBundlesCache = null;
				mConvertedJSPropertiesFilesCache.clear();
				mConvertedJSPropertiesFilesCache = null;
				mLookedUpKeysCache.clear();
				mLookedUpKeysCache = null;
				mCurrentLocale = null;
				mPropertyBundleChain = null;
				mPropertyNodeScope = null;
				mSession = null;
				System.gc();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Builds the calendar key and default pattern from optional format names, then formats through
	 * dateTimeFormatter: short and mini give STR.CALENDAR.SHORT.DATE.MINI.TIME with fallback "M/d
	 * h:mma". With both names blank, the key is STR.CALENDAR and the default pattern is empty.
	 */
	public String formatDateTime(Object date, String dateFormat, String timeFormat, TimeZone timeZone) {
		StringBuilder dateBuff = new StringBuilder("STR.CALENDAR");
		StringBuilder patternBuff = new StringBuilder("");
		if (dateFormat != null && dateFormat.trim().length() != 0) {
			dateFormat = dateFormat.trim().toUpperCase();
			dateBuff.append(".").append(dateFormat).append(".DATE");
			patternBuff.append(IC_DEFAULT_DATE_MAP.get(dateFormat));
		}
		if (timeFormat != null && timeFormat.trim().length() != 0) {
			timeFormat = timeFormat.trim().toUpperCase();
			dateBuff.append(".").append(timeFormat).append(".TIME");
			if (patternBuff.length() > 0) {
				patternBuff.append(' ');
			}
			patternBuff.append(IC_DEFAULT_TIME_MAP.get(timeFormat));
		}
		return dateTimeFormatter(date, dateBuff.toString(), patternBuff.toString(), timeZone);
	}
	
	/**
	 * This and the following calendar helpers pass dateTimeFormatter a fixed STR.CALENDAR key and
	 * the matching default pattern; date-and-time forms join the two patterns with a space.
	 */
	public String fullDate(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.FULL.DATE", IC_DEFAULT_DATE_FULL, timeZone);
	}
	
	public String fullDateFullTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.FULL.DATE.FULL.TIME", IC_DEFAULT_DATE_FULL + " " + IC_DEFAULT_TIME_FULL, timeZone);
	}

	public String fullDateLongTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.FULL.DATE.LONG.TIME", IC_DEFAULT_DATE_FULL + " " + IC_DEFAULT_TIME_LONG, timeZone);
	}

	public String fullDateMediumTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.FULL.DATE.MEDIUM.TIME", IC_DEFAULT_DATE_FULL + " " + IC_DEFAULT_TIME_MEDIUM, timeZone);
	}

	public String fullDateMiniTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.FULL.DATE.MINI.TIME", IC_DEFAULT_DATE_FULL + " " + IC_DEFAULT_TIME_MINI, timeZone);
	}
	
	public String fullDateNoYear(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.FULL.DATE.NO.YEAR", IC_DEFAULT_DATE_FULL_NO_YEAR, timeZone);
	}
	
	public String fullDateShortTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.FULL.DATE.SHORT.TIME", IC_DEFAULT_DATE_FULL + " " + IC_DEFAULT_TIME_SHORT, timeZone);
	}
	
	public String fullTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.FULL.TIME", IC_DEFAULT_TIME_FULL, timeZone);
	}
	
	public Locale getCurrentLocale() {
		return mCurrentLocale;
	}
	
	/**
	 * Needs mCurrentLocale to be set; returns RTL for the listed languages and LTR otherwise.
	 */
	public String getCurrentLocaleDirection() {
		String direction = IC_BIDI_MAP.get(mCurrentLocale.getLanguage());
		if (direction == null) {
			direction = IC_LEFT_TO_RIGHT;
		}
		return direction;
	}
	
	/**
	 * Lists generated JavaScript file names: the last '/'-separated segment of each cache key,
	 * kept when it ends in .js, so the directory marker is skipped.
	 */
	public ArrayList<String> getJSPropertiesList() {
		ArrayList<String> jsPropertiesList = new ArrayList<String>(32);
		String bundleName;
		Enumeration<String> enumeration = mConvertedJSPropertiesFilesCache.keys();
		while (enumeration.hasMoreElements()) {
			bundleName = enumeration.nextElement();
			List<String> list = listStringTokenizer(bundleName, "/");
			bundleName = list.get(list.size()-1);
			if (bundleName.endsWith(".js")) {
				jsPropertiesList.add(bundleName);
			}
		}
		return jsPropertiesList;
	}
	
	/**
	 * Returns raw values, with no embedded-key resolution or quote stripping, from the chain
	 * bundles named in bundleNames, in chain order. It keeps keys that start with any of the
	 * comma-separated prefixes, or all keys when no prefix is given. The count is set only when at
	 * least one bundle name is given.
	 */
	public com.elnotra.data.List getKeysAndValues(String bundleNames, String propertyPrefix) {
		com.elnotra.data.List pList = new com.elnotra.data.List();
		Item item;
		List<String> list = listStringTokenizer(bundleNames, ",");
		List<String> plist = listStringTokenizer(propertyPrefix, ",");
		if (list.size() > 0) {
			Iterator<ICBundle> iterator = mPropertyBundleChain.iterator();
			while (iterator.hasNext()) {
				ICBundle icBundle = iterator.next();
				if (list.contains(icBundle.getName())) {
					PropertyResourceBundle rBundle = icBundle.getPropertyResourceBundle();
					Enumeration<String> enumeration = rBundle.getKeys();
					while (enumeration.hasMoreElements()) {
						String key = enumeration.nextElement();
						boolean add = (plist.size() == 0 ? true : false);
						if (!add) {
							Iterator<String> iterator1 = plist.iterator();
							while (iterator1.hasNext()) {
								if (key.startsWith(iterator1.next())) {
									add = true;
									break;
								}
							}
						}
						if (add) {
							item = new Item();
							item.setName(key);
							item.setValue(rBundle.getString(key));
							pList.getItem().add(item);
						}
					}
				}
			}
			pList.setCount(pList.getItem().size());
		}
		return pList;
	}
	
	/**
	 * Bundle names in lookup-priority order.
	 */
	public ArrayList<String> getPropertiesList() {
		ArrayList<String> propertiesList = new ArrayList<String>(32);
		ICBundle icBundle;
		Iterator<ICBundle> iterator = mPropertyBundleChain.iterator(); 
		while (iterator.hasNext()) {
			icBundle = iterator.next();
			propertiesList.add(icBundle.getName());
		}
		return propertiesList;
	}
	
	/**
	 * Returns the value with embedded keys resolved but no MessageFormat step or brace cleanup,
	 * minus any SOH marker.
	 */
	public String getRawString(String propertyKey) {
		return trimSOH(getRawValue(propertyKey));
	}
	
	/**
	 * Follows the same key-plus-default scheme as the full-date helpers, using the LONG date key.
	 */
	public String longDate(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.LONG.DATE", IC_DEFAULT_DATE_LONG, timeZone);
	}
	
	public String longDateFullTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.LONG.DATE.FULL.TIME", IC_DEFAULT_DATE_LONG + " " + IC_DEFAULT_TIME_FULL, timeZone);
	}
	
	public String longDateLongTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.LONG.DATE.LONG.TIME", IC_DEFAULT_DATE_LONG + " " + IC_DEFAULT_TIME_LONG, timeZone);
	}

	public String longDateMediumTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.LONG.DATE.MEDIUM.TIME", IC_DEFAULT_DATE_LONG + " " + IC_DEFAULT_TIME_MEDIUM, timeZone);
	}

	public String longDateMiniTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.LONG.DATE.MINI.TIME", IC_DEFAULT_DATE_LONG + " " + IC_DEFAULT_TIME_MINI, timeZone);
	}
		
	public String longDateShortTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.LONG.DATE.SHORT.TIME", IC_DEFAULT_DATE_LONG + " " + IC_DEFAULT_TIME_SHORT, timeZone);
	}
	
	public String longTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.LONG.TIME", IC_DEFAULT_TIME_LONG, timeZone);
	}
	
	public String mediumDate(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.MEDIUM.DATE", IC_DEFAULT_DATE_MEDIUM, timeZone);
	}
	
	public String mediumDateFullTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.MEDIUM.DATE.FULL.TIME", IC_DEFAULT_DATE_MEDIUM + " " + IC_DEFAULT_TIME_FULL, timeZone);
	}

	public String mediumDateLongTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.MEDIUM.DATE.LONG.TIME", IC_DEFAULT_DATE_MEDIUM + " " + IC_DEFAULT_TIME_LONG, timeZone);
	}

	public String mediumDateMediumTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.MEDIUM.DATE.MEDIUM.TIME", IC_DEFAULT_DATE_MEDIUM + " " + IC_DEFAULT_TIME_MEDIUM, timeZone);
	}

	public String mediumDateMiniTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.MEDIUM.DATE.MINI.TIME", IC_DEFAULT_DATE_MEDIUM + " " + IC_DEFAULT_TIME_MINI, timeZone);
	}
	
	public String mediumDateShortTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.MEDIUM.DATE.SHORT.TIME", IC_DEFAULT_DATE_MEDIUM + " " + IC_DEFAULT_TIME_SHORT, timeZone);
	}
	
	/**
	 * Fills {0} and {1} of the range string with two medium dates.
	 */
	public String mediumDateToMediumDateRange(Object date1, Object date2, TimeZone timeZone) {
		return string("STR.DATE_TO_DATE.RANGE", new Object[] {mediumDate(date1, timeZone), mediumDate(date2, timeZone)}, null);
	}
	
	public String mediumTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.MEDIUM.TIME", IC_DEFAULT_TIME_MEDIUM, timeZone);
	}
	
	public String miniDate(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.MINI.DATE", IC_DEFAULT_DATE_MINI, timeZone);
	}
	
	public String miniDateFullTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.MINI.DATE.FULL.TIME", IC_DEFAULT_DATE_MINI + " " + IC_DEFAULT_TIME_FULL, timeZone);
	}

	public String miniDateLongTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.MINI.DATE.LONG.TIME", IC_DEFAULT_DATE_MINI + " " + IC_DEFAULT_TIME_LONG, timeZone);
	}

	public String miniDateMediumTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.MINI.DATE.MEDIUM.TIME", IC_DEFAULT_DATE_MINI + " " + IC_DEFAULT_TIME_MEDIUM, timeZone);
	}

	public String miniDateMiniTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.MINI.DATE.MINI.TIME", IC_DEFAULT_DATE_MINI + " " + IC_DEFAULT_TIME_MINI, timeZone);
	}
	
	public String miniDateShortTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.MINI.DATE.SHORT.TIME", IC_DEFAULT_DATE_MINI + " " + IC_DEFAULT_TIME_SHORT, timeZone);
	}
	
	/**
	 * Uses the ha pattern, which the a/p shortening in dateTimeFormatter does not match.
	 */
	public String miniHour(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.MINI.HOUR", IC_DEFAULT_TIME_MINI_HOUR, timeZone);
	}
	
	public String miniTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.MINI.TIME", IC_DEFAULT_TIME_MINI, timeZone);
	}
	
	public String number(Double number) {
		return number(number, null);
	}
	
	/**
	 * With a key, its resolved text becomes a DecimalFormat pattern with the locale's symbols:
	 * "#,##0.00" formats 1234.5 as 1,234.50 in English. Without a key, the locale's default number
	 * format is used.
	 */
	public String number(Double number, String propertyKey) {
		String numberString;
		NumberFormat numberFormatter;
		if (propertyKey != null) {
			DecimalFormatSymbols df = new DecimalFormatSymbols(mCurrentLocale);
			numberFormatter = new DecimalFormat(getPropertyKey(propertyKey), df);
		} else {
			numberFormatter = NumberFormat.getNumberInstance(mCurrentLocale);
		}
		numberString = numberFormatter.format(number);
		return numberString;
	}

	public String number(String numberString) {
		return number(numberString, null, null);
	}
	
	public String number(String numberString, String numberPropertyKey) {
		return number(numberString, numberPropertyKey, null);
	}
	
	/**
	 * Same flow as currency(String, String): the text is resolved, parsed as a double (zero when
	 * unparsable) and formatted with the resolved numberPropertyKey pattern or the locale default.
	 */
	public String number(String propertyKey, String numberPropertyKey, String defNumberPropertyKey) {
	    String numberString = "";
	    NumberFormat numberFormatter;
		if (propertyKey != null) {
			propertyKey = propertyKey.trim();
	        numberString = getPropertyKey(propertyKey);
	        if (defNumberPropertyKey != null && numberString.length() == 0) {
	    	 	numberString = getPropertyKey(defNumberPropertyKey);
	        }
			if (numberString.length() != 0) {
				if (numberPropertyKey != null) {
					DecimalFormatSymbols df = new DecimalFormatSymbols(mCurrentLocale);
					numberFormatter = new DecimalFormat(getPropertyKey(numberPropertyKey), df);
				} else {
					numberFormatter = NumberFormat.getNumberInstance(mCurrentLocale);
				}
				Double number = 0.0;
				try {
					number = new Double(numberString);
				} catch (NumberFormatException e1) {
				}
				numberString = numberFormatter.format(number);
			}
		}
		return numberString;
	}
	
	/**
	 * The percent style multiplies by 100, so 0.25 gives 25% in English.
	 */
	public String percent(Double number) {
        NumberFormat percentFormatter = NumberFormat.getPercentInstance(mCurrentLocale);
        return percentFormatter.format(number);
	}
	
	public String percent(String propertyKey) {
		return percent(propertyKey, null);
	}
	
	/**
	 * Same flow as currency(String, String), using the percent style.
	 */
	public String percent(String propertyKey, String defPropertyKey) {
	    String numberString = "";
		if (propertyKey != null) {
			propertyKey = propertyKey.trim();
	        numberString = getPropertyKey(propertyKey);
	        if (defPropertyKey != null && numberString.length() == 0) {
	    	 	numberString = getPropertyKey(defPropertyKey);
	        }
			if (numberString.length() != 0) {
				NumberFormat percentFormatter = NumberFormat.getPercentInstance(mCurrentLocale);
				Double number = 0.0;
				try {
					number = new Double(numberString);
				} catch (NumberFormatException e1) {
				}
				numberString = percentFormatter.format(number);
			}
		}
		return numberString;
	}
	
	/**
	 * The short-format helpers follow the same key-plus-default scheme.
	 */
	public String shortDate(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.SHORT.DATE", IC_DEFAULT_DATE_SHORT, timeZone);
	}
	
	public String shortDateFullTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.SHORT.DATE.FULL.TIME", IC_DEFAULT_DATE_SHORT + " " + IC_DEFAULT_TIME_FULL, timeZone);
	}

	public String shortDateLongTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.SHORT.DATE.LONG.TIME", IC_DEFAULT_DATE_SHORT + " " + IC_DEFAULT_TIME_LONG, timeZone);
	}
	
	public String shortDateMediumTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.SHORT.DATE.MEDIUM.TIME", IC_DEFAULT_DATE_SHORT + " " + IC_DEFAULT_TIME_MEDIUM, timeZone);
	}
	
	public String shortDateMiniTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.SHORT.DATE.MINI.TIME", IC_DEFAULT_DATE_SHORT + " " + IC_DEFAULT_TIME_MINI, timeZone);
	}
	
	public String shortDateShortTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.SHORT.DATE.SHORT.TIME", IC_DEFAULT_DATE_SHORT + " " + IC_DEFAULT_TIME_SHORT, timeZone);
	}
	
	public String shortHour(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.SHORT.HOUR", IC_DEFAULT_TIME_SHORT_HOUR, timeZone);
	}
	
	public String shortTime(Object date, TimeZone timeZone) {
		return dateTimeFormatter(date, "STR.CALENDAR.SHORT.TIME", IC_DEFAULT_TIME_SHORT, timeZone);
	}
	
	/**
	 * Turns milliseconds since midnight into a short time today in the default zone: 49500000
	 * gives hour 13 and minute 45, shown as 1:45 PM. Negative input gives "". Seconds from the
	 * current time remain in the calendar, but the default short pattern does not show them.
	 */
	public String shortTimeOfDay(long timeofDayMillis) {
		if (timeofDayMillis >= 0) {
			long hour = timeofDayMillis/(1000*60*60);
			long minute = (timeofDayMillis % (1000*60*60))/(1000*60);
			Calendar calendar = new GregorianCalendar();
			calendar.set(Calendar.HOUR_OF_DAY, (int) hour);
			calendar.set(Calendar.MINUTE, (int) minute);
			return shortTime(calendar.getTime(), calendar.getTimeZone());
		}
		return "";
	}
	
	/**
	 * Fills the range string with two times of day.
	 */
	public String shortTimeOfDayRange(long timeofDayMillis1, long timeofDayMillis2) {
		return string("STR.DATE_TO_DATE.RANGE", new Object[] {shortTimeOfDay(timeofDayMillis1), shortTimeOfDay(timeofDayMillis2)}, null);
	}
	
	public String shortTimeToShortTimeRange(Object date1, Object date2, TimeZone timeZone) {
		return string("STR.DATE_TO_DATE.RANGE", new Object[] {shortTime(date1, timeZone), shortTime(date2, timeZone)}, null);
	}
	
	/**
	 * Returns the value of a key with no arguments. Values read from the bundles, and digested
	 * values marked with SOH, get orphan parameters stripped and braces unescaped; unmarked
	 * digested values are already final and are returned as cached.
	 */
	public String string(String propertyKey) {
		String str = getRawValue(propertyKey);
		if (str.length() != 0 && (str.charAt(0) == SOH || !mAutoCache)) {
			str = removeEndCurly(removeOrphanParams(trimSOH(str), 0));
		}
		return str;
	}
	
	/**
	 * Formats a trimmed, upper-cased key with up to two arguments: the ordinal as {0} unless it is
	 * -1, then nameValue. A nameValue of "." becomes the STR.PERIOD text when that is non-empty,
	 * and null becomes "". With an ordinal of -1 the name lands in {0}, and the unused second slot
	 * stays null.
	 */
	public String string(String propertyKey, int nameValueOrdinal, String nameValue) {
		if (propertyKey == null || propertyKey.trim().length() == 0) return "";
		Object obj[] = new Object[2];
		int start = 0;
		if (nameValueOrdinal != -1) {
			obj[start++] = nameValueOrdinal;
		}
		if (nameValue != null && nameValue.trim().equals(".")) {
			String period = string("STR.PERIOD");
			if (period.length() != 0) {
				nameValue = period;
			}
		} else if (nameValue == null) {
			nameValue = "";
		}
		obj[start] = nameValue;
		propertyKey = propertyKey.trim().toUpperCase();
		String str = string(propertyKey, obj, null);
		return str;
	}

	public String string(String propertyKey, String params) {	
		return string(propertyKey, params, null);
	}
		
	/**
	 * Splits params on commas and resolves embedded keys in each piece, without trimming, before
	 * formatting: "a,{STR.B}" gives the arguments a and the value of STR.B.
	 */
	public String string(String propertyKey, String params, String defPropertyKey) {	
		String str[] = new String[0];
		int i = 0;
		if (params != null && params.trim().length() != 0) {
			StringTokenizer tokenizer = new StringTokenizer(params, ",");
			str = new String[tokenizer.countTokens()];
			while (tokenizer.hasMoreTokens()) {
				str[i++] = getPropertyKey(tokenizer.nextToken());
			}
		}
		return string(propertyKey, str, defPropertyKey);
	}

	public String string(String propertyKey, Object... nameValue) {
		return string(propertyKey, nameValue, null);
	}
	
	/**
	 * Core formatter; returns "" for a null or blank key. When the value equals the trimmed key
	 * (the key was not found) and a default is given, the default's resolved text is used instead.
	 * Arguments, if any, go through MessageFormat for the current locale, and the result has
	 * orphan groups removed and braces unescaped. Example: STR.ITEMS = "{0} items in {1}" with 5
	 * and Box gives "5 items in Box".
	 */
	public String string(String propertyKey, Object[] nameValue, String defPropertyKey) {
		String str = getRawValue(propertyKey);
		if (str.length() != 0) {
			String propertyKeyTrim = propertyKey.trim();
			if (defPropertyKey != null && propertyKeyTrim.equals(str)) {
				str = getPropertyKey(defPropertyKey);
			}
			if (str.length() != 0) {
				try {
					if (nameValue != null && nameValue.length > 0) {
						// Escape single quotes of STR. keys for MessageFormat
						if (propertyKey.startsWith("STR.")) str = str.replaceAll("'", "''");
						// A formatting exception leaves the text unformatted; an SOH marker is not
						// special to MessageFormat and is removed by trimSOH below.
						MessageFormat messageFormatter = new MessageFormat("", mCurrentLocale);
						messageFormatter.applyPattern(str);
						str = messageFormatter.format(nameValue);
					}
				} catch (Exception e) {
				}
				return removeEndCurly(removeOrphanParams(trimSOH(str), 0));
			}
		}
		return "";
	}

	/**
	 * Passes the temperature and a C or F letter as {0} and {1} of STR.TEMPERATURE.NOTATION.
	 */
	public String temperatureExtendedNotation(Object temperature, boolean isCelsius) {
		String scaleUnitExtendedNotation;
		if (isCelsius) {
			scaleUnitExtendedNotation = "C";
		} else {
			scaleUnitExtendedNotation = "F";
		}
		return temperatureNotation(new Object[] {temperature, scaleUnitExtendedNotation});
	}
	
	/**
	 * Converts, rounds to one decimal, then formats the Double as {0}.
	 */
	public String temperatureNotation(double temperature, boolean fromScale, boolean toScale) {
		double iTemperature  = temperatureValue(temperature, fromScale, toScale);
		return temperatureNotation(new Object[] {iTemperature});
	}
	
	public String temperatureNotation(int temperature, boolean fromScale, boolean toScale) {
		int iTemperature  = temperatureValue(temperature, fromScale, toScale);
		return temperatureNotation(new Object[] {iTemperature});
	}
	
	public String temperatureNotation(Object temperature) {
		return temperatureNotation(new Object[] {temperature});
	}
	
	/**
	 * When the key is missing, the values are joined and followed by the HTML entity, for example
	 * {71, "F"} gives "71F&deg;".
	 */
	public String temperatureNotation(Object[] temperature) {
		// string(...) returns the key itself when no bundle holds it, and that is how a missing
		// key is detected here.
		String string = string("STR.TEMPERATURE.NOTATION", temperature, null);
		if (string.equals("STR.TEMPERATURE.NOTATION")) {
			StringBuilder string1 = new StringBuilder("");
			for (Object temperature1 : temperature) {
				string1.append(temperature1.toString());
			}
			string = string1.append("&deg;").toString();
		}
		return string;
	}
	
	/**
	 * The rounded value is passed as a single Long argument.
	 */
	public String temperatureNotationRounded(double temperature, boolean fromScale, boolean toScale) {
		long iTemperature  = Math.round(temperatureValue(temperature, fromScale, toScale));
		return temperatureNotation(iTemperature);
	}
	
	/**
	 * The formatted time goes through the comma-splitting params overload and becomes {0} of the
	 * today string.
	 */
	public String todayShortTime(Object date, boolean setAt, TimeZone timeZone) {
		return string((setAt ? "STR.TODAY.AT" : "STR.TODAY"), shortTime(date, timeZone), null);
	}
	
	public String yesterdayShortTime(Object date, boolean setAt, TimeZone timeZone) {
		return string((setAt ? "STR.YESTERDAY.AT" : "STR.YESTERDAY"), shortTime(date, timeZone), null);
	}
		
	/**
	 * Pairs a loaded bundle with its name and the scope value current when it was added, which
	 * removeProperties compares with the counter.
	 */
	class ICBundle {
		
		private String mName;
		private PropertyResourceBundle mPropertyResourceBundle;
		private AtomicInteger mNodeScope; 
		
		private ICBundle(PropertyResourceBundle resourceBundle, String name, AtomicInteger nodeScope) {
			mPropertyResourceBundle = resourceBundle;
			mName = name;
			// Copies the counter's value into a new AtomicInteger, so later changes to the shared
			// counter do not move this bundle's tag.
			mNodeScope = new AtomicInteger(nodeScope.get());
		}
		
		private String getName() {
			return mName;
		}
		
		private PropertyResourceBundle getPropertyResourceBundle() {
			return mPropertyResourceBundle;
		}
		
	    private AtomicInteger getWrapperScope() {
	    	return mNodeScope;
	    }
		
		/**
		 * Drops the references so a released wrapper no longer holds the bundle; it is called just
		 * before the wrapper leaves the chain.
		 */
		private void release() {
			mName = null;
			mPropertyResourceBundle = null;
			mNodeScope = null;
		}
	}
}
