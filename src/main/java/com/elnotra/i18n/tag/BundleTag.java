package com.elnotra.i18n.tag;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * <p>
 * <code>BundleTag</code> is a tag responsible for properly
 * initializing all functionality relevant to properly displaying
 * internationalized and localized data for a user. Behind the
 * scene, the <code>ICGlobal</code> object is created in order
 * to provide the associated services for the application.
 * <p>
 * 
 */
public class BundleTag extends ICBodyTagSupport
{
	private String mBaseName = null;	// Base-name of the resource bundle.
	private String mJSBaseName = null;	// Base-name of the JS resource bundle.
	/**
	 * Explicit locale attribute. When it is null or empty, doStartTag fills it in from the
	 * session, the request and finally the JVM default.
	 */
	private String mLocale = null;		
	/**
	 * Holds PageContext.PAGE_SCOPE, PageContext.SESSION_SCOPE or -1 when the attribute is absent
	 * or not recognised. Only SESSION_SCOPE changes behaviour.
	 */
	private int mLocaleScope = -1;		
	
	/**
	 * <p>
	 * After the body is finished, the stored objects are emptied
	 * </p>
	 * 
	 * @return Continue with evaluation of the page.
	 * @exception JspTagException if an error occurs during evaluation.
	 */
	public int doEndTag() throws JspTagException
	{
		try
		{
			// Copies the buffered body into the enclosing writer. Any failure is swallowed so that
			// the rest of the page still renders.
			bodyContent.writeOut(bodyContent.getEnclosingWriter());
		}
		catch (Exception E)
		{
			// Do nothing in here.
		}
		
		release();
		
		return EVAL_PAGE;
	}
	
	/**
	 * <p>
	 * First, the locale is stored as a page attribute
	 * which allows the message definition tags to find it. After
	 * that, the Java Script definition of the resource
	 * bundle is written out.
	 * </p>
	 *
	 * javax.servlet.jsp.tagext.BodyTag#doStartTag()
	 * 
	 * @return Evaluate the contents of the body.
	 * @exception JspException if an error occurs during processing.
	 */
	public int doStartTag() throws JspException
	{
		JspWriter JW = pageContext.getOut();
		
		try
		{
			HttpServletRequest HSR = (HttpServletRequest)pageContext.getRequest();
			HttpSession HS = HSR.getSession();

			// If no locale specified, use the global locale if set.
			
			if (  ( mLocale ==  null )
					||  ( Utilities.isEmpty( mLocale ) ) )
			{
				// Lookup order is the session locale, then the "locale" request parameter, then
				// the request's preferred locale, then the JVM default. The first non-empty value
				// wins.
				mLocale = ICGlobal.getSessionLocale( HS );
				
				// If no locale specified, see if a locale was specified
				//in the request.
				
				if (  ( mLocale ==  null )
						||  ( Utilities.isEmpty( mLocale ) ) )
				{
					mLocale = HSR.getParameter("locale" );
					
					// If no locale specified, get one from locale context.
					
					if (  ( mLocale ==  null )
							||  ( Utilities.isEmpty( mLocale ) ) )
					{
						mLocale = HSR.getLocale().toString();
						
						// If no locale specified, get the systems default
						//locale.
						
						if (  ( mLocale ==  null )
								||  ( Utilities.isEmpty( mLocale ) ) )
							mLocale = Locale.getDefault().toString();
					}
				}
			}
			
			// Setting locale to session scope
			
			if ( mLocaleScope == PageContext.SESSION_SCOPE )
				ICGlobal.setSessionLocale(HS, mLocale);
			
			// Setting the locale into the page context.

			pageContext.setAttribute
				(
					"COM.ICONTROL.I18N.ICGLOBAL_LOCALE_SCOPE", 
					mLocale, 
					PageContext.PAGE_SCOPE
				);
			
			// Must run after the locale page attribute is set, because the base class reads that
			// attribute to obtain the ICGlobal instance for this locale.
			super.doStartTag();
			
			if (  ( mBaseName != null )
			   && ( !Utilities.isEmpty(mBaseName) )	)
			{
				mICGlobal.addProperties(mBaseName, mLocale );
			}
			
			// Process the JS specific resource bundle and write out
			//the generated result.
			
			if (  ( ( mJSBaseName != null ) 
					&& !Utilities.isEmpty(mJSBaseName) ) )
			{
				// The JS bundle is printed straight to the page before the body is evaluated.
				JW.print
					(
						mICGlobal.addJSProperties
							(
							 HSR, 
							 mJSBaseName,
							 mLocale
							)
					);
				}
			
			// With an id, the ICGlobal instance is exposed as a page variable, as declared by
			// BundleVarTei.
			if ( (getId() != null) && (getId().length() > 0) )
				pageContext.setAttribute(getId(), mICGlobal, PageContext.PAGE_SCOPE);
			
			return EVAL_BODY_BUFFERED;
		}
		catch (Exception E)
		{
			// Only the message of the original exception is kept. Its type and stack trace are
			// lost.
			throw new JspTagException(E.getMessage());
		}
	}
	
	/**
	 * <p>
	 * Release all allocated resources
	 * </p>
	 * 
	 */
	public void release()
	{
		mBaseName = "";
		mJSBaseName = null;
		mLocale = null;
		mLocaleScope = -1;
		
		super.release();
	}
	
	/**
	 * <p>
	 * Set the base name
	 * </p>
	 * 
	 * @param basename Key to use to find properties
	 */
	public void setBasename(String basename)
	{
		mBaseName = basename;
	}
	
	/**
	 * Set the base name for the JS version of the resource bundle. The
	 * related bundle is written out as java script when the tag starts.
	 * 
	 * @param jsBasename Key to use to find java script properties
	 */
	public void setJsbasename(String jsBasename)
	{
		mJSBaseName = jsBasename;
	}
	
	/**
	 * Accepted for compatibility; the given map is ignored.
	 * 
	 * @param keyOverride Map of key overrides
	 */
	public void setKeyoverride(HashMap keyOverride)
	{
	}
	
	/**
	 * <p>
	 * Set the desired locale to be used by the resource bundle
	 * </p>
	 * 
	 * @param locale Locale to use to find properties
	 */
	public void setLocale(String locale) throws JspTagException
	{
		mLocale = locale;
	}
	
	/**
	 * <p>
	 * Set the desired locale with a scope definition to be used by the resource bundle
	 * </p>
	 * 
	 * @param scope Scope to use to store the locale for the runtime of the application.
	 */
	public void setLocalescope(String scope) throws JspTagException
	{
		scope = ( scope == null || scope.trim().length() <= 0 ) ? "" : scope.trim();
		
		// Matching is case-insensitive after trimming. For example, " Session " maps to
		// SESSION_SCOPE, and any other value maps to -1.
		mLocaleScope = ( scope.equalsIgnoreCase( "page" ) )
						? PageContext.PAGE_SCOPE :
						( 
							( scope.equalsIgnoreCase( "session" ) )
							 ? PageContext.SESSION_SCOPE : 
							 -1 ); 
	}
}
