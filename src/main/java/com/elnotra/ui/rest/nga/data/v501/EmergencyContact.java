/*
 * Describes one emergency contact by name, phone number and phone type, secret word, index and
 * Verify-or-Notify kind, on top of the Endpoint fields. EmergencyContacts gathers several of
 * these.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class EmergencyContact
extends Endpoint
{

    protected String firstName;
    /**
     * Primitive int, so an unset index reads as 0.
     */
    protected int index;
    protected String lastName;
    protected String phoneNumber;
    protected PhoneType phoneType;
    /**
     * Held and returned as plain text, exactly as the setter received it.
     */
    protected String secretWord;
    /**
     * Restricted to the two EmergencyContactType constants, or null when never set.
     */
    protected EmergencyContactType type;

    public String getFirstName() {
        return firstName;
    }

    public int getIndex() {
        return index;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public PhoneType getPhoneType() {
        return phoneType;
    }

    public String getSecretWord() {
        return secretWord;
    }

    public EmergencyContactType getType() {
        return type;
    }

    public void setFirstName(String value) {
        this.firstName = value;
    }

    public void setIndex(int value) {
        this.index = value;
    }

    public void setLastName(String value) {
        this.lastName = value;
    }

    public void setPhoneNumber(String value) {
        this.phoneNumber = value;
    }

    public void setPhoneType(PhoneType value) {
        this.phoneType = value;
    }

    public void setSecretWord(String value) {
        this.secretWord = value;
    }

    public void setType(EmergencyContactType value) {
        this.type = value;
    }

}
