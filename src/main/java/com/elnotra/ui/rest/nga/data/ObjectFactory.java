/*
 * Declares an empty public class whose only member is the implicit no-argument constructor.
 */
package com.elnotra.ui.rest.nga.data;

public class ObjectFactory {

}
