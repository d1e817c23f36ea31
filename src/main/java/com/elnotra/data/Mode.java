/*
 * Maps each system mode constant to the text form used for it, and converts back by matching that
 * text exactly.
 */
package com.elnotra.data;

/**
 * <ul>
 * <li>HOME</li>
 * <li>AWAY</li>
 * <li>STAY</li>
 * <li>SHIFT_1</li>
 * <li>SHIFT_2</li>
 * <li>SHIFT_3</li>
 * <li>SHIFT_4</li>
 * <li>SHIFT_5</li>
 * <li>SHIFT_6</li>
 * <li>SHIFT_7</li>
 * <li>SHIFT_8</li>
 * </ul>
 */
public enum Mode {

    HOME("Home"),
    AWAY("Away"),
    STAY("Stay"),
    SHIFT_1("Shift1"),
    SHIFT_2("Shift2"),
    SHIFT_3("Shift3"),
    SHIFT_4("Shift4"),
    SHIFT_5("Shift5"),
    SHIFT_6("Shift6"),
    SHIFT_7("Shift7"),
    SHIFT_8("Shift8");

    private final String value;

    Mode(String value) {
        this.value = value;
    }

    /**
     * Scans the eleven constants in declaration order using case-sensitive equals: "Away" returns
     * AWAY, but "away" or null matches nothing and throws IllegalArgumentException carrying that
     * input.
     */
    public static Mode fromValue(String value) {
        for (Mode c : Mode.values()) {
            if (c.value.equals(value)) {
                return c;
            }
        }
        throw new IllegalArgumentException(value);
    }

    public final String value() {
        return this.value;
    }
}
