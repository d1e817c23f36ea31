package com.elnotra.i18n.tag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;

/**
 * <p>
 * <code>IfNotTag</code> is a tag testing the existence of a
 * message key for a specific bundle in a localized context. The body
 * is processed only if the specified key resolves to an empty message,
 * and the related id is set for later testing.
 * </p>	
 *
 * @see com.elnotra.i18n.ICGlobal
 * @see com.elnotra.i18n.tag.IfTag
 * 
 */
public class IfNotTag extends ICBodyTagSupport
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
		    System.out.println("** ICGlobal::IfNotTag:\"" + E.getMessage() + "\"");
			
			throw new JspTagException(E.getMessage());
		}
		
		release();
		
		return EVAL_PAGE;
	}
	
	/**
	 * <p>
	 * Prepare for possible display of the related body of the tag.
	 * </p>
	 * <p>
	 * javax.servlet.jsp.tagext.BodyTag#doStartTag()
	 * </p>
	 * @return Evaluate the contents of the body if the key resolves to an empty message.
	 * @exception JspException if an error occurs during processing.
	 */
	public int doStartTag() throws JspException
	{
		try
		{
			// Must run first so that mICGlobal is set before the key is looked up.
			super.doStartTag();
			
			String value = mICGlobal.string(mKey);
			
			// Any non-empty message skips the body. Only an empty string lets the body be
			// evaluated.
			int doEvaluate = ( value.length() > 0 ) ? 
							SKIP_BODY : EVAL_BODY_BUFFERED;
			
			// The stored Boolean is true when the message is non-empty, which is when the body was
			// skipped.
			if ( (getId() != null) && (getId().length() > 0) )
				pageContext.setAttribute(getId(), new Boolean((doEvaluate == SKIP_BODY)), PageContext.PAGE_SCOPE);
			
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
