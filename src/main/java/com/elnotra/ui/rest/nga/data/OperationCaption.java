package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

/**
 * One line of an operation's caption: id and label.
 */
@Getter
@Setter
public class OperationCaption {

    protected Integer id;
    protected String label;

}
