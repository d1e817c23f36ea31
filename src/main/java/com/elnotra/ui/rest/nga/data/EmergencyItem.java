/*
 * One emergency entry: a label plus the commands that can act on it.
 */
package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EmergencyItem {

    protected EmergencyItemCommands commands;
    protected String label;

}
