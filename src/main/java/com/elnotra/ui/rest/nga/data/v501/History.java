/*
 * Groups eight Entries objects under one Endpoint subtype, one field per log or command list, each
 * reached through its own getter and setter pair. No field is initialised, so every getter returns
 * null until its setter runs, and each setter stores the reference it receives without checking
 * it.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class History
    extends Endpoint
{

    /**
     * The eight fields are independent; setting one never touches the others.
     */
    protected Entries auditLogs;
    protected Entries cpeCmds;
    protected Entries cpeEvents;
    protected Entries current;
    protected Entries history;
    protected Entries pending;
    protected Entries securityEvents;
    protected Entries siteLogs;

    /**
     * Returns null rather than an empty Entries when nothing was set, so callers must check before
     * use.
     */
    public Entries getAuditLogs() {
        return auditLogs;
    }

    public Entries getCpeCmds() {
        return cpeCmds;
    }

    public Entries getCpeEvents() {
        return cpeEvents;
    }

    public Entries getCurrent() {
        return current;
    }

    public Entries getHistory() {
        return history;
    }

    public Entries getPending() {
        return pending;
    }

    public Entries getSecurityEvents() {
        return securityEvents;
    }

    public Entries getSiteLogs() {
        return siteLogs;
    }

    public void setAuditLogs(Entries value) {
        this.auditLogs = value;
    }

    public void setCpeCmds(Entries value) {
        this.cpeCmds = value;
    }

    public void setCpeEvents(Entries value) {
        this.cpeEvents = value;
    }

    public void setCurrent(Entries value) {
        this.current = value;
    }

    public void setHistory(Entries value) {
        this.history = value;
    }

    public void setPending(Entries value) {
        this.pending = value;
    }

    public void setSecurityEvents(Entries value) {
        this.securityEvents = value;
    }

    public void setSiteLogs(Entries value) {
        this.siteLogs = value;
    }

}
