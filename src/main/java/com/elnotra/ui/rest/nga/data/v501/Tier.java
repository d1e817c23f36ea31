/*
 * Enumerates four tiers whose text forms are lowercase words.
 */
package com.elnotra.ui.rest.nga.data.v501;

public enum Tier {

    GOLD("gold"),
    SILVER("silver"),
    BRONZE("bronze"),
    TEST("test");
    private final String value;
    Tier(String v) {
        value = v;
    }

    public final String value() {
        return value;
    }

    /**
     * Case-sensitive scan: "gold" gives GOLD, but "Gold" or null throws IllegalArgumentException.
     */
    public static Tier fromValue(String v) {
        for (Tier c: Tier.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
