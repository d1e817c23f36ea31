/*
 * Holds a POST result's status code, optional body object and string headers, and reads the error
 * message from the header named by ERROR_MESSAGE_HEADER.
 */
package com.elnotra.ui.rest.nga.resources;

import java.util.HashMap;

public class PostResponse
{
    public static String ERROR_MESSAGE_HEADER = "icErrorCode";
    HashMap<String,String> headers = new HashMap<String,String>();
    Object object = null;
    /**
     * Stays 200 unless the int constructor or setCode sets another code.
     */
    int code = 200;

    public PostResponse()
    {
    }
    
    public PostResponse(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
    
    /**
     * Returns null until that header is put into the map from getHeaders.
     */
    public String getErrorMessage()
    {
        return headers.get(ERROR_MESSAGE_HEADER);
    }

    public HashMap<String, String> getHeaders()
    {
        return headers;
    }

    public Object getObject()
    {
        return object;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void setObject(Object object)
    {
        this.object = object;
    }
}
