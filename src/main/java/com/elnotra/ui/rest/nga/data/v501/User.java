/*
 * Mutable record of one user account: name, contact and login strings, a level, role, status and
 * type, plus references to preferences, profile, provider, history entries and sites. Each
 * property has an independent getter and setter that store and return values as given, with no
 * validation or copying.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class User
    extends Endpoint
{

    /**
     * Phone and email fields are free-form strings; no format is checked.
     */
    protected String cellPhone;
    protected String displayName;
    protected String emailAddress;
    protected String externalReference;
    protected String firstName;
    /**
     * Named history but typed Entries, unlike Site whose history field is a History.
     */
    protected Entries history;
    protected String homePhone;
    protected String id;
    protected String lastName;
    /**
     * Boxed Integer so null means no level; unboxing an unset level into int throws
     * NullPointerException.
     */
    protected Integer level;
    protected String login;
    /**
     * Stored and returned exactly as set, with no transformation in this class.
     */
    protected String password;
    protected String passwordHint;
    protected Preferences preferences;
    /**
     * Boxed flag, null until set; isPrimary returns the Boolean, so test it with
     * Boolean.TRUE.equals to treat null as false.
     */
    protected Boolean primary;
    protected Profile profile;
    protected Provider provider;
    protected String role;
    /**
     * A whole Sites page, so the user reaches further sites through its next and prev links.
     */
    protected Sites sites;
    /**
     * Null until set; no check ties status or type to role or level.
     */
    protected UserStatus status;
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

    /**
     * Returns the stored page itself; changes to its list are seen by every holder of this user.
     */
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

    /**
     * A null result means unset, not false.
     */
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

    /**
     * Accepts null to clear the level; no range is enforced.
     */
    public void setLevel(Integer value) {
        this.level = value;
    }

    public void setLogin(String value) {
        this.login = value;
    }

    /**
     * Replaces the stored value with exactly the given string, null included.
     */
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
