package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

/**
 * One security question to pick: its index and label.
 */
@Getter
@Setter
public class SecurityQsOperation {

    protected String label;
    protected int value;

}
