package com.elnotra.i18n;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Factory for ICGlobal objects.
 *
 */
public class ICGlobalFactory {
    private static volatile Map<String,ICGlobal> localeMap = new HashMap<String,ICGlobal>();

    private ICGlobalFactory() {}

    /**
     * Get global resource bundle for a locale
     *
     * @param locale Language and variant part of locale string. Example: en_US
     * @return global object for locale
     */
    public static ICGlobal getInstance(String locale) {
        // Fast path: a caller passing the already normalized string finds the cached object
        // without parsing the locale.
        ICGlobal global = localeMap.get(locale);
        if (global != null) {
            return global;
        }
        String key;
        // Normalize so different spellings of one locale share a single ICGlobal. The map is keyed
        // by Locale.toString().
        Locale iclocale = ICGlobal.stringToLocale(locale);
        key = iclocale.toString();
        global = localeMap.get(key);
        if (global != null) {
            return global;
        }
        // Re-check under the class lock so only one thread builds and digests the ICGlobal for a
        // key. The object is put in the map only after digest() has run.
        synchronized(ICGlobalFactory.class) {
            global = localeMap.get(key);
            if (global != null) {
                return global;
            }
            global = new ICGlobal();
            global.addProperties("", key);
            global.digest();
            Map<String,ICGlobal> newMap = new HashMap<String,ICGlobal>(localeMap);
            newMap.put(key, global);
            localeMap = newMap;
            return global;
        }
    }

    /**
     * Convenience method to get the ICGlobal object for the user
     * locale that was saved in the session.
     *
     * @param session HTTP session used to maintain user state.
     * @return ICGlobal object corresponding to the user locale in the session.
     */
    public static ICGlobal getInstanceForSessionLocale(HttpSession session) {
        return getInstance(ICGlobal.getSessionLocale(session));
    }
}
