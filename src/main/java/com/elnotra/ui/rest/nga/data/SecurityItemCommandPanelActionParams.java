/*
 * Inputs for a security item panel action: a no-entry-delay choice, a silent-exit choice and a pin
 * text input.
 */
package com.elnotra.ui.rest.nga.data;

public class SecurityItemCommandPanelActionParams {
    /**
     * The two choices are CommandSelectOptions, while the pin is free text. SecurityState keeps
     * fields of the same names as plain strings.
     */
    protected CommandSelectOptions noEntryDelay;
    protected CommandTextInput pin;
    protected CommandSelectOptions silentExit;

    public CommandSelectOptions getNoEntryDelay() {
        return noEntryDelay;
    }

    public CommandTextInput getPin() {
        return pin;
    }

    public CommandSelectOptions getSilentExit() {
        return silentExit;
    }

    public void setNoEntryDelay(CommandSelectOptions noEntryDelay) {
        this.noEntryDelay = noEntryDelay;
    }

    public void setPin(CommandTextInput pin) {
        this.pin = pin;
    }

    public void setSilentExit(CommandSelectOptions silentExit) {
        this.silentExit = silentExit;
    }
}
