package com.elnotra.rest.framework.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so the annotated method can be found by reflection; every element is optional.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Endpoint {	
	
	String adminPermission()default "";
	
	String description() default "";
	
	/**
	 * Defaults to "/".
	 */
	String expandFunctions()default "/";
	
	/**
	 * Names of the gates a request must pass, e.g. { "Everyone" } or "Server,Admin" (entries may
	 * themselves be comma delimited).
	 */
	String[] gates()default {};
	String mediaType() default "";
	String method() default "";
	String value() default "";
	
	
	
}
