package com.elnotra.data;

import java.util.ArrayList;

/**
 * Pairs a lazily created list of ResponseType entries with a defaultResponse string;
 * getResponseType returns the live list for callers to fill, and the default is not checked
 * against the list's entries.
 */
public class ResponseTypes
{
    protected java.util.List<ResponseType> responseType;
    protected String defaultResponse;
    
    public ResponseTypes()
    {
    }
    
    public String getDefaultResponse()
    {
        return this.defaultResponse;
    }
    
    public java.util.List<ResponseType> getResponseType()
    {
        if(this.responseType == null)
        {
            this.responseType = new ArrayList<ResponseType>();
        }
        return this.responseType;
    }
    
    public void setDefaultResponse(String id)
    {
        this.defaultResponse = id;
    }
}
