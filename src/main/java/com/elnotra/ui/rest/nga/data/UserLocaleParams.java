/*
 * Wraps one select-options object, a label plus its option list, for choosing a locale.
 */
package com.elnotra.ui.rest.nga.data;

public class UserLocaleParams {
    
    protected UserCommandSelectOptions   locale;
    
    public UserCommandSelectOptions getLocale() {
        return locale;
    }
    
    public void setLocale(UserCommandSelectOptions locale) {
        this.locale = locale;
    }
    
}
