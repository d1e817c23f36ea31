/*
 * Wraps a list of UserCode objects; getUserCode creates it on first call and returns the live list
 * for callers to fill.
 */
package com.elnotra.data;

import java.util.ArrayList;

public class UserCodes
    extends Endpoint
{

    protected java.util.List<UserCode> userCode;

    public java.util.List<UserCode> getUserCode() {
        if (userCode == null) {
            userCode = new ArrayList<UserCode>();
        }
        return this.userCode;
    }

}
