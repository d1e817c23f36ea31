package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>List of password questions
 */

public class PasswordQuestions {

	/**
	 * count is set on its own and is never derived from the passwordQuestion list, so the two are
	 * not synchronised.
	 */
	protected int count;
	protected String login;
	protected String password;
	protected List<PasswordQuestion> passwordQuestion;
	/**
	 * Boxed, so a missing required count reads null rather than 0, unlike count.
	 */
	protected Integer requiredCount;
	protected String token;
	
	/**
	 * The number of questions that are provided with this response.
	 */
	public int getCount() {
		return count;
	}
	public String getLogin() {
		return login;
	}
	public String getPassword() {
		return password;
	}
	
	/** The list of password questions */
	public List<PasswordQuestion> getPasswordQuestion() {
		// Created on first access and there is no setter, so callers add questions to the returned
		// list. It is never null.
		if (passwordQuestion == null) {
			passwordQuestion = new ArrayList<PasswordQuestion>();
		}
		return this.passwordQuestion;
	}
	
	/**
	 * The minimum number of questions that need to be answered.
	 */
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
