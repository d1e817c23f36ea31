/*
 * Describes one input a Function accepts: name, type, media type, description, tags and a value,
 * plus optional limits on numeric range, text length and step, a pattern string, required and
 * multiple flags, and a list of Option choices. No setter checks the limits against each other or
 * against value. The option list has no setter and is created empty by getOption on first call, so
 * choices are added through the returned list.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Input object defining possible inputs and their types
 * 
 */
public class Input {


	protected String description;
	/**
	 * Numeric bounds are boxed Longs and length bounds are Integers; null in either means no bound
	 * was given, and nothing enforces min <= max or minLength <= maxLength.
	 */
	protected Long max;
	protected Integer maxLength;
	protected String mediaType;
	protected Long min;
	protected Integer minLength;
	protected String name;
	protected List<Option> option;
	protected String pattern;
	protected Integer step;
	protected String tags;
	protected String type;
	protected String value;
	/**
	 * Boxed Booleans returned as stored by isMultiple and isRequired, so null means unset, and
	 * unboxing one in a condition throws NullPointerException.
	 */
	protected Boolean multiple;
	protected Boolean required;
	
	public String getDescription() {
		return description;
	}

	public Long getMax() {
		return max;
	}

	public Integer getMaxLength() {
		return maxLength;
	}

	public String getMediaType() {
		return mediaType;
	}

	public Long getMin() {
		return min;
	}

	public Integer getMinLength() {
		return minLength;
	}

	public String getName() {
		return name;
	}

	public List<Option> getOption() {
		if (option == null) {
			option = new ArrayList<Option>();
		}
		return this.option;
	}

	public String getPattern() {
		return pattern;
	}

	public Integer getStep() {
		return step;
	}

	public String getTags() {
		return tags;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public Boolean isMultiple() {
		return multiple;
	}

	public Boolean isRequired() {
		return required;
	}
	
	public void setDescription(String value) {
		this.description = value;
	}

	public void setMax(Long value) {
		this.max = value;
	}

	public void setMaxLength(Integer value) {
		this.maxLength = value;
	}

	public void setMediaType(String value) {
		this.mediaType = value;
	}

	public void setMin(Long value) {
		this.min = value;
	}

	public void setMinLength(Integer value) {
		this.minLength = value;
	}

	public void setMultiple(Boolean value) {
		this.multiple = value;
	}

	public void setName(String value) {
		this.name = value;
	}

	public void setPattern(String value) {
		this.pattern = value;
	}

	public void setRequired(Boolean value) {
		this.required = value;
	}

	public void setStep(Integer value) {
		this.step = value;
	}

	public void setTags(String value) {
		this.tags = value;
	}

	public void setType(String value) {
		this.type = value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	
}
