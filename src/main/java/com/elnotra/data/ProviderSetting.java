/*
 * Collects a provider's contact and office details: contact name, email and cell and office
 * phones, an office phone, billing and office addresses, a CMS name and a username with that CMS.
 * It also carries an untyped any list. Every value is stored as given; phone and email strings are
 * neither checked nor formatted here.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Managing provider settings
 */
public class ProviderSetting {

	/**
	 * Created on the first getAny call and reused afterwards. There is no setter, so extra content
	 * goes through the returned list.
	 */
	protected List<Object> any;

	/**
	 * Billing and office addresses are separate Address references. Passing the same object to
	 * both setters shares it, so a change made through one getter shows through the other.
	 */
	protected Address billingAddress;

	protected String cmsName;

	protected String contactCellPhone;

	protected String contactEmail;

	protected String contactName;

	/**
	 * Belongs to the named contact and is separate from officePhone, which has its own field and
	 * setter.
	 */
	protected String contactOfficePhone;

	protected Address officeAddress;

	protected String officePhone;

	protected String usernameWithCms;

    public List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }

    public Address getBillingAddress() {
        return billingAddress;
    }

    public String getCmsName() {
        return cmsName;
    }

    public String getContactCellPhone() {
        return contactCellPhone;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactOfficePhone() {
        return contactOfficePhone;
    }

    public Address getOfficeAddress() {
        return officeAddress;
    }

    public String getOfficePhone() {
        return officePhone;
    }

    public String getUsernameWithCms() {
        return usernameWithCms;
    }

    public void setBillingAddress(Address billingAddress) {
        this.billingAddress = billingAddress;
    }

    public void setCmsName(String cmsName) {
        this.cmsName = cmsName;
    }

    public void setContactCellPhone(String contactCellPhone) {
        this.contactCellPhone = contactCellPhone;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactOfficePhone(String contactOfficePhone) {
        this.contactOfficePhone = contactOfficePhone;
    }

    public void setOfficeAddress(Address officeAddress) {
        this.officeAddress = officeAddress;
    }

    public void setOfficePhone(String officePhone) {
        this.officePhone = officePhone;
    }

    public void setUsernameWithCms(String usernameWithCms) {
        this.usernameWithCms = usernameWithCms;
    }

}
