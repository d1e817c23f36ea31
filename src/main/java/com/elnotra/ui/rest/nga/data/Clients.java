/*
 * Refreshable wrapper around a client list whose getter creates an empty ArrayList on first call
 * instead of returning null.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class Clients extends RefreshableObject {
	protected List<Client> client;

	public List<Client> getClient() {
		if ( null == client ) {
			client = new ArrayList<Client>();
		}
		return client;
	}

}
