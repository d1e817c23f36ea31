package com.elnotra.ui.rest.nga.resources.decorators;

/**
 * Base for per-media-type rewriting of event values. Subclasses must name their media type and may
 * override transform.
 */
public abstract class EventTypeDecorator {

	public abstract String getMediaType();

	// Returns the value unchanged by default.
	public String transform(String value) {
		return value;
	}
	
}
