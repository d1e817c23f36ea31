package com.elnotra.i18n.tag;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * <p>
 * <code>NumberTag</code> is a tag responsible for properly displaying
 * internationalized and localized numbers for a user.
 * </p>
 * 
 */
public class NumberTag extends ICBodyTagSupport
{
    /**
     * Formatted only when the value attribute is null or blank.
     */
    private Double mNumber = 0.0;
    /**
     * Used by both formatting paths. A null pattern is passed on to ICGlobal unchanged.
     */
    private String mPattern = null;
    private String mValue = null;

    /**
     * <p>
     * Evaluate the number based on the supplied information.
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
            String formattedNumber = null;
            
            // A non-blank string value takes precedence over the numeric number attribute. It is
            // passed together with the body text, or with null when there is no body.
            if (  ( mValue != null ) &&
                  ( mValue.trim().length() > 0 ) )
                formattedNumber = mICGlobal.number
                    (
                      mValue,
                      mPattern,
                      ( bodyContent != null ) ? 
                            bodyContent.getString() : null
                    );
            else
                formattedNumber = mICGlobal.number(mNumber, mPattern);
            
            // With an id the result is stored in page scope and nothing is printed.
            if ( (getId() != null) && (getId().length() > 0) )
                pageContext.setAttribute(getId(), formattedNumber, PageContext.PAGE_SCOPE);
            else
                JW.print(formattedNumber);
        }
        catch (Exception E)
        {
            throw new JspTagException(E.getMessage());
        }
        
        // Skipped when formatting throws, so the fields keep their values in that case.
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
        // Restores the same defaults the fields start with, so a reused handler begins like a new
        // one.
        mNumber = 0.0;
        mPattern = null;
        mValue = null;
        
        super.release();
    }
    
    /**
     * <p>
     * Set the value to be translated
     * </p>
     * 
     * @param number Number to process
     */
    public void setNumber(Double number) throws JspTagException
    {
        mNumber = number;
    }
    
    /**
     * <p>
     * Set the pattern that the number has to fit into according to
     * the locale of the user.
     * </p>
     * 
     * @param pattern Format of the expected number
     */
    public void setPattern(String pattern) throws JspTagException
    {
        mPattern = pattern;
    }
    
    /**
     * <p>
     * Set the value to be translated into the desired number
     * format. 
     * </p>
     * 
     * @param value String value holding the numeric value to be 
     *              transformed into the desired format.
     */
    public void setValue(String value)
    {
        mValue = value;
    }
}
