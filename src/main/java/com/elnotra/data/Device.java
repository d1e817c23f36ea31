package com.elnotra.data;

/**
 * One device with its identity, firmware, status, and nested instance and variable data, plus the
 * common Endpoint fields. No setter validates its input.
 */
public class Device extends Endpoint {

	/**
	 * firmwareVersion and pushedFirmwareVersion are independent; nothing here compares them or
	 * copies one into the other.
	 */
	protected String firmwareVersion;
	/**
	 * hardwareId and hwId are separate fields with separate accessors; setting one never fills the
	 * other.
	 */
	protected String hardwareId;
	protected String hardwareVersion;
	protected String hwId;
	/**
	 * Primitive, so an unset id reads as 0, unlike the boxed Long ids of Destination and the DNIS
	 * classes.
	 */
	protected long id;
	/**
	 * Held as text, not as a number like Contact.index, so no numeric range or ordering is
	 * enforced.
	 */
	protected String index;
	/**
	 * The Instances and Vars wrappers are null until set; getInstances() and getVars() do not
	 * create them.
	 */
	protected Instances instances;
	/**
	 * Stored as raw text; no date format is parsed or checked here.
	 */
	protected String lastContact;
	protected String manufacturer;
	/**
	 * Free text with no fixed set of values here.
	 */
	protected String mode;
	protected String model;
	protected String modelType;
	protected String name;
	protected String pushedFirmwareVersion;
	protected String reliability;
	protected String serialNumber;
	/**
	 * Enum-typed, unlike the other String states, and null until set. Text must go through
	 * DeviceStatus.fromValue, which matches lowercase wire values.
	 */
	protected DeviceStatus status;
	/**
	 * A single String; any splitting into separate tags is up to the caller.
	 */
	protected String tags;
	protected String technology;
	/**
	 * type, modelType and technology are all free text, and none of them is tied to
	 * DeviceCategory.
	 */
	protected String type;
	protected Vars vars;
	/**
	 * Separate from firmwareVersion and hardwareVersion; nothing keeps them in step.
	 */
	protected String version;

	/**
	 * Gets the value of the firmwareVersion property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	/**
	 * Gets the value of the hardwareId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getHardwareId() {
		return hardwareId;
	}

	/**
	 * Gets the value of the hardwareVersion property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getHardwareVersion() {
		return hardwareVersion;
	}

	/**
	 * Gets the value of the hwId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getHwId() {
		return hwId;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 */
	public long getId() {
		return id;
	}

	/**
	 * Gets the value of the index property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getIndex() {
		return index;
	}

	/**
	 * Gets the value of the instances property.
	 * 
	 * @return possible object is {@link Instances }
	 * 
	 */
	public Instances getInstances() {
		return instances;
	}

	/**
	 * Gets the value of the lastContact property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLastContact() {
		return lastContact;
	}

	/**
	 * Gets the value of the manufacturer property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getManufacturer() {
		return manufacturer;
	}

	/**
	 * Gets the value of the mode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getMode() {
		return mode;
	}

	/**
	 * Gets the value of the model property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getModel() {
		return model;
	}

	/**
	 * Gets the value of the modelType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getModelType() {
		return modelType;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the value of the pushedFirmwareVersion property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPushedFirmwareVersion() {
		return pushedFirmwareVersion;
	}

	/**
	 * Gets the value of the reliability property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getReliability() {
		return reliability;
	}

	/**
	 * Gets the value of the serialNumber property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * Gets the value of the status property.
	 * 
	 * @return possible object is {@link DeviceStatus }
	 * 
	 */
	public DeviceStatus getStatus() {
		// May return null. A switch on a null enum throws NullPointerException, so callers must
		// check first.
		return status;
	}

	/**
	 * Gets the value of the tags property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTags() {
		return tags;
	}

	/**
	 * Gets the value of the technology property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTechnology() {
		return technology;
	}

	/**
	 * Gets the value of the type property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getType() {
		return type;
	}

	/**
	 * Gets the value of the vars property.
	 * 
	 * @return possible object is {@link Vars }
	 * 
	 */
	public Vars getVars() {
		return vars;
	}

	/**
	 * Gets the value of the version property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Sets the value of the firmwareVersion property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFirmwareVersion(String value) {
		this.firmwareVersion = value;
	}

	/**
	 * Sets the value of the hardwareId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setHardwareId(String value) {
		this.hardwareId = value;
	}

	/**
	 * Sets the value of the hardwareVersion property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setHardwareVersion(String value) {
		this.hardwareVersion = value;
	}

	/**
	 * Sets the value of the hwId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setHwId(String value) {
		this.hwId = value;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 */
	public void setId(long value) {
		// Accepts any long, including 0 and negatives, without checking.
		this.id = value;
	}

	/**
	 * Sets the value of the index property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setIndex(String value) {
		this.index = value;
	}

	/**
	 * Sets the value of the instances property.
	 * 
	 * @param value
	 *            allowed object is {@link Instances }
	 * 
	 */
	public void setInstances(Instances value) {
		this.instances = value;
	}

	/**
	 * Sets the value of the lastContact property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLastContact(String value) {
		this.lastContact = value;
	}

	/**
	 * Sets the value of the manufacturer property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setManufacturer(String value) {
		this.manufacturer = value;
	}

	/**
	 * Sets the value of the mode property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setMode(String value) {
		this.mode = value;
	}

	/**
	 * Sets the value of the model property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setModel(String value) {
		this.model = value;
	}

	/**
	 * Sets the value of the modelType property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setModelType(String value) {
		this.modelType = value;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Sets the value of the pushedFirmwareVersion property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPushedFirmwareVersion(String value) {
		this.pushedFirmwareVersion = value;
	}

	/**
	 * Sets the value of the reliability property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setReliability(String value) {
		this.reliability = value;
	}

	/**
	 * Sets the value of the serialNumber property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSerialNumber(String value) {
		this.serialNumber = value;
	}

	/**
	 * Sets the value of the status property.
	 * 
	 * @param value
	 *            allowed object is {@link DeviceStatus }
	 * 
	 */
	public void setStatus(DeviceStatus value) {
		// Replaces the status with no check on the order between states.
		this.status = value;
	}

	/**
	 * Sets the value of the tags property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTags(String value) {
		this.tags = value;
	}

	/**
	 * Sets the value of the technology property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTechnology(String value) {
		this.technology = value;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setType(String value) {
		this.type = value;
	}

	/**
	 * Sets the value of the vars property.
	 * 
	 * @param value
	 *            allowed object is {@link Vars }
	 * 
	 */
	public void setVars(Vars value) {
		this.vars = value;
	}

	/**
	 * Sets the value of the version property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setVersion(String value) {
		this.version = value;
	}

}
