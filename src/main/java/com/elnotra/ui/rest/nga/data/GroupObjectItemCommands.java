/*
 * Empty base that item command classes extend to add their own Command fields.
 */
package com.elnotra.ui.rest.nga.data;

public class GroupObjectItemCommands {
    public GroupObjectItemCommands() {
    }
}
