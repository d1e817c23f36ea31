package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

/**
 * One arm choice of the security card: label, tags and its commands.
 */
@Getter
@Setter
public class SecurityItem {

    protected SecurityItemCommands commands;
    protected String label;
    protected String tags;

}
