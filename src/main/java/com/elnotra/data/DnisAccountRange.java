package com.elnotra.data;

/**
 * One DNIS range tied to an account range and a provider. The bounds are plain fields.
 */
public class DnisAccountRange extends Endpoint {

	/**
	 * The primitive bounds default to 0. Nothing checks start <= end or keeps the two ranges the
	 * same length.
	 */
	protected long accountEnd;
	protected long accountStart;
	protected long dnisEnd;
	protected long dnisStart;
	/**
	 * Boxed, so null means not assigned yet, while the bounds can never be null.
	 */
	protected Long id;
	protected Provider provider;

	/**
	 * Default no-arg constructor
	 * 
	 */
	public DnisAccountRange() {
		super();
	}

	/**
	 * Gets the value of the accountEnd property.
	 * 
	 */
	public long getAccountEnd() {
		return accountEnd;
	}

	/**
	 * Gets the value of the accountStart property.
	 * 
	 */
	public long getAccountStart() {
		return accountStart;
	}

	/**
	 * Gets the value of the dnisEnd property.
	 * 
	 */
	public long getDnisEnd() {
		return dnisEnd;
	}

	/**
	 * Gets the value of the dnisStart property.
	 * 
	 */
	public long getDnisStart() {
		return dnisStart;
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
	 * Gets the value of the provider property.
	 * 
	 * @return possible object is {@link Provider }
	 * 
	 */
	public Provider getProvider() {
		return provider;
	}

	/**
	 * Sets the value of the accountEnd property.
	 * 
	 */
	public void setAccountEnd(long value) {
		this.accountEnd = value;
	}

	/**
	 * Sets the value of the accountStart property.
	 * 
	 */
	public void setAccountStart(long value) {
		this.accountStart = value;
	}

	/**
	 * Sets the value of the dnisEnd property.
	 * 
	 */
	public void setDnisEnd(long value) {
		this.dnisEnd = value;
	}

	/**
	 * Sets the value of the dnisStart property.
	 * 
	 */
	public void setDnisStart(long value) {
		this.dnisStart = value;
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
	 * Sets the value of the provider property.
	 * 
	 * @param value
	 *            allowed object is {@link Provider }
	 * 
	 */
	public void setProvider(Provider value) {
		// Stores the Provider reference itself; no copy is made.
		this.provider = value;
	}

}
