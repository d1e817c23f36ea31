package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The operations of a client, sent as {"operation":[...]}.
 */
public class Operations
    extends RefreshableObject
{

    protected List<Operation> operation;

    /**
     * Never returns null; the list is created on first read and callers add to it.
     */
    public List<Operation> getOperation() {
        if (operation == null) {
            operation = new ArrayList<Operation>();
        }
        return operation;
    }

}
