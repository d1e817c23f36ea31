package com.elnotra.data;

/**
 * One delivery target. type picks the kind, and nothing here checks that address or pushChannel
 * match that kind.
 */
public class Destination {

	protected String address;
	protected String carrier;
	/**
	 * Boxed, so null means no id yet. Unboxing it without a check throws NullPointerException.
	 */
	protected Long id;
	protected PushChannel pushChannel;
	/**
	 * Null until set; the class does not default it to any DestinationType.
	 */
	protected DestinationType type;

	/**
	 * Gets the value of the address property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Gets the value of the carrier property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCarrier() {
		return carrier;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getId() {
		return id;
	}

	/**
	 * Gets the value of the pushChannel property.
	 * 
	 * @return possible object is {@link PushChannel }
	 * 
	 */
	public PushChannel getPushChannel() {
		return pushChannel;
	}

	/**
	 * Gets the value of the type property.
	 * 
	 * @return possible object is {@link DestinationType }
	 * 
	 */
	public DestinationType getType() {
		return type;
	}

	/**
	 * Sets the value of the address property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAddress(String value) {
		// Stored without format checks, whatever the destination type.
		this.address = value;
	}

	/**
	 * Sets the value of the carrier property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCarrier(String value) {
		this.carrier = value;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setId(Long value) {
		this.id = value;
	}

	/**
	 * Sets the value of the pushChannel property.
	 * 
	 * @param value
	 *            allowed object is {@link PushChannel }
	 * 
	 */
	public void setPushChannel(PushChannel value) {
		this.pushChannel = value;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value
	 *            allowed object is {@link DestinationType }
	 * 
	 */
	public void setType(DestinationType value) {
		this.type = value;
	}

}
