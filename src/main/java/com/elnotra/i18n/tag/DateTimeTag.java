package com.elnotra.i18n.tag;

import com.elnotra.ui.rest.nga.util.Utilities;

import java.util.TimeZone;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * <p>
 * <code>DateTimeTag</code> is a tag responsible for properly displaying
 * an internationalized date for the user in their localized context. 
 * The formats used for the date and time are dependent on the locale
 * of the user. The related locales dictate the match to each of the 
 * variables - i.e. Short, Medium, Long, Full - which allow for 
 * presentation of the date in a format matching the context of the user.
 * </p>
 * 
 */
public class DateTimeTag extends ICBodyTagSupport
{
	private String mDateFormat = null;
	private String mDatePattern = null;
	private String mTimeFormat = null;
	private Object mValue = null;
	/**
	 * Time zone ID for TimeZone.getTimeZone. When it is null or empty, tz stays null.
	 */
	private String mTimezone = null;

	/**
	 * <p>
	 * Evaluate the date based on the supplied information.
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
			TimeZone tz = null;
			
			// TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a misspelt zone
			// raises no error.
			if ((mTimezone != null) && (!Utilities.isEmpty(mTimezone)))
				tz = TimeZone.getTimeZone(mTimezone);

			String fValue = null;
			
			// An explicit pattern takes precedence over the dateformat and timeformat pair. Only
			// the pattern path receives the body text.
			if ( (mDatePattern != null) && (!Utilities.isEmpty(mDatePattern)) )
				fValue = mICGlobal.dateTime
							(
								mValue,
								mDatePattern,
								(bodyContent != null) ? bodyContent.getString() : null,
								tz
							);
			else
				fValue = mICGlobal.formatDateTime(mValue, mDateFormat, mTimeFormat, tz);
			
			// With an id the formatted text goes into a page attribute and nothing is printed.
			if ( (getId() != null) && (getId().length() > 0) )
				pageContext.setAttribute(getId(), fValue, PageContext.PAGE_SCOPE);
			else
				JW.print(fValue);
		}
		catch (Exception E)
		{
			throw new JspTagException(E.getMessage());
		}
		
		// Reached only when formatting succeeded. An exception leaves the fields set.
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
		// After release the style fields hold "none" rather than null, while the pattern and the
		// value return to null.
		mDateFormat = "none";
		mDatePattern = null;
		mTimeFormat = "none";
		mValue = null;
		
		super.release();
	}
	
	/**
	 * <p>
	 * Set the date format
	 * </p>
	 * 
	 * @param dateFormat	Possible formats are "SHORT", "MEDIUM", "LONG", "FULL" or "NONE".
	 */
	public void setDateformat( String dateFormat )
	{
		mDateFormat = dateFormat;
	}
	
	/**
	 * <p>
	 * Set the date format based on the full qualified definition of the format.
	 * </p>
	 * 
	 * @param datePattern Format pattern definition to retrieve the date time representation from.
	 */
	public void setDatepattern(String datePattern)
	{
		mDatePattern = datePattern;
	}
	
	/**
	 * <p>
	 * Set the time format
	 * </p>
	 * 
	 * @param timeFormat	Possible formats are "SHORT", "MEDIUM", "LONG", "FULL" or "NONE".
	 */
	public void setTimeformat(String timeFormat)
	{
		mTimeFormat = timeFormat;
	}
	
	/**
	 * <p>
	 * Set the desired time zone, as understood by <code>TimeZone.getTimeZone</code>.
	 * </p>
	 * 
	 * @param timezone Time zone to use while formatting the date and time.
	 */
	public void setTimezone(String timezone)
	{
		mTimezone = timezone;
	}
	
	/**
	 * <p>
	 * Set the date value to be translated into the local representation.
	 * </p>
	 * 
	 * @param value Value containing the date and time information to be displayed.
	 */
	public void setValue(Object value)
	{
		mValue = value;
	}
}
