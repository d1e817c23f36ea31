package com.elnotra.i18n.tag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * <p>
 * <code>StringTag</code> is a tag supporting i18n of messages
 * with arguments. Provide those arguments by appending them to the
 * end of the actual message arguments.
 * </p>
 * <p>
 * <p><b>Case:</b> Retrieve message from "i18n" BundleTag:
 * <p><code>
 *	&lt;i18n:message key="i18n.global.fieldAmount"&gt;
 * </code><br/>
 *
 *	<p><code>
 *	Amoung
 * 	</code>
 *
 * <p><b>Case:</b> Retrieve formatted with one argument from "i18n" BundleTag:
 * <p><code>
 *	&lt;i18n:formatMessage key="i18n.global.fieldAmount" value="5000"&gt;
 * </code><br/>
 *
 *	<p><code>
 *	Amoung 5000
 * 	</code>
 *
 * <p><b>Case:</b> Retrieve formatted with many arguments from "i18n" BundleTag:
 * <p><code>
 *	&lt;i18n:formatMessage key="i18n.global.fieldAmount" value="5000,2000" separator="," /&gt;
 * 	&lt;i18n:formatMessage key="i18n.global.fieldAmount" params="5000,2000" /&gt;
 *	or
 *	&lt;i18n:formatMessage key="i18n.global.fieldAmount" value="${myObjectArray}" /&gt;
 *	&lt;i18n:formatMessage key="i18n.global.fieldAmount" value="${myStringArray}" /&gt;
 * </code><br/>
 *
 *	<p><code>
 *		Amoung 5000 and 2000
 * 	</code>
 * 
 */
public class StringTag extends ICBodyTagSupport
{
	/**
	 * Holds an Object[], a separator-delimited String or any single object. doEndTag turns each
	 * form into message arguments.
	 */
	private Object mArgs = null;
	/**
	 * The default separator is a comma. A null separator leaves a String argument whole, as a
	 * single argument.
	 */
	private String mSeparator = ",";
	private String mKey = null;
	private String mParameters = null;
	/**
	 * When true, the resolved message is escaped with StringEscapeUtils.escapeJavaScript before
	 * output.
	 */
	private boolean mEscapeJavaScript = false;
	
	/**
	 * <p>
	 * After the body is finished, the evaluation is passing onto
	 * the resource bundle associated with the related basename.
	 * The result is optionally escaped for java script.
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
			String value = null;
			
			// Resolution order: non-blank params come first. Next is the plain key lookup when
			// there are neither args nor a body. Otherwise args are combined with the body text.
			if (  ( mParameters != null ) &&
				  ( mParameters.trim().length() > 0 ) )
				value = mICGlobal.string
							(
							 mKey,
							 mParameters,
							 ( bodyContent != null ) ? 
									 bodyContent.getString() : null
							);
			else if ( (mArgs == null) && (bodyContent == null) )
				value = mICGlobal.string(mKey);
			else
			{
				// For a String, split treats the separator as a regular expression. "5000,2000"
				// with "," gives {"5000", "2000"}, while a separator such as "." or "|" has to be
				// escaped.
				Object args[] = null;
				
				if (mArgs instanceof Object[])
				{
					// Due to the fact that the passed object can
					// either be one or many, if an array is passed,
					// the list of parameters is simply passed
					// to the destination resolver.
					
					args = (Object[])mArgs;
				}
				else if ( (mSeparator != null) && (mArgs instanceof String) )
					args = ((String)mArgs).split(mSeparator);
				else
					// This indicates a single argument
					
					args = new Object[] { mArgs };
				
				value = mICGlobal.string
							(
								 mKey,
								 args,
								 ( bodyContent != null ) ? 
										 bodyContent.getString() : null
							);
			}
			
			// Escaping runs after resolution, so it covers the inserted arguments and body text as
			// well as the message.
			if (mEscapeJavaScript)
	            value = StringEscapeUtils.escapeJavaScript(value);
			
			// With an id the result is stored in page scope. StringVarTei declares it AT_END, so
			// it is visible only after the tag.
			if ( (getId() != null) && (getId().length() > 0) )
				pageContext.setAttribute(getId(), value, PageContext.PAGE_SCOPE);
			else
				JW.print(value);
		}
		catch (Exception E)
		{
			throw new JspTagException(E.getMessage());
		}
		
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
		mArgs = null;
		mSeparator = ",";
		mKey = null;
		mParameters = null;
		
		super.release();
	}
	
	/**
	 * <p>
	 * Set the arguments to be used with the string: an array, a
	 * separated string or a single object.
	 * </p>
	 * 
	 * @param args A list of arguments to be used with the string.
	 */
	public void setArgs(Object args)
	{
		mArgs = args;
	}
	
	/**
	 * <p>
	 * Set this to prepare the JavaScript preparation of the string.
	 * </p>
	 * 
	 * @param escapeJavaScript Flag to indicate whether the string should
	 *                          be parsed by escaping the java script context.
	 */
	public void setEscapeJavaScript(boolean escapeJavaScript)
	{
		mEscapeJavaScript = escapeJavaScript;
	}
	
	/**
	 * <p>
	 * Set the message key to be used to resolve the message based
	 * on the desired resource bundle.
	 * </p>
	 * 
	 * @param key Message key for the i18n application
	 */
	public void setKey(String key)
	{
		mKey = key;
	}
	
	/**
	 * <p>
	 * The message parameters passed to the API for formatting.
	 * </p>
	 * 
	 * @param parameters Arguments for the message formatting.
	 */
	public void setParams(String parameters)
	{
		mParameters = parameters;
	}
	
	/**
	 * <p>
	 * Set the separator used to split a string argument into
	 * individual arguments.
	 * </p>
	 * @param separator Character to use to isolate individual parameters.
	 */
	public void setSeparator(String separator)
	{
		mSeparator = separator;
	}
}
