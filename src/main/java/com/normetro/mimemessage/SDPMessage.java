/*
 * Parses SDP text line by line into session-level fields and a list of media descriptions. Every
 * "m=" line opens a new MediaDescription, and the fields that follow belong to it until the next
 * "m=". encode writes the session fields and then each media description in order. Blank lines and
 * lines SDPField cannot parse are dropped, so they do not survive encoding.
 */
package com.normetro.mimemessage;

import com.normetro.mimemessage.sdp.fields.SDPField;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * An SDP session description: session-level fields, then one {@link MediaDescription} per "m="
 * line. A line that does not parse is skipped.
 */
public class SDPMessage extends MIMEMessage {
	/**
	 * Only the fields that come before the first "m=" line.
	 */
	private final List<SDPField> m_fields = new ArrayList<SDPField>();
	private final List<MediaDescription> m_mediaDescriptions = new ArrayList<MediaDescription>();

	/**
	 * The fields of one media: its "m=" line and the lines after it.
	 */
	public static class MediaDescription {
		private final List<SDPField> m_fields = new ArrayList<SDPField>();

		public void addField(SDPField field) {
			m_fields.add(field);
		}

		public List<SDPField> getFields(String name) {
			return select(m_fields, name);
		}

		public String encode() {
			StringBuilder sb = new StringBuilder();
			for (SDPField f : m_fields)
				sb.append(f.encode());
			return sb.toString();
		}
	}

	public SDPMessage() {
		super("application", "sdp");
	}

	/**
	 * Matches names exactly and case-sensitively, and returns a new list, so changing the result
	 * does not change the message.
	 */
	private static List<SDPField> select(List<SDPField> fields, String name) {
		List<SDPField> found = new ArrayList<SDPField>();
		for (SDPField f : fields)
			if (f.getName().equals(name))
				found.add(f);
		return found;
	}

	public static SDPMessage parse(String content) throws ParseException {
		if (content == null)
			throw new ParseException("SDPMessage.parse: no content", 0);
		SDPMessage message = new SDPMessage();
		MediaDescription media = null;
		// Splitting on an optional CR accepts both CRLF and bare LF line ends.
		for (String line : content.split("\r?\n")) {
			line = line.trim();
			if (line.length() == 0)
				continue;
			SDPField field;
			try {
				// Each line is trimmed, so the CRLF is added back before the line is handed to
				// SDPField.parseField.
				field = SDPField.parseField(line + "\r\n");
			} catch (ParseException e) {
				// A bad line is skipped rather than failing the whole description.
				continue;
			}
			// The "m" field itself becomes the first field of its new MediaDescription.
			if (field.getName().equals("m")) {
				media = new MediaDescription();
				message.m_mediaDescriptions.add(media);
			}
			// Until the first "m=" line, media is null and fields go to the session level.
			if (media != null)
				media.addField(field);
			else
				message.m_fields.add(field);
		}
		return message;
	}

	public void addField(SDPField field) {
		m_fields.add(field);
	}

	public void addMediaDescription(MediaDescription media) {
		m_mediaDescriptions.add(media);
	}

	/** Session-level fields of that name. */
	public List<SDPField> getFields(String name) {
		return select(m_fields, name);
	}

	public List<MediaDescription> getMediaDescriptions() {
		return m_mediaDescriptions;
	}

	/**
	 * Replaces MIMEMessage.encode: the text is rebuilt from the fields, since m_content is never
	 * set for an SDPMessage.
	 */
	@Override
	public String encode() {
		StringBuilder sb = new StringBuilder();
		for (SDPField f : m_fields)
			sb.append(f.encode());
		for (MediaDescription m : m_mediaDescriptions)
			sb.append(m.encode());
		return sb.toString();
	}
}
