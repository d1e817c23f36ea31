package com.elnotra.ui.rest.nga;

import com.elnotra.ui.rest.nga.resources.UIResource;

/** Receives notifications about the start and end of sessions for a site. */
public interface SessionListener {

    /** Called when a session for the given site has started. */
    public void sessionStarted(String siteId, UIResource.UIState cs);

    /** Called when the session for the given site has been terminated. */
    public void sessionTerminated(String siteId);

}
