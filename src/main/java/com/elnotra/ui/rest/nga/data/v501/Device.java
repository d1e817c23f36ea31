/*
 * Holds the descriptive and state fields of one device as a mutable bean, on top of the href,
 * embed flag and function list inherited from Endpoint. Each getter returns its field as stored,
 * and each setter overwrites it without checks. A field never set therefore reads as null, except
 * id, which is a primitive and reads as 0. Devices gathers several of these in its list.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class Device
extends Endpoint
{

    protected String firmwareVersion;
    protected String hardwareId;
    protected String hardwareVersion;
    /**
     * Kept apart from hardwareId: the two setters write different fields, and neither copies its
     * value into the other.
     */
    protected String hwId;
    /**
     * Primitive long, so an unset id is 0 rather than null, and callers cannot tell a missing id
     * from a real id of 0.
     */
    protected long id;
    protected String index;
    protected Instances instances;
    /**
     * Stored as unparsed text; nothing here checks or converts its format.
     */
    protected String lastContact;
    protected String manufacturer;
    protected String mode;
    protected String model;
    protected String name;
    /**
     * Set independently of firmwareVersion; the two values are never compared or synchronised
     * here.
     */
    protected String pushedFirmwareVersion;
    protected String reliability;
    protected String serialNumber;
    /**
     * Typed as the DeviceStatus enum, so it can hold only those constants or null, unlike mode,
     * type and technology, which accept any string.
     */
    protected DeviceStatus status;
    protected String tags;
    protected String technology;
    protected String type;
    protected Vars vars;
    protected String version;

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getHwId() {
        return hwId;
    }

    public long getId() {
        return id;
    }

    public String getIndex() {
        return index;
    }

    /**
     * Returns the stored reference itself, so changes made through it are seen by this Device and
     * by every other holder of the same object.
     */
    public Instances getInstances() {
        return instances;
    }

    public String getLastContact() {
        return lastContact;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getMode() {
        return mode;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getPushedFirmwareVersion() {
        return pushedFirmwareVersion;
    }

    public String getReliability() {
        return reliability;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public DeviceStatus getStatus() {
        return status;
    }

    public String getTags() {
        return tags;
    }

    public String getTechnology() {
        return technology;
    }

    public String getType() {
        return type;
    }

    public Vars getVars() {
        return vars;
    }

    public String getVersion() {
        return version;
    }

    public void setFirmwareVersion(String value) {
        this.firmwareVersion = value;
    }

    public void setHardwareId(String value) {
        this.hardwareId = value;
    }

    public void setHardwareVersion(String value) {
        this.hardwareVersion = value;
    }

    public void setHwId(String value) {
        this.hwId = value;
    }

    public void setId(long value) {
        this.id = value;
    }

    public void setIndex(String value) {
        this.index = value;
    }

    public void setInstances(Instances value) {
        this.instances = value;
    }

    public void setLastContact(String value) {
        this.lastContact = value;
    }

    public void setManufacturer(String value) {
        this.manufacturer = value;
    }

    public void setMode(String value) {
        this.mode = value;
    }

    public void setModel(String value) {
        this.model = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setPushedFirmwareVersion(String value) {
        this.pushedFirmwareVersion = value;
    }

    public void setReliability(String value) {
        this.reliability = value;
    }

    public void setSerialNumber(String value) {
        this.serialNumber = value;
    }

    public void setStatus(DeviceStatus value) {
        this.status = value;
    }

    public void setTags(String value) {
        this.tags = value;
    }

    public void setTechnology(String value) {
        this.technology = value;
    }

    public void setType(String value) {
        this.type = value;
    }

    public void setVars(Vars value) {
        this.vars = value;
    }

    public void setVersion(String value) {
        this.version = value;
    }

}
