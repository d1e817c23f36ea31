package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

/**
 * A label and its value, both plain strings.
 */
@Getter
@Setter
public class Label {

    protected String label;
    protected String value;

}
