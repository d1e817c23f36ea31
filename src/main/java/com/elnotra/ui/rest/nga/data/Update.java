/*
 * Describes one update entry: an id, a long timestamp, a type string and a nested Data payload.
 * Data groups optional parts (history events, operations, client, shell services) with two lists
 * of history summaries and extended data. The scalar fields use plain getters and setters. The
 * lists have no setters and are created empty on first get, so callers fill them by adding to the
 * returned list.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class Update {

	protected String                    id;
	/**
	 * Primitive long, so an unset timestamp reads as 0 rather than null.
	 */
	protected long                      ts;
	protected String                    type;
	protected Update.Data              data;


	public Update.Data getData() {
		return data;
	}

	public String getId() {
		return id;
	}

	public long getTs() {
		return ts;
	}

	public String getType() {
		return type;
	}

	public void setData(Update.Data value) {
		this.data = value;
	}

	public void setId(String value) {
		this.id = value;
	}

	public void setTs(long value) {
		this.ts = value;
	}

	public void setType(String value) {
		this.type = value;
	}



	public static class Data {

		protected HistoryEvents            historyEvents;
		protected List<HistorySummary>      historySummary;
		protected Operations                operations;
		protected Client                    client;
		protected ShellServices             shellServices;
		protected List<ExtendedData>        extendedData;


		public Client getClient() {
			return client;
		}

		/**
		 * Gets the value of the extendedData property.
		 * 
		 */
		public List<ExtendedData> getExtendedData() {
			// Creating the list lazily means getExtendedData never returns null. Every later call
			// returns the same instance, so additions made through it stay in this object.
			if (extendedData == null) {
				extendedData = new ArrayList<ExtendedData>();
			}
			return this.extendedData;
		}

		public HistoryEvents getHistoryEvents() {
			return historyEvents;
		}

		/**
		 * Gets the value of the historySummary property.
		 * 
		 */
		public List<HistorySummary> getHistorySummary() {
			if (historySummary == null) {
				historySummary = new ArrayList<HistorySummary>();
			}
			return this.historySummary;
		}

		public Operations getOperations() {
			return operations;
		}

		public ShellServices getShellServices() {
			return shellServices;
		}

		public void setClient(Client value) {
			this.client = value;
		}

		public void setHistoryEvents(HistoryEvents value) {
			this.historyEvents = value;
		}

		public void setOperations(Operations value) {
			this.operations = value;
		}

		public void setShellServices(ShellServices value) {
			this.shellServices = value;
		}
	}

}
