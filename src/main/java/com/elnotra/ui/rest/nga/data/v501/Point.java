package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

/**
 * Point of an instance, as in the com.elnotra.data model, plus the mixed text content of its
 * element ({@code <point href=".." ts="..">TEXT</point>}).
 */
public class Point extends com.elnotra.data.Point {

    protected java.util.List<Object> content;

    /**
     * Returns the list itself, created on first access.
     */
    public java.util.List<Object> getContent() {
        if (content == null) {
            content = new ArrayList<Object>();
        }
        return this.content;
    }

}
