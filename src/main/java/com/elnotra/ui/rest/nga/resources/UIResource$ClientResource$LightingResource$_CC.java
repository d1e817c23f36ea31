/*
 * Static helper that calls get on the given lighting resource with the same state, session and
 * partner and returns its result.
 */
package com.elnotra.ui.rest.nga.resources;

import com.elnotra.ui.rest.nga.data.RefreshableObject;

import javax.servlet.http.HttpSession;

public final class UIResource$ClientResource$LightingResource$_CC {
    public static RefreshableObject $default$get(final UIResource.ClientResource.LightingResource lightingResource, final UIResource.UIState uiState, final HttpSession session, final String partner) throws Exception {
        return lightingResource.get(uiState, session, partner);
    }
}
