/*
 * Describes one zone as a mutable bean on top of Endpoint: identity and type strings, boxed status
 * flags, several values kept as strings, and an int zone number. Accessors read and write fields
 * directly with no parsing or checks, and no field is derived from another. Zones gathers these
 * objects in a list.
 */
package com.elnotra.data;

public class Zone
    extends Endpoint
{

    /**
     * The six Boolean flags are boxed and start at null, so isBypassed(), isInAlarm() and the rest
     * return null when unset and throw NullPointerException if unboxed to boolean.
     */
    protected Boolean bypassed;
    protected String containerName;
    protected String deviceType;
    protected String hwType;
    protected String id;
    protected Boolean inAlarm;
    protected String loop;
    protected Boolean lowBattery;
    protected String name;
    /**
     * packetsHeard, rounds and snr are strings, not numbers; a caller comparing them must parse
     * them first, since as text "10" sorts before "9".
     */
    protected String packetsHeard;
    protected String reportingType;
    protected String responseType;
    protected String result;
    protected String rounds;
    protected String serial;
    /**
     * The accessors for this field are spelled getSNR and setSNR, so code that looks them up by
     * the field name will not find getSnr.
     */
    protected String snr;
    protected Boolean supervisoryFailure;
    protected Boolean tampered;
    /**
     * A plain string, unrelated in type to the TestResults class in this package, stored and
     * returned as given.
     */
    protected String testResults;
    protected String trip;
    /**
     * tripped is a Boolean flag while trip is a separate string; nothing here keeps the two
     * consistent.
     */
    protected Boolean tripped;
    protected String zoneType;
    /**
     * Primitive, so an unset zoneno reads as 0, which looks the same as an explicit zone 0.
     */
    protected int zoneno;

    public String getContainerName() {
        return containerName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getHwType() {
        return hwType;
    }

    public String getId() {
        return id;
    }

    public String getLoop() {
        return loop;
    }

    public String getName() {
        return name;
    }

    public String getPacketsHeard() {
        return packetsHeard;
    }

    public String getReportingType() {
        return reportingType;
    }

    public String getResponseType() {
        return responseType;
    }

    public String getResult() {
        return result;
    }

    public String getRounds() {
        return rounds;
    }

    public String getSNR() {
        return snr;
    }

    public String getSerial() {
        return serial;
    }

    public String getTestResults() {
        return testResults;
    }

    public String getTrip() {
        return trip;
    }

    public String getZoneType() {
        return zoneType;
    }

    public int getZoneno() {
        return zoneno;
    }

    public Boolean isBypassed() {
        return bypassed;
    }

    public Boolean isInAlarm() {
        return inAlarm;
    }

    public Boolean isLowBattery() {
        return lowBattery;
    }

    public Boolean isSupervisoryFailure() {
        return supervisoryFailure;
    }

    public Boolean isTampered() {
        return tampered;
    }

    public Boolean isTripped() {
        return tripped;
    }

    public void setBypassed(Boolean value) {
        this.bypassed = value;
    }

    public void setContainerName(String value) {
        this.containerName = value;
    }

    public void setDeviceType(String value) {
        this.deviceType = value;
    }

    public void setHwType(String value) {
        this.hwType = value;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setInAlarm(Boolean value) {
        this.inAlarm = value;
    }

    public void setLoop(String value) {
        this.loop = value;
    }

    public void setLowBattery(Boolean value) {
        this.lowBattery = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setPacketsHeard(String value) {
        this.packetsHeard = value;
    }

    public void setReportingType(String value) {
        this.reportingType = value;
    }

    public void setResponseType(String value) {
        this.responseType = value;
    }

    public void setResult(String value) {
        this.result = value;
    }

    public void setRounds(String value) {
        this.rounds = value;
    }

    public void setSNR(String value) {
        this.snr = value;
    }

    public void setSerial(String value) {
        this.serial = value;
    }

    public void setSupervisoryFailure(Boolean value) {
        this.supervisoryFailure = value;
    }

    public void setTampered(Boolean value) {
        this.tampered = value;
    }

    public void setTestResults(String value) {
        this.testResults = value;
    }

    public void setTrip(String value) {
        this.trip = value;
    }

    public void setTripped(Boolean value) {
        this.tripped = value;
    }

    public void setZoneType(String value) {
        this.zoneType = value;
    }

    public void setZoneno(int value) {
        this.zoneno = value;
    }

}
