/*
 * Four tiers, each with a lower-case text form; fromValue matches exactly, so "gold" gives GOLD
 * while "Gold" or null throws IllegalArgumentException.
 */
package com.elnotra.data;

public enum Tier {

    GOLD("gold"),
    SILVER("silver"),
    BRONZE("bronze"),
    TEST("test");

    private final String value;

    Tier(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static Tier fromValue(String v) {
        for (Tier c: Tier.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
