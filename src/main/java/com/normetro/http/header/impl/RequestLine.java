package com.normetro.http.header.impl;

import com.normetro.http.address.URIImpl;
import com.normetro.http.header.Version;

/**
 * The first line of a request, encoded as method, URI and version, for example "GET /a
 * HTTP/1.1\r\n".
 */
public class RequestLine extends Version implements Cloneable
{
    //the method (string)
    private String m_method;
    //the uri.
    private URIImpl m_uri;
    
    /** Default constructor.
     */
    public RequestLine()
    {
        // The method defaults to GET. The URI stays null until it is set.
        m_method = "GET";
    }//end default constructor
    
    /** Constructor.
     * @param uri the URI object.
     * @param method the method string.
     */
    public RequestLine(URIImpl uri, String method)
    {
        m_uri = uri;
        m_method = method;
    }
    
    /**
     * Makes a clone (deep copy) of this object.
     * @return a deep copy of this object.
     */
    @Override
    public Object clone()
    {
        try
        {
            // The shallow copy shares the URI, so the URI is cloned. The method string is
            // immutable and is shared.
            RequestLine retval = (RequestLine) super.clone();
            
            if(m_uri != null)
                retval.m_uri = (URIImpl) m_uri.clone();
            
            return retval;
        }
        catch(CloneNotSupportedException ex)
        {
            // The checked exception is converted to an Error, so callers of clone need no handler.
            throw new Error("RequestLine::clone: cannot clone a "
                    + "RequestLine " + ex);
        }
    }//end clone
    
    public String encode()
    {
        StringBuilder encodedString = new StringBuilder();
        
        // A null method or URI is left out together with its trailing space. With no URI the line
        // is "GET HTTP/1.1\r\n".
        if(m_method != null)
        {
            encodedString.append(m_method);
            encodedString.append(" ");
        }
        
        if(m_uri != null)
        {
            encodedString.append(m_uri.encode());
            encodedString.append(" ");
        }
        
        encodedString.append(m_httpVersion + "\r\n");

        return encodedString.toString();        
    }//end encode
    
    /**
     * Says whether or not two objects are equal.
     * @return true if this object is equal to other; false otherwise.
     */
    @Override
    public boolean equals(Object other)
    {
        // The classes must match exactly, so an instance of a subclass never equals a RequestLine.
        if(!other.getClass().equals(this.getClass()))
            return false;

        RequestLine otherStatus = (RequestLine) other;
        boolean retval = false;
        
        // Two null URIs are equal. If the method or version is null on this side, the result is
        // false, even when the other side has the same nulls.
        try
        {
            if(m_method.equals(otherStatus.m_method) &&
                    (m_uri == null ? otherStatus.m_uri == null : m_uri.equals(otherStatus.m_uri)) &&
                    m_httpVersion.equals(otherStatus.m_httpVersion))
                retval = true;
        }
        catch(NullPointerException ex)
        { }//one of the things is null; return false
        
        return retval;
    }//end equals
    
    /** Gets the method of this request line.
     * @return the method string.
     */
    public String getMethod()
    {
        return m_method;
    }//end getMethod

    /** Gets the URI of this RequestLine.
     * @return the URI object.
     */
    public URIImpl getURI()
    {
        return m_uri;
    }//end getURI

    /** Sets the method of this request line.
     * @param method the method string.
     */
    public void setMethod(String method)
    {
        m_method = method;
    }//end setMethod

    /** Sets the URI of this Request Line.
     * @param uri the URI object.
     */
    public void setURI(URIImpl uri)
    {
        m_uri = uri;
    }//end setURI
       
}//end RequestLine
