/*
 * Holds one language of a Content-Language header as a Locale.
 */
package com.normetro.mimemessage.entityheaders;

import java.util.Locale;

/**
 * One language of a Content-Language header.
 */
public class ContentLanguageEntityHeader extends EntityHeader {
	private Locale m_language;

	public ContentLanguageEntityHeader() {
		super("Content-Language");
	}

	public Locale getContentLanguage() {
		return m_language;
	}

	public void setContentLanguage(Locale language) {
		m_language = language;
	}

	/**
	 * Only the language code is written: a Locale of English (United States) encodes as "en". A
	 * null locale throws NullPointerException.
	 */
	@Override
	protected String encodeBody() {
		return m_language.getLanguage();
	}
}
