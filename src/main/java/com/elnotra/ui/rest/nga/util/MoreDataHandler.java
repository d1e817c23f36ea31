/*
 * Builds a more-data marker from a timestamp and compares it with the one stored on the UI state.
 * Only when they differ does it store the new marker, remove the session's "lastResourcesUpdate"
 * attribute and force a UI update.
 */
package com.elnotra.ui.rest.nga.util;

import com.elnotra.ui.rest.nga.resources.UIResource;

public class MoreDataHandler {
	private UIResource.UIState cs;
	private UpdatesMoreData moreData;

	public MoreDataHandler( UIResource.UIState cs, String currentTs ) {
		this.cs = cs;
		this.moreData = new UpdatesMoreData( currentTs );
	}

	public void handleMoreData(){
		if ( !cs.getUpdatesMoreData().equals( moreData ) ) {
			cs.setUpdatesMoreData( moreData );
            cs.getSession().removeAttribute( "lastResourcesUpdate" );
			cs.update( true );
		}
	}
}
