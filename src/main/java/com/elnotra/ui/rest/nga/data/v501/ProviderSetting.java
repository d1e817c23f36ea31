/*
 * Holds a provider's contact and office details: billing and office Address objects, four contact
 * strings, an office phone string and an open list of extra objects. Every field except the list
 * starts null and is set through its own unchecked setter.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

public class ProviderSetting {

    protected java.util.List<Object> any;
    /**
     * billingAddress and officeAddress are separate references; setting one does not fill the
     * other, so both may be null or may point to the same Address.
     */
    protected Address billingAddress;
    /**
     * Phone numbers and email are plain Strings with no format checks here, so any text is stored
     * as given.
     */
    protected String contactCellPhone;
    protected String contactEmail;
    protected String contactName;
    protected String contactOfficePhone;
    protected Address officeAddress;
    protected String officePhone;

    /**
     * Created empty on the first call and modified in place, since there is no setter.
     */
    public java.util.List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }

    public Address getBillingAddress() {
        return billingAddress;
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

    public void setBillingAddress(Address value) {
        this.billingAddress = value;
    }

    public void setContactCellPhone(String value) {
        this.contactCellPhone = value;
    }

    public void setContactEmail(String value) {
        this.contactEmail = value;
    }

    public void setContactName(String value) {
        this.contactName = value;
    }

    public void setContactOfficePhone(String value) {
        this.contactOfficePhone = value;
    }

    public void setOfficeAddress(Address value) {
        this.officeAddress = value;
    }

    public void setOfficePhone(String value) {
        this.officePhone = value;
    }

}
