/*
 * Holds a list of UserCode entries that is created lazily, on top of Endpoint.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

public class UserCodes extends Endpoint{
	

    protected java.util.List<UserCode> userCode;

    /**
     * Gets the value of the userCode property.
     * 
     */
    public java.util.List<UserCode> getUserCode() {
        // The list is created on first access, so the getter never returns null and callers add to
        // the live list.
        if (userCode == null) {
            userCode = new ArrayList<UserCode>();
        }
        return this.userCode;
    }
}
