/*
 * Describes one user as a mutable bean on top of Endpoint: name, contact and login strings, an id,
 * a role string, enums for status and type, and references to Preferences, Profile, Provider,
 * Sites and an Entries history. Every accessor reads or writes its field directly with no
 * validation, trimming or copying. Users collects these objects in a list. Every field is a
 * reference type, so any value never set stays null.
 */
package com.elnotra.data;

public class User
    extends Endpoint
{

    protected String cellPhone;
    /**
     * displayName is stored on its own and is not built from firstName and lastName.
     */
    protected String displayName;
    protected String emailAddress;
    protected String externalReference;
    protected String firstName;
    /**
     * history, preferences, profile, provider and sites are held by reference: each setter stores
     * the given object itself, so later changes to that object show through this user.
     */
    protected Entries history;
    protected String homePhone;
    protected String id;
    protected String lastName;
    /**
     * Boxed so that an unset level is null rather than zero; unboxing getLevel() to int throws
     * NullPointerException when unset.
     */
    protected Integer level;
    protected String login;
    protected String password;
    protected String passwordHint;
    protected Preferences preferences;
    /**
     * Boxed like level: isPrimary() returns null when unset, so a condition such as if
     * (user.isPrimary()) throws instead of treating it as false.
     */
    protected Boolean primary;
    protected Profile profile;
    protected Provider provider;
    /**
     * role is free text, separate from the UserType enum in type; nothing here keeps the two
     * consistent.
     */
    protected String role;
    protected Sites sites;
    protected UserStatus status;
    /**
     * Text from outside maps to this field through UserType.fromValue, which throws
     * IllegalArgumentException on anything but "User", "Installer" or "Admin".
     */
    protected UserType type;
    protected String workPhone;

    public String getCellPhone() {
        return cellPhone;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getExternalReference() {
        return externalReference;
    }

    public String getFirstName() {
        return firstName;
    }

    public Entries getHistory() {
        return history;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public String getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public Integer getLevel() {
        return level;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getPasswordHint() {
        return passwordHint;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public Profile getProfile() {
        return profile;
    }

    public Provider getProvider() {
        return provider;
    }

    public String getRole() {
        return role;
    }

    public Sites getSites() {
        return sites;
    }

    public UserStatus getStatus() {
        return status;
    }

    public UserType getType() {
        return type;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public Boolean isPrimary() {
        return primary;
    }

    public void setCellPhone(String value) {
        this.cellPhone = value;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public void setEmailAddress(String value) {
        this.emailAddress = value;
    }

    public void setExternalReference(String value) {
        this.externalReference = value;
    }

    public void setFirstName(String value) {
        this.firstName = value;
    }

    public void setHistory(Entries value) {
        this.history = value;
    }

    public void setHomePhone(String value) {
        this.homePhone = value;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setLastName(String value) {
        this.lastName = value;
    }

    public void setLevel(Integer value) {
        this.level = value;
    }

    public void setLogin(String value) {
        this.login = value;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public void setPasswordHint(String value) {
        this.passwordHint = value;
    }

    public void setPreferences(Preferences value) {
        this.preferences = value;
    }

    public void setPrimary(Boolean value) {
        this.primary = value;
    }

    public void setProfile(Profile value) {
        this.profile = value;
    }

    public void setProvider(Provider value) {
        this.provider = value;
    }

    public void setRole(String value) {
        this.role = value;
    }

    public void setSites(Sites value) {
        this.sites = value;
    }

    public void setStatus(UserStatus value) {
        this.status = value;
    }

    public void setType(UserType value) {
        this.type = value;
    }

    public void setWorkPhone(String value) {
        this.workPhone = value;
    }

}
