/*
 * Declares only a public no-argument constructor and creates no objects.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class ObjectFactory {


    public ObjectFactory() {
    }

}
