/*
 * Static helper that calls get on the given sensor resource with the same state, session and
 * partner and returns its result.
 */
package com.elnotra.ui.rest.nga.resources;

import com.elnotra.ui.rest.nga.data.RefreshableObject;

import javax.servlet.http.HttpSession;

public final class UIResource$ClientResource$SensorResource$_CC {
    public static RefreshableObject $default$get(final UIResource.ClientResource.SensorResource sensorResource, final UIResource.UIState uiState, final HttpSession session, final String partner) throws Exception {
        return sensorResource.get(uiState, session, partner);
    }
}
