package com.normetro.http.header.impl;

import com.normetro.http.header.Version;

/**
 * The first line of a response, for example "HTTP/1.1 200 OK\r\n".
 */
public class StatusLine extends Version
{
    //the reason phrase.
    private String m_reasonPhrase;
    //the response code.
    private int m_statusCode;
    
    /** Encodes this object as an HTTP-encoded string.
     */
    public String encode()
    {
        StringBuilder encodedString = new StringBuilder();
        
        //append the first segment: version number
        encodedString.append(m_httpVersion);
        // The status code is always written. An unset code encodes as 0.
        encodedString.append(" ");
        
        //append the status code
        encodedString.append(m_statusCode);
        
        //append the reason phrase, if present
        if(m_reasonPhrase != null)
        {
            // The separating space is written only with a phrase, so a missing phrase gives
            // "HTTP/1.1 204\r\n" with no trailing space.
            encodedString.append(" ");
            encodedString.append(m_reasonPhrase);
        }//end if
        
        //add a line break and return the assembled string
        encodedString.append("\r\n");
        
        return encodedString.toString();
    }//end encode
    
    /** Gets the reason phrase.
     * @return the reason phrase.
     */
    public String getReasonPhrase()
    {
        return m_reasonPhrase;
    }//end getReasonPhrase
    
    /** Gets the status code.
     * @return the status code.
     */
    public int getStatusCode()
    {
        return m_statusCode;
    }//end getStatusCode
    
    /** Sets the reason phrase.
     * @param reason the reason phrase value.
     */
    public void setReasonPhrase(String reason)
    {
        m_reasonPhrase = reason;
    }//end setReasonPhrase
    
    /** Sets the status code.
     * @param statusCode the status code.
     */
    public void setStatusCode(int statusCode)
    {
        m_statusCode = statusCode;
    }//end setStatusCode
}//end StatusLine
