/*
 * Gives out one shared factory object that builds the header and message factories by reflection,
 * loading each class by its name under a package prefix that can be changed. Each factory that is
 * built is cached until resetFactory clears it. The prefix is read only when a factory is built,
 * so call setPathName before the first create call, or call resetFactory after changing it.
 */
package com.normetro.http;

import com.normetro.http.header.HeaderFactory;
import com.normetro.http.message.MessageFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpFactory
{
	private static final String LOG_TAG = "HttpFactory";
	
	private static HttpFactory myFactory;

	/**
	 * Prefix that is joined with a dot to each relative class name passed to createHttpFactory.
	 */
	private String pathName = "com.normetro";
	private MessageFactory messageFactory = null;
	private HeaderFactory headerFactory = null;
	
	private HttpFactory()
	{
	}

	// Instantiates the class named by the path name plus the given relative class name
	private Object createHttpFactory(String impl)
	{
		Object result = null;

		if (impl == null)  { throw new NullPointerException(); }
		
		try
		{
			// The class name is the path name, a dot, then impl, e.g.
			// "com.normetro.http.header.impl.HeaderFactoryImpl". Any failure returns null
			// instead of throwing.
			result = Class.forName(this.getPathName() + "." + impl).newInstance();
			return result;
		}
		catch (Exception e )
		{
			Logger.getLogger(LOG_TAG).log(Level.WARNING, new StringBuilder("The HTTP Factory: ").append(this.getPathName()).append(".").append(impl).append(" could not be instantiated. Ensure the Path Name has been set.").toString(), e);
			return null;
		}
	}
	
	public static synchronized HttpFactory getInstance()
	{
		if ( myFactory == null)  { myFactory = new HttpFactory(); }
		
		return myFactory;
	}

	public HeaderFactory createHeaderFactory()
	{
		// A failed build leaves null here, so each later call tries to build it again.
		if (headerFactory == null)
		{
			headerFactory = (HeaderFactory) createHttpFactory("http.header.impl.HeaderFactoryImpl");
		}
		
		return headerFactory;
	}
	
	public MessageFactory createMessageFactory()
	{		
		if (messageFactory == null)
		{
			messageFactory = (MessageFactory) createHttpFactory("http.message.MessageFactory");
		}
		
		return messageFactory;
	}
	
	public String getPathName()
	{
		return this.pathName;
	}

	/**
	 * The next create call builds a new instance, using whatever path name is set at that time.
	 */
	public void resetFactory()
	{
		messageFactory = null;
		headerFactory  = null;
	}
	
	public void setPathName( String pathName )
	{
		this.pathName = pathName;
	}
}
