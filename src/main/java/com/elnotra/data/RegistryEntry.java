/*
 * Holds three string values for an Endpoint subtype: a gateway URL, a serial and a site id. Each
 * is read and replaced through plain accessors with no validation, so any of them may be null
 * until set.
 */
package com.elnotra.data;

public class RegistryEntry
    extends Endpoint
{
    protected String gatewayUrl;
    protected String serial;
    protected String siteId;
    
    public String getGatewayUrl()
    {
        return gatewayUrl;
    }
    
    public String getSerial()
    {
        return serial;
    }
    
    public String getSiteId()
    {
        return siteId;
    }
    
    public void setGatewayUrl(String aUrl)
    {
        gatewayUrl = aUrl;
    }
    
    public void setSerial(String aSerial)
    {
        serial = aSerial;
    }
    
    public void setSiteId(String theSiteId)
    {
        siteId = theSiteId;
    }
}
