/*
 * Wraps a list of File objects, created empty on first access and filled through the returned
 * reference, with a count that is set independently.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;
import java.util.List;

public class Files
extends Endpoint
{

    protected int count;
    protected List<File> file;

    public int getCount() {
        return count;
    }

    public List<File> getFile() {
        if (file == null) {
            file = new ArrayList<File>();
        }
        return this.file;
    }

    public void setCount(int value) {
        this.count = value;
    }

}
