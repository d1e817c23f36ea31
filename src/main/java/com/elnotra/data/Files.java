/*
 * Wraps a list of File entries with a count; getFile creates the list on first call, and count is
 * never derived from the list size.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains array of file system info
 * 
 */
public class Files extends Endpoint {

	protected int count;
	protected List<File> file;

	public int getCount() {
		return count;
	}

	public List<File> getFile() {
		if (file == null) {
			file = new ArrayList<File>();
		}
		return this.file;
	}

	public void setCount(int value) {
		this.count = value;
	}
}
