/*
 * Represents an API version as major and minor integers, ordered by major and then by minor. Fixed
 * constants cover the supported versions. The static checks read the client's version from the
 * "X-version" session attribute, parse it and compare it with a given version; a missing attribute
 * makes every comparison false but counts as version 2.1.
 */
package com.elnotra.ui.rest.nga.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Version class, has major and minor version numbers and can be compared to other
 * versions
 */
@SuppressWarnings("JavaDoc")
public class Version implements Comparable<Version> {
    private final static Logger log = LoggerFactory.getLogger(Version.class);
    /**
     * In this class, only these constants are built with the private int constructor, and
     * getAPIVersions lists them in ascending order.
     */
    public static final Version V2_1 = new Version(2, 1);
    public static final Version V3_0 = new Version(3, 0);
    public static final Version V3_2 = new Version(3, 2);
    public static final Version V3_3 = new Version(3, 3);
    public static final Version V3_4 = new Version(3, 4);
    public static final Version V3_5 = new Version(3, 5);
    public static final Version V4_0 = new Version(4, 0);
    public static final Version V4_1 = new Version(4, 1);
    public static final Version V4_2 = new Version(4, 2);
    public static final Version V4_3 = new Version(4, 3);
    public static final Version V4_4 = new Version(4, 4);
    public static final Version V4_5 = new Version(4, 5);
    public static final Version V5_0 = new Version(5, 0);
    public static final Version V5_1 = new Version(5, 1);
    public static final Version V5_2 = new Version(5, 2);
    public static final Version V5_3 = new Version(5, 3);
    public static final Version V6_0 = new Version(6, 0);

    private static final String NEW_LINE = System.getProperty("line.separator");

    /**
     * This is an instance field, so it is compiled again for each Version and is set before the
     * body of the String constructor runs.
     */
    Pattern versionPattern = Pattern.compile("(\\d+).(\\d+)");
    private int major;
    private int minor;

    private Version(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public Version(String version) {
        // matches() needs the whole string to fit, so "4.1" gives major 4 and minor 1 while
        // "4.1.2" is rejected. Digits too long for an int make parseInt throw
        // NumberFormatException, which is itself an IllegalArgumentException.
        final Matcher versionMatcher = versionPattern.matcher(version);
        if (!versionMatcher.matches()) {
            throw new IllegalArgumentException("Invalid version string: " + version);
        }
        this.major = Integer.parseInt(versionMatcher.group(1));
        this.minor = Integer.parseInt(versionMatcher.group(2));
    }

    /**
     * Returns all versions supported by the API
     *
     * @return all versions of the API
     */
    public static List<Version> getAPIVersions() {
        // A new list is built on each call, so a caller may change it without affecting other
        // callers.
        List<Version> versions = new ArrayList<Version>();
        versions.add(V2_1);
        versions.add(V3_0);
        versions.add(V3_2);
        versions.add(V3_3);
        versions.add(V3_4);
        versions.add(V3_5);
        versions.add(V4_0);
        versions.add(V4_1);
        versions.add(V4_2);
        versions.add(V4_3);
        versions.add(V4_4);
        versions.add(V4_5);
        versions.add(V5_0);
        versions.add(V5_1);
        versions.add(V5_2);
        versions.add(V5_3);
        versions.add(V6_0);
        return versions;
    }

    private static Version getXVersion(HttpSession httpSession) {
        Version result = null;

        try {
            // An absent or non-String attribute gives null, but a malformed string throws
            // IllegalArgumentException from the constructor, and this method does not catch it.
            final Object xVersion = httpSession.getAttribute("X-version");
            if (xVersion instanceof String) {
                result = new Version((String)xVersion);
            }
        } catch (IllegalStateException e) {
            // getAttribute throws IllegalStateException on an invalidated session; the exception
            // is logged only when it is not an expired-session case, and null is returned either
            // way.
            if (!LoggingValidationUtils.isSessionExpiredException(e)) {
                log.warn("Get X-version:" + e.getMessage(), e);
            }
            // ignore e, it will throw when called after the session has been invalidated
        }

        return result;
    }

    public static boolean isGreaterThan(HttpSession httpSession, Version version) {
        Version xVersion = getXVersion(httpSession);
        // When the session has no version, this check and the two below return false.
        return xVersion != null && xVersion.compareTo(version) > 0;
    }

    public static boolean isGreaterThanOrEqualTo(HttpSession httpSession, Version version) {
        Version xVersion = getXVersion(httpSession);
        return xVersion != null && xVersion.compareTo(version) >= 0;
    }

    public static boolean isLessThan(HttpSession httpSession, Version version) {
        Version xVersion = getXVersion(httpSession);
        return xVersion != null && xVersion.compareTo(version) < 0;
    }

    public static boolean isVersion21(final HttpSession session) {
        Version xVersion = getXVersion(session);
        // A missing version is treated as 2.1.
        return xVersion == null || (xVersion.getMajor() == 2 && xVersion.getMinor() == 1);
    }

    @Override
    public int compareTo(Version o) {
        if (this.major == o.major) {
            int result = 0;
            if (minor > o.minor) {
                result = 1;
            }
            if (minor < o.minor) {
                result = -1;
            }
            return result;
        } else if (this.major > o.major) {
            return 1;
        } else {
            return -1;
        }
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    /**
     * Changing major or minor changes where this instance sorts and what toString returns.
     */
    public void setMajor(int major) {
        this.major = major;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    @Override
    public String toString() {
        // Produces "major.minor", which the String constructor parses back to the same major and
        // minor.
        return major + "." + minor;
    }

    /**
     * Provides the natural order of Version as a Comparator, for APIs that need one.
     */
    public static class VersionComparator implements Comparator<Version> {

        /**
         * Sort by version using Version.compareTo() function
         *
         * @param version1 first
         * @param version2 second
         * @return -1, 0 or 1 as the first version is lower than, equal to or higher than the second
         */
        @Override
        public int compare(Version version1, Version version2) {
            return version1.compareTo(version2);
        }
    }
}
