package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Partitions within the system
 */
public class Partitions {

	protected List<Partition> partition;

	/**
	 * List of partitions
	 */
	public List<Partition> getPartition() {
		// Created on first access and there is no setter, so callers fill the returned list. It is
		// never null.
		if (partition == null) {
			partition = new ArrayList<Partition>();
		}
		return this.partition;
	}

}
