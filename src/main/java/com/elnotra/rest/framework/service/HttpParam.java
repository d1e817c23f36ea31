/*
 * Runtime-retained annotation for method parameters that describes one HTTP input: where it is
 * placed, its input type, numeric and length bounds, pattern, media type and the Parameter class
 * to use. The defaults place no limits: query placement, text type, pattern .*, full int and long
 * ranges, required, with HTML escaping on.
 */
package com.elnotra.rest.framework.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpParam {
	static enum Type{CHECKBOX, COLOR,DATE, TIME,  DATETIME, DATETIME_LOCAL, EMAIL, FILE,  HIDDEN, IMAGE, MONTH, WEEK, NUMBER, PASSWORD, RADIO, RANGE, SEARCH, TEL, TEXT, URL}
	static enum Placement{QUERY,  HEADER,  PATH,  CONTENT}
	
	Class<? extends Parameter> clazz() default Parameter.class;
	String description()default "";
	boolean escapeHtml() default true;
	long max() default  Long.MAX_VALUE;
	int maxLength() default Integer.MAX_VALUE;
	String mediaType() default "";
	long min() default Long.MIN_VALUE;
	int minLength() default 0;
	boolean optional() default false;
	String pattern() default ".*";
	Placement placement() default	Placement.QUERY;
	int size() default -1;
	int step() default 0;
	Type type() default Type.TEXT;	
	String value() default "";
}
