/*
 * Holds the single panelAction command of one emergency item.
 */
package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EmergencyItemCommands {

    protected Command panelAction;

}
