package com.elnotra.i18n.tag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;

/**
 * <p>
 * <code>IfTag</code> is a tag testing the existence of a
 * message key for a specific bundle in a localized context. Based on the
 * existence of the specified key, the tag processes the related body setting
 * the related id for later testing.
 * </p>	
 * 
 */
public class IfTag extends ICBodyTagSupport
{
	//
	// The key to be resolved
	
	private String mKey = null;
	
	/**
	 * <p>
	 * After the body is finished, the body is written out.
	 * </p>
	 * 
	 * @return Continue with evaluation of the page.
	 * @exception JspTagException if an error occurs during evaluation.
	 */
	public int doEndTag() throws JspTagException
	{
		try
		{
			// The body was buffered, so it has to be printed here or it never reaches the page.
			if ( bodyContent != null )
		        pageContext.getOut().print(bodyContent.getString());
		}
		catch (Exception E)
		{
		    System.out.println("** ICGlobal::IfTag:\"" + E.getMessage() + "\"");
			
			throw new JspTagException(E.getMessage());
		}
		
		release();
		
		return EVAL_PAGE;
	}
	
	/**
	 * <p>
	 * Prepare for possible display of the related body of the if tag.
	 * </p>
	 * <p>
	 * javax.servlet.jsp.tagext.BodyTag#doStartTag()
	 * </p>
	 * @return Evaluate the contents of the body if the key resolves to a non-empty message.
	 * @exception JspException if an error occurs during processing.
	 */
	public int doStartTag() throws JspException
	{
		try
		{
			// Must run first so that mICGlobal is set before the key is looked up.
			super.doStartTag();
			
			String value = mICGlobal.string(mKey);
			
			// A message of at least one character evaluates the body. An empty string skips it.
			int doEvaluate = ( value.length() > 0 ) ? 
							EVAL_BODY_BUFFERED : SKIP_BODY;
			
			// The stored Boolean is true exactly when the body is evaluated, so later markup can
			// test the result without repeating the lookup.
			if ( (getId() != null) && (getId().length() > 0) )
				pageContext.setAttribute(getId(), new Boolean((doEvaluate == EVAL_BODY_BUFFERED)), PageContext.PAGE_SCOPE);
			
			return doEvaluate;
		}
		catch (Exception E)
		{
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
		mKey = null;
		
		super.release();
	}
	
	/**
	 * <p>
	 * Set the message key to be used to resolve the message based
	 * on the desired resource bundle.
	 * </p>
	 * 
	 * @param key Message key for the i18n application
	 */
	public void setKey(String key) throws JspTagException
	{
		mKey = key;
	}
}
