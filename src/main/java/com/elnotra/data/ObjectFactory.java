/*
 * Declares an empty factory class with no members or methods.
 */
package com.elnotra.data;

public class ObjectFactory {

}
