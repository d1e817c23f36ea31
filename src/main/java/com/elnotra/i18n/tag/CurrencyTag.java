package com.elnotra.i18n.tag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * <p>
 * <code>CurrencyTag</code> is a tag responsible for properly displaying
 * internationalized and localized currency for a user.
 * </p>
 * <p>
 * With the help of the currency functionality, where it exists, it is possible
 * to provide a property-based input for currency.
 * </p>
 * 
 */
public class CurrencyTag extends ICBodyTagSupport
{
	/**
	 * Used only when the value attribute is null or blank.
	 */
	private Double mCurrency = 0.0;
	private String mValue = null;
		
	/**
	 * <p>
	 * Evaluate the currency based on the supplied information.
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
			String csValue = null;
			
			// A non-blank string value takes precedence over the numeric currency. It is passed
			// together with the buffered body text, or with null when there is no body.
			if (  ( mValue != null ) &&
				  ( mValue.trim().length() > 0 ) )
				csValue = mICGlobal.currency
					(
						mValue,
						( bodyContent != null ) ? 
								bodyContent.getString() : null
					);
			else
				csValue = mICGlobal.currency(mCurrency);
			
			// With an id the result is stored as a page attribute and nothing is printed.
			if ( (getId() != null) && (getId().length() > 0) )
				pageContext.setAttribute(getId(), csValue, PageContext.PAGE_SCOPE);
			else
				JW.print(csValue);
		}
		catch (Exception E)
		{
			throw new JspTagException(E.getMessage());
		}
		
		// Reached only on success, because an exception skips this reset.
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
		mCurrency = 0.0;
		mValue = null;
		
		super.release();
	}
	
	/**
	 * <p>
	 * Set the currency to process
	 * </p>
	 * 
	 * @param currency Currency to process
	 */
	public void setCurrency(Double currency)
	{
		mCurrency = currency;
	}
	
	/**
	 * <p>
	 * Set the value to be transformed in to the desired currency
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
