/*
 * Lists four kinds of data update, each printing as its lowercase wire string through toString.
 */
package com.elnotra.ui.rest.nga.resources;

public enum DataUpdateType {
	REPLACE_ITEM("replaceitem"), REPLACE_ALL("replaceall"), REPLACE_OBJECT("replaceobject"), MERGE("merge");

	private String value;

	DataUpdateType(String value) {
		this.value = value;
	}

	@Override
	public final String toString() {
		return value;
	}
}
