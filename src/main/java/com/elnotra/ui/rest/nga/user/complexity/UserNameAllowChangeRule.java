/*
 * Reports a username-change restriction through the inherited rule machinery: check returns the
 * inherited active flag, and the rule message is the generic no-access string only while active,
 * otherwise null.
 */
package com.elnotra.ui.rest.nga.user.complexity;

import com.elnotra.ui.rest.nga.resources.UIResource;

public class UserNameAllowChangeRule extends ComplexityRule {
	private static final String USER_USERNAME_ALLOW_CHANGE = "user/usernameAllowChange";

	public UserNameAllowChangeRule( UIResource.UIState cs, String dealerId ) {
		super( cs, dealerId );
	}

	@Override
	public boolean check( String password ) {
		return this.isActive();
	}

	@Override
    public String getPreferenceId() {
		return USER_USERNAME_ALLOW_CHANGE;
	}

	@Override
	public String getRuleMessage() {
		if ( !this.isActive() ) {
			return null;
		}
		
		return this.getMessage("STR.ERROR.GENERIC_NO_ACCESS_MSG");
	}

	@Override
	protected boolean isActive( String dealerId ) {
	    String value = this.getPreference(dealerId);
		// A null, empty or "on" value (any case) leaves the rule inactive; "off", for example,
		// makes it active.
		return value != null && !value.isEmpty() && !value.equalsIgnoreCase("on");
	}
}
