package com.elnotra.ui.rest.nga.data;

import com.elnotra.data.Endpoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Endpoint holding OldClient entries in client, which is a List despite its singular name.
 */
public class OldClients extends Endpoint {

	protected List<OldClient> client;

	/**
	 * Gets the value of the client property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the
	 * object. This is why there is not a <CODE>set</CODE> method for the client property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getClient().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link OldClient }
	 * 
	 * 
	 */
	public List<OldClient> getClient() {
		// Created on first access, so getClient never returns null.
		if (client == null) {
			client = new ArrayList<OldClient>();
		}
		return this.client;
	}

}
