/*
 * Carries a session path, a session timeout and two flags for an Endpoint subtype; the timeout is
 * kept as a string, so any parsing falls to the caller.
 */
package com.elnotra.data;

public class Relay
    extends Endpoint
{
    protected String sessionPath;
    protected String sessionTimeout;
    /**
     * Boxed, so null means never set; unboxing the result of isIsEncrypted into a boolean then
     * throws NullPointerException.
     */
    protected Boolean isEncrypted;
    /**
     * Primitive, so it reads false until setLive is called.
     */
    protected boolean live;
    
    public String getSessionPath()
    {
        return this.sessionPath;
    }
    
    public String getSessionTimeout()
    {
        return this.sessionTimeout;
    }
    
    public Boolean isIsEncrypted()
    {
        return this.isEncrypted;
    }
    
    public boolean isLive()
    {
        return this.live;
    }
    
    public void setIsEncrypted(Boolean isEncrypted)
    {
        this.isEncrypted = isEncrypted;
    }
    
    public void setLive(boolean isLive)
    {
        this.live = isLive;
    }
    
    public void setSessionPath(String sessionPath)
    {
        this.sessionPath = sessionPath;
    }
    
    public void setSessionTimeout(String sessionTimeout)
    {
        this.sessionTimeout = sessionTimeout;
    }
}
