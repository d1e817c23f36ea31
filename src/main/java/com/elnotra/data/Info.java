/*
 * Holds seven descriptive strings: version, hardware revision, boot loader, SKU, partner
 * configuration, partner communication mode and account status. Each is set and returned
 * unchanged, so no format is checked, and any field is null until set.
 */
package com.elnotra.data;

/**
 * Info object
 * Contains version, hardware revision, partner config, account status, etc.
 * 
 */
public class Info {

	/**
	 * Kept as text, so this class does not parse versions or compare them numerically.
	 */
	protected String version;
	protected String hwRev;
	protected String partnerConfig;
	protected String partnerCommMode;	
	protected String accountStatus;	
	protected String bootLoader;	
	protected String sku;	
	

	public String getAccountStatus() {
		return accountStatus;
	}

	public String getBootLoader() {
		return bootLoader;
	}

	public String getHwRev() {
		return hwRev;
	}

	public String getPartnerCommMode() {
		return partnerCommMode;
	}

	public String getPartnerConfig() {
		return partnerConfig;
	}

	public String getSku() {
		return sku;
	}

	public String getVersion() {
		return version;
	}

	public void setAccountStatus(String value) {
		this.accountStatus = value;
	}

	public void setBootLoader(String value) {
		this.bootLoader = value;
	}

	public void setHwRev(String value) {
		this.hwRev = value;
	}

	public void setPartnerCommMode(String value) {
		this.partnerCommMode = value;
	}

	public void setPartnerConfig(String value) {
		this.partnerConfig = value;
	}

	public void setSku(String value) {
		this.sku = value;
	}

	public void setVersion(String value) {
		this.version = value;
	}
}
