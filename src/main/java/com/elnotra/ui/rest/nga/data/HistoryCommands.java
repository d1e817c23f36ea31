/*
 * Collects the history commands as ten HistoryCommand fields: fetching events overall, per device
 * and per user, fetching graph data for an energy device or a thermostat, fetching a history
 * summary, deleting, downloading or emailing a media event, and stopping event updates. Any of
 * them can be null when that command was never set. It extends the empty GroupObjectItemCommands
 * base.
 */
package com.elnotra.ui.rest.nga.data;

public class HistoryCommands extends GroupObjectItemCommands {
    /**
     * The fields carry the command names as they stand, which is why the accessors come out
     * doubled, as getGetEvents and setGetEvents.
     */
    protected HistoryCommand getEvents;
    protected HistoryCommand getEventsForDevice;
    protected HistoryCommand getEventsForUser;
    protected HistoryCommand getGraphDataForEnergyDevice;
    protected HistoryCommand getGraphDataForThermostat;
    protected HistoryCommand getHistorySummary;
    /**
     * The three media commands share the HistoryCommand type, and their HistoryParams can hold
     * eventTs and the email address, subject and message inputs; which parameters each one fills
     * is up to whoever builds it.
     */
    protected HistoryCommand mediaEventDelete;
    protected HistoryCommand mediaEventDownload;
    protected HistoryCommand mediaEventEmail;
    /**
     * stopEventUpdates also uses HistoryCommand, so it can carry params as well.
     */
    protected HistoryCommand stopEventUpdates;

    public HistoryCommands() {
    }

    public HistoryCommand getGetEvents() {
        return this.getEvents;
    }

    public HistoryCommand getGetEventsForDevice() {
        return this.getEventsForDevice;
    }

    public HistoryCommand getGetEventsForUser() {
        return this.getEventsForUser;
    }

    public HistoryCommand getGetGraphDataForEnergyDevice() {
        return this.getGraphDataForEnergyDevice;
    }

    public HistoryCommand getGetGraphDataForThermostat() {
        return this.getGraphDataForThermostat;
    }

    public HistoryCommand getGetHistorySummary() {
        return this.getHistorySummary;
    }

    public HistoryCommand getMediaEventDelete() {
        return this.mediaEventDelete;
    }

    public HistoryCommand getMediaEventDownload() {
        return this.mediaEventDownload;
    }

    public HistoryCommand getMediaEventEmail() {
        return this.mediaEventEmail;
    }

    public HistoryCommand getStopEventUpdates() {
        return this.stopEventUpdates;
    }

    public void setGetEvents(HistoryCommand getEvents) {
        this.getEvents = getEvents;
    }

    public void setGetEventsForDevice(HistoryCommand getEventsForDevice) {
        this.getEventsForDevice = getEventsForDevice;
    }

    public void setGetEventsForUser(HistoryCommand getEventsForUser) {
        this.getEventsForUser = getEventsForUser;
    }

    public void setGetGraphDataForEnergyDevice(HistoryCommand getGraphDataForEnergyDevice) {
        this.getGraphDataForEnergyDevice = getGraphDataForEnergyDevice;
    }

    public void setGetGraphDataForThermostat(HistoryCommand getGraphDataForThermostat) {
        this.getGraphDataForThermostat = getGraphDataForThermostat;
    }

    public void setGetHistorySummary(HistoryCommand getHistorySummary) {
        this.getHistorySummary = getHistorySummary;
    }

    public void setMediaEventDelete(HistoryCommand mediaEventDelete) {
        this.mediaEventDelete = mediaEventDelete;
    }

    public void setMediaEventDownload(HistoryCommand mediaEventDownload) {
        this.mediaEventDownload = mediaEventDownload;
    }

    public void setMediaEventEmail(HistoryCommand mediaEventEmail) {
        this.mediaEventEmail = mediaEventEmail;
    }

    public void setStopEventUpdates(HistoryCommand stopEventUpdates) {
        this.stopEventUpdates = stopEventUpdates;
    }
}
