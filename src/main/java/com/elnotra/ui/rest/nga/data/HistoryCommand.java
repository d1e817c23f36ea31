/*
 * A Command that also carries HistoryParams describing the inputs it accepts; params stays null
 * until set.
 */
package com.elnotra.ui.rest.nga.data;

public class HistoryCommand extends Command {
    protected HistoryParams params;

    public HistoryCommand() {
    }

    public HistoryParams getParams() {
        return this.params;
    }

    public void setParams(HistoryParams params) {
        this.params = params;
    }
}
