/*
 * Text-input command parameter with no members beyond those of CommandTextInput.
 */
package com.elnotra.ui.rest.nga.data;

public class CommandEmailSubject
    extends CommandTextInput
{


}
