package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>List of name tokens
 */
public class NameTokens extends Endpoint {

	protected List<NameToken> nameToken;

	/**
	 * List of Name Tokens:
	 */
	public List<NameToken> getNameToken() {
		// Created on first access and there is no setter, so callers fill the returned list. It is
		// never null.
		if (nameToken == null) {
			nameToken = new ArrayList<NameToken>();
		}
		return this.nameToken;
	}

}
