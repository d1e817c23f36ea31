package com.elnotra.i18n.tag;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * <p>
 * <code>BooleanVarTei</code> is an extra tag information class for
 * <code>IfTag</code> and <code>IfNotTag</code>.
 * </p>
 * 
 */
public class BooleanVarTei extends TagExtraInfo
{
	/**
	 * Generates a <code>VariableInfo</code> object which holds
	 * information for the definition of the scripting variable. 
	 * 
	 * @param data The information container class from the TLD.
	 * @return An array with the variable information container 
	 */
	public VariableInfo[] getVariableInfo(TagData data) 
	{
		String id = data.getId();
		
		// Without an id attribute no scripting variable is declared. AT_BEGIN exposes the Boolean
		// from the start tag on, because IfTag and IfNotTag store it in doStartTag.
		if (id == null)
			return new VariableInfo[0];
		else
			return new VariableInfo[] 
			{	
				new VariableInfo(id, "java.lang.Boolean", true, VariableInfo.AT_BEGIN) 
			};
	}
}
