/*
 * Adds a bundles string to List, which resolves to a type in this package rather than
 * java.util.List.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class ResourceTokenList
    extends List
{

    protected String bundles;

    public String getBundles() {
        return bundles;
    }

    public void setBundles(String value) {
        this.bundles = value;
    }

}
