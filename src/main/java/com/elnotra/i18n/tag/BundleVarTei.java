package com.elnotra.i18n.tag;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * <p>
 * <code>BundleVarTei</code> is an extra tag information class for
 * <code>BundleTag</code>.
 * </p>
 * 
 */
public class BundleVarTei extends TagExtraInfo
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
		
		// A variable is declared only when an id is given. Its type name is the ICGlobal instance
		// that BundleTag stores in doStartTag.
		if (id == null)
			return new VariableInfo[0];
		else
			return new VariableInfo[] 
			{	
				new VariableInfo(id, "com.elnotra.i18n.ICGlobal", true, VariableInfo.AT_BEGIN)
			};
	}
}
