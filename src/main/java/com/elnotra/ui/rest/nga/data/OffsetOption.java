package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

/**
 * One time offset to pick: value in ms and its label.
 */
@Getter
@Setter
public class OffsetOption {

    protected String label;
    protected long value;

}
