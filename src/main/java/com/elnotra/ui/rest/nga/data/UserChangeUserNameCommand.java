/*
 * A user command with a caption string and params that hold the current-password and new-username
 * text inputs. Both fields start null and are set through plain setters.
 */
package com.elnotra.ui.rest.nga.data;

public class UserChangeUserNameCommand extends UserCommandDefaultFields {
    
    protected String                     caption;
    protected UserNameParams             params;
    
    public String getCaption() {
        return caption;
    }
    
    public UserNameParams getParams() {
        return params;
    }
    
    public void setCaption(String caption) {
        this.caption = caption;
    }
    
    public void setParams(UserNameParams params) {
        this.params = params;
    }
    
}
