package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

/**
 * Base of the UI objects the page refreshes by id. ts is the time of the last change in ms; it is
 * a boxed Long, so null means never stamped (isModified clears it to compare two objects).
 */
@Getter
@Setter
public class RefreshableObject {

    protected String id;
    protected Long ts;

    /**
     * Lombok makes no setter when one of the name exists, so both forms are written here.
     */
    public void setTs(Long ts) {
        this.ts = ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

}
