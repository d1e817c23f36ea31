/*
 * Holds a server's name and gateway URL as plain strings; neither is validated, and both remain
 * null until their setters are called.
 */
package com.elnotra.data;

public class Server
{
    protected String name;
    protected String gatewayUrl;
    
    public Server()
    {
    }
    
    public String getGatewayUrl()
    {
        return this.gatewayUrl;
    }
    
    public String getName()
    {
        return this.name;
    }
    
    public void setGatewayUrl(String url)
    {
        this.gatewayUrl = url;
    }
    
    public void setName(String serverName)
    {
        this.name = serverName;
    }
}
