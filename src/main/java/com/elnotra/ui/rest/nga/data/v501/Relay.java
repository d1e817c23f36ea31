/*
 * Describes one relay with an encryption flag, a live flag, and session path and timeout strings.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class Relay
    extends Endpoint
{

    /**
     * isEncrypted is a boxed Boolean, so isIsEncrypted can return null, while live is a primitive
     * that defaults to false.
     */
    protected Boolean isEncrypted;
    protected boolean live;
    protected String sessionPath;
    /**
     * The timeout is held as a String, so any numeric use requires parsing it first.
     */
    protected String sessionTimeout;

    public String getSessionPath() {
        return sessionPath;
    }

    public String getSessionTimeout() {
        return sessionTimeout;
    }

    public Boolean isIsEncrypted() {
        return isEncrypted;
    }

    public boolean isLive() {
        return live;
    }

    public void setIsEncrypted(Boolean value) {
        this.isEncrypted = value;
    }

    public void setLive(boolean value) {
        this.live = value;
    }

    public void setSessionPath(String value) {
        this.sessionPath = value;
    }

    public void setSessionTimeout(String value) {
        this.sessionTimeout = value;
    }

}
