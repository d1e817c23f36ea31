/*
 * Describes one file-system entry as an Endpoint subclass, with an id, etag, description and
 * directory flag, all stored as given.
 */
package com.elnotra.data;

/**
 * File system object
 * 
 */
public class File extends Endpoint {

	protected String description;
	protected Boolean dir;
	protected String etag;
	protected String id;

	public String getDescription() {
		return description;
	}

	public String getEtag() {
		return etag;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns the boxed Boolean as stored, so it is null when unset, and unboxing it in a
	 * condition then throws NullPointerException.
	 */
	public Boolean isDir() {
		return dir;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public void setDir(Boolean value) {
		this.dir = value;
	}

	public void setEtag(String value) {
		this.etag = value;
	}

	public void setId(String value) {
		this.id = value;
	}
}
