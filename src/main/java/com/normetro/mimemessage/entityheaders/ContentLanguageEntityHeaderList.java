/*
 * Collects several language headers under one Content-Language name and writes them on one line.
 * Each element contributes its encodeBody text.
 */
package com.normetro.mimemessage.entityheaders;

import java.util.ArrayList;
import java.util.List;

/**
 * The languages of a Content-Language header, encoded comma-separated on one line.
 */
public class ContentLanguageEntityHeaderList extends EntityHeader {
	private final List<EntityHeader> m_languages = new ArrayList<EntityHeader>();

	public ContentLanguageEntityHeaderList() {
		super("Content-Language");
	}

	public void add(EntityHeader language) {
		m_languages.add(language);
	}

	public List<EntityHeader> getLanguages() {
		return m_languages;
	}

	/**
	 * Languages "en" and "fr" encode as "Content-Language: en, fr\r\n"; an empty list gives
	 * "Content-Language: \r\n".
	 */
	@Override
	protected String encodeBody() {
		StringBuilder sb = new StringBuilder();
		for (EntityHeader h : m_languages) {
			// The comma is added only once something has been written, so the first language has
			// no leading separator.
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(h.encodeBody());
		}
		return sb.toString();
	}
}
