/*
 * Runtime-retained parameter annotation with a required name, length limits and a pattern; the
 * defaults place no limit.
 */
package com.elnotra.rest.framework.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface PathVar {
	int maxLength() default Integer.MAX_VALUE;

	int minLength() default 0;

	String pattern() default ".*";

	String value();
}
