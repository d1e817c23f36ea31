package com.elnotra.i18n.tag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * <p>
 * <code>PercentTag</code> is a tag responsible for properly handling percentages.
 * The percentage is only handled as a single value.
 * </p>
 * 
 */
public class PercentTag extends ICBodyTagSupport
{
	/**
	 * Formatted only when the value attribute is null or blank.
	 */
	private Double mPercent = 0.0;
	private String mValue = null;
		
	/**
	 * <p>
	 * Evaluate the percentage based on the supplied information.
	 * </p>
	 * 
	 * @return Continue with evaluation of the page. 
	 * @exception JspTagException if an error occurs during evaluation.
	 */
	public int doEndTag() throws JspTagException
	{
		JspWriter JW = pageContext.getOut();

		try
		{
			String pcValue = null;
			
			// A non-blank string value takes precedence over the numeric percent. It is passed
			// together with the body text, or with null when there is no body.
			if (  ( mValue != null ) &&
				  ( mValue.trim().length() > 0 ) )
				pcValue = mICGlobal.percent
					(
						mValue,
						( bodyContent != null ) ? 
								bodyContent.getString() : null
					);
			else
				pcValue = mICGlobal.percent(mPercent);
			
			// With an id the result goes into a page attribute and nothing is printed.
			if ( (getId() != null) && (getId().length() > 0) )
				pageContext.setAttribute(getId(), pcValue, PageContext.PAGE_SCOPE);
			else
				JW.print(pcValue);
		}
		catch (Exception E)
		{
			throw new JspTagException(E.getMessage());
		}
		
		// Reached only when formatting succeeds.
		release();
		
		return EVAL_PAGE;
	}
	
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
		mPercent = 0.0;
		mValue = null;
		
		super.release();
	}
	
	/**
	 * <p>
	 * Set the percentage to process
	 * </p>
	 * 
	 * @param percent Percentage to process
	 */
	public void setPercent(Double percent) throws JspTagException
	{
		mPercent = percent;
	}
	
	/**
	 * <p>
	 * Set the value to be transformed in to the desired percentage
	 * format. 
	 * </p>
	 * 
	 * @param value String value holding the numeric value to be 
	 * 				transformed into the desired format.
	 */
	public void setValue(String value)
	{
		mValue = value;
	}
}
