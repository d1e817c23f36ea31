/*
 * Names four disposition kinds with mixed-case wire strings such as "LatestImage"; fromValue maps
 * a string back to its constant.
 */
package com.elnotra.ui.rest.nga.data.v501;

public enum DispositionType {

    DEFAULT_TEXT("DefaultText"),
    CUSTOM_TEXT("CustomText"),
    LATEST_IMAGE("LatestImage"),
    LATEST_VIDEO("LatestVideo");
    private final String value;

    DispositionType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Comparison is case-sensitive, so "latestimage" throws IllegalArgumentException instead of
     * matching LATEST_IMAGE.
     */
    public static DispositionType fromValue(String v) {
        for (DispositionType c: DispositionType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
