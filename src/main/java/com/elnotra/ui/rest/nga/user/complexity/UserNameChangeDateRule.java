/*
 * Enforces a lockout window after a username change: the stored change time in milliseconds plus a
 * lockout length in hours gives the window's end, and check returns true while the current time is
 * at or before that end. The rule is active only when both preferences are active through the
 * inherited isActive(String). getArguments supplies the lockout length and the formatted end time
 * for the frequency message, using the session's time zone.
 */
package com.elnotra.ui.rest.nga.user.complexity;

import com.elnotra.i18n.ICGlobal;
import com.elnotra.ui.rest.nga.resources.UIResource;

import java.util.Calendar;
import java.util.Date;

public class UserNameChangeDateRule extends ComplexityRule {
	private static final String USER_USERNAME_CHANGE_DATE = "user/usernameChangeDate";
	private static final String USER_USERNAME_CHANGE_LOCKOUT_HOURS = "user/usernameChangeLockoutHours";
	private UIResource.UIState cs;

	public UserNameChangeDateRule( UIResource.UIState ui, String dealerId ) {
		super( ui, dealerId );
		this.cs = ui;
	}
	
	private boolean checkChangeDate( Date changeDate ) {
		// True up to and including the exact end instant.
		return Calendar.getInstance().getTime().getTime() <= changeDate.getTime();
	}

	private Date getChangeDate( String dateValue, String lockOut ) {
		// Both preferences must parse as numbers; a missing or non-numeric value throws
		// NumberFormatException.
		int hours = Integer.parseInt( lockOut );
		Long changeDate = Long.parseLong( dateValue );
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis( changeDate );
		// A change at 10:00 with lockout "24" gives an end of 10:00 the next day.
		calendar.add( Calendar.HOUR_OF_DAY, hours );
		return calendar.getTime();
	}

	@Override
	public boolean check( String password ) {
		if ( this.isActive() ) {
			String dateValue = this.getPreference(USER_USERNAME_CHANGE_DATE);
			String lockOut = this.getPreference(USER_USERNAME_CHANGE_LOCKOUT_HOURS);
		
			return this.checkChangeDate( this.getChangeDate( dateValue, lockOut ) );
		}
		return false;
	}

	@Override
	public String[] getArguments() {
		if ( !this.isActive() ) {
			return null;
		}
		
		String dateValue = this.getPreference(USER_USERNAME_CHANGE_DATE);
		String lockOut = this.getPreference(USER_USERNAME_CHANGE_LOCKOUT_HOURS);
		Date lockOutDate = this.getChangeDate( dateValue, lockOut );
		
		if ( this.checkChangeDate( lockOutDate ) ) {

			// A lockout of "1" uses the singular hour label; any other value, such as "12",
			// becomes "12 " followed by the plural label.
			String hours = lockOut.equals( "1" ) ? this.getICGlobal().string("STR.TIME.HOUR.LOWER") : ( lockOut + ' ' + this.getICGlobal().string("STR.TIME.HOURS.LOWER") );

			return new String[] { hours, this.getICGlobal().fullDateShortTime( lockOutDate, ICGlobal.getSessionTimeZone( this.cs.getSession() ) ) };
		} 

		// Null once the window has ended, so no message arguments are given.
		return null;
	}

	@Override
    public String getPreferenceId() {
		return USER_USERNAME_CHANGE_DATE;
	}

	@Override
	public String getRuleMessage() {
		if ( !this.isActive() ) {
			return null;
		}

		return this.getMessage(("STR.USER.NAME_CAN_ONLY_BE_CHANGED.FREQUENCY"));
	}

	@Override
	public boolean isActive() {
		return this.isActive( USER_USERNAME_CHANGE_LOCKOUT_HOURS ) && this.isActive( USER_USERNAME_CHANGE_DATE );
	}
}
