package com.elnotra.i18n.tag;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * <p>
 * <code>StringVarTei</code> is an extra tag information class for
 * <code>StringTag</code>.
 * </p>
 * 
 */
public class StringVarTei extends TagExtraInfo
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
		
		// Declared only when an id is given. AT_END matches StringTag setting the attribute in
		// doEndTag, so the variable exists only after the tag.
		if (id == null)
			return new VariableInfo[0];
		else
			return new VariableInfo[] 
			{	
				new VariableInfo(id, "java.lang.String", true, VariableInfo.AT_END)
			};
	}
}
