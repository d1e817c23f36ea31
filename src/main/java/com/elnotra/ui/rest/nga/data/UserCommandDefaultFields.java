package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

/**
 * Fields every user command carries: the method and action to call.
 */
@Getter
@Setter
public class UserCommandDefaultFields {

    protected String action;
    protected String method;

}
