/*
 * Reads the numeric change type from a pipe-separated site event value.
 */
package com.elnotra.ui.rest.nga.util;

import com.elnotra.ui.rest.nga.AbstractUIRestService;

public class EventUtils {
	public static final int CHANGETYPE_ADD = 1;
	public static final int CHANGETYPE_DELETE = 2;
	
	private EventUtils() {
	}
	
	public static int getChangetype( AbstractUIRestService.SiteEvent event ) {		
		String[] dataArr = event.getValue().split( "\\|" );
		int changeType = 0;

		// The value needs at least three fields: "a|2|b" yields 2, fewer fields yield 0, and a
		// non-numeric second field throws NumberFormatException.
		if ( dataArr.length >= 3 ) {
			changeType = Integer.parseInt( dataArr[ 1 ] );
		}
		
		return changeType;
	}
}
