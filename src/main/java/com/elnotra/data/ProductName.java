package com.elnotra.data;

/**
 * The feature set of the gateway to enable
 * <ul>
 * <li>CONVERGE</li>
 * <li>INSIGHT</li>
 * </ul>
 */
public enum ProductName {

    CONVERGE("converge"),
    INSIGHT("insight");

    private final String value;

    ProductName(String value) {
        this.value = value;
    }

    /**
     * Matches the lowercase text such as "converge", not the constant name CONVERGE, and is
     * case-sensitive. Unknown or null input throws IllegalArgumentException.
     */
    public static ProductName fromValue(String value) {
        for (ProductName c : ProductName.values()) {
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
