package com.elnotra.i18n;

public class UserNamesFactory {
    /**
     * Retrieve localized names for automation domain. The locale is currently only English.
     *
     * @return {@link UserNames} object
     */
    @Deprecated
    public static UserNames getInstance() {
        // Returns a new object on every call. All maps are static, so every instance shares the
        // same data.
        return new UserNames();
    }
}
