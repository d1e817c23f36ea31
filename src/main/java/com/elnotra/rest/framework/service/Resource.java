/*
 * Runtime-retained class annotation with a required value and an optional alias that defaults to
 * empty.
 */
package com.elnotra.rest.framework.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Resource {
	
	String value();
	String alias() default "";
	
}
