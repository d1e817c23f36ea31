package com.elnotra.i18n.tag;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.i18n.ICGlobalFactory;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <p>
 * <code>ICBodyTagSupport</code> is a convenience tag which acts as 
 * the base class for all body tags within the scope of the the
 * <code>ICGlobal</code> context-driven property management utilities. 
 * </p>
 * 
 */
public class ICBodyTagSupport extends BodyTagSupport
{
	public static final long serialVersionUID = -1L;
	
	// Global Utility class to provide the services
	//supported by the ICGlobal functionality.
	
	protected ICGlobal mICGlobal = null;
	
	/**
	 * <p>
	 * Prepare for evaluation of the related body of the message tag.
	 * </p>
	 * 
	 * javax.servlet.jsp.tagext.BodyTag#doStartTag()
	 * 
	 * @return Evaluate the contents of the body.
	 * @exception JspException if an error occurs during processing.
	 */
	public int doStartTag() throws JspException
	{
		super.doStartTag();
		
		// The locale comes from the page attribute set by BundleTag. If no BundleTag ran earlier
		// on the page, the attribute is absent and null is passed to the factory.
		try
		{
			// Retrieving the currently set locale within the scope of the
			//page context.
			
			mICGlobal = ICGlobalFactory.getInstance
							(
								(String)pageContext.getAttribute
									(
										"COM.ICONTROL.I18N.ICGLOBAL_LOCALE_SCOPE", 
										PageContext.PAGE_SCOPE
									)
							);
		}
		catch (Exception E)
		{
			// Any failure from the factory is rethrown as a JspTagException that carries only its
			// message.
			throw new JspTagException(E.getMessage());
		}
		
		return EVAL_BODY_BUFFERED;
	}
	
	/**
	 * <p>
	 * Release all allocated resources
	 * </p>
	 * 
	 */
	public void release()
	{
		mICGlobal = null;
		
		super.release();
	}
}
