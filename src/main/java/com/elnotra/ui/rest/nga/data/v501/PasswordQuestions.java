/*
 * Bundles a list of PasswordQuestion items with a login, password, token and two counts.
 * getPasswordQuestion creates the list empty on its first call, and callers change it in place.
 * Every other field has a plain setter that performs no checks.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

public class PasswordQuestions {

    /**
     * count is a primitive that defaults to 0, while requiredCount is a boxed Integer that stays
     * null until set; neither is tied to the list size.
     */
    protected int count;
    protected String login;
    protected String password;
    protected java.util.List<PasswordQuestion> passwordQuestion;
    protected Integer requiredCount;
    protected String token;

    public int getCount() {
        return count;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public java.util.List<PasswordQuestion> getPasswordQuestion() {
        if (passwordQuestion == null) {
            passwordQuestion = new ArrayList<PasswordQuestion>();
        }
        return this.passwordQuestion;
    }

    public Integer getRequiredCount() {
        return requiredCount;
    }

    public String getToken() {
        return token;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public void setLogin(String value) {
        this.login = value;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public void setRequiredCount(Integer value) {
        this.requiredCount = value;
    }

    public void setToken(String value) {
        this.token = value;
    }

}
