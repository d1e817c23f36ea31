/*
 * Each case parses text through MIMEMessage.parseMessage or through the field and entity-header
 * parsers, then compares encode with the input, so a change to spacing or field order in an
 * encoder shows up here. The media type chosen at parse time decides the class that comes back:
 * application/sdp gives an SDPMessage, and a multipart body is split at its boundary into parts of
 * their own types.
 */
package com.normetro.mimemessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.normetro.mimemessage.entityheaders.ContentTypeEntityHeader;
import com.normetro.mimemessage.entityheaders.EntityHeader;
import com.normetro.mimemessage.entityheadersparser.EntityHeaderParser;
import com.normetro.mimemessage.sdp.fields.AttributeField;
import com.normetro.mimemessage.sdp.fields.ExtensionField;
import com.normetro.mimemessage.sdp.fields.MediaDescriptionField;
import com.normetro.mimemessage.sdp.fields.SDPField;
import com.normetro.mimemessage.util.QuotedObject;

import org.junit.Test;

import java.util.List;

/**
 * SDP and MIME: a camera's session description and a multipart body with entity headers,
 * parsed and encoded back.
 */
public class SDPMessageTest {
	/**
	 * Session-level fields come first, then two media sections, each opened by an m= line and
	 * followed by its own attributes.
	 */
	private static final String SDP = "v=0\r\n"
			+ "o=- 1702 1 IN IP4 127.0.0.1\r\n"
			+ "s=Camera\r\n"
			+ "i=Front door\r\n"
			+ "c=IN IP4 0.0.0.0\r\n"
			+ "b=AS:512\r\n"
			+ "t=0 0\r\n"
			+ "m=video 0 RTP/AVP 96\r\n"
			+ "a=rtpmap:96 H264/90000\r\n"
			+ "a=fmtp:96 packetization-mode=1;sprop-parameter-sets=Z0LAHtkAoEf+yA==,aM48gA==\r\n"
			+ "a=framerate:15\r\n"
			+ "a=control:trackID=1\r\n"
			+ "m=audio 0 RTP/AVP 0\r\n"
			+ "a=rtpmap:0 PCMU/8000/1\r\n"
			+ "a=ptime:20\r\n"
			+ "a=recvonly\r\n"
			+ "a=control:trackID=2\r\n";

	@Test
	public void parsesAndEncodesCameraDescription() throws Exception {
		SDPMessage sdp = (SDPMessage) MIMEMessage.parseMessage(SDP, "application", "sdp", null);
		// The encoded text must match the input exactly, field order and CRLFs included.
		assertEquals(SDP, sdp.encode());
		// Only the session-level c line counts, because the media sections hold none.
		assertEquals(1, sdp.getFields("c").size());
		List<SDPMessage.MediaDescription> media = sdp.getMediaDescriptions();
		assertEquals(2, media.size());
		MediaDescriptionField video = (MediaDescriptionField) media.get(0).getFields("m").get(0);
		assertEquals("video", video.getMedia());
		assertEquals("96", video.getFormat(0));
		// The audio section's first attribute is its rtpmap.
		AttributeField rtpmap = (AttributeField) media.get(1).getFields("a").get(0);
		assertEquals("rtpmap", rtpmap.getAttributeField());
		AttributeField.AttrValueRTPMap map = (AttributeField.AttrValueRTPMap) rtpmap.getParsedAttributeValue();
		assertEquals("PCMU", map.getCodec());
		assertEquals(8000, map.getClockRate());
		// The part after the second slash is kept as a string.
		assertEquals("1", map.getParameters());
		assertEquals("0 PCMU/8000/1", map.encode());
		// The audio section has four a lines: rtpmap, ptime, recvonly and control.
		assertEquals(4, media.get(1).getFields("a").size());
	}

	@Test
	public void unknownAndEmptyFieldsEncode() throws Exception {
		SDPField unknown = SDPField.parseField("y=some value \r\n");
		assertTrue(unknown instanceof ExtensionField);
		// The trailing blank of the value is dropped on encode.
		assertEquals("y=some value\r\n", unknown.encode());
		// A field with no value still encodes its letter and the equals sign.
		assertEquals("z=\r\n", new ExtensionField("z").encode());
	}

	@Test
	public void multipartBodyWithEntityHeaders() throws Exception {
		String body = "--b1\r\n"
				+ "Content-Type: application/sdp\r\n"
				+ "Content-ID: <sdp@cam>\r\n"
				+ "Content-Language: en, fr\r\n"
				+ "\r\n"
				+ "v=0\r\ns=Camera\r\n"
				+ "\r\n--b1\r\n"
				+ "Content-Type: text/plain; charset=\"utf-8\"\r\n"
				+ "Content-Disposition: attachment;filename=note.txt\r\n"
				+ "Content-Transfer-Encoding: 8bit\r\n"
				+ "Content-Description: Note\r\n"
				+ "Content-Length: 5\r\n"
				+ "X-Camera: front\r\n"
				+ "\r\n"
				+ "hello"
				+ "\r\n--b1--\r\n";
		// The boundary comes in as its own argument rather than being read from the body.
		MIMEMessage message = MIMEMessage.parseMessage(body, "multipart", "mixed", "b1");
		assertEquals(2, message.getParts().size());
		assertTrue(message.getParts().get(0) instanceof SDPMessage);
		MIMEMessage note = message.getParts().get(1);
		assertEquals("plain", note.getContentSubType());
		assertEquals("hello", note.getContent());
		// Encode writes parameters with no blank after the semicolon, so that blank is the only
		// difference from the input.
		assertEquals(body.replace("; charset", ";charset"), message.encode());

		EntityHeader type = EntityHeaderParser.parseEntityHeader("content-type: multipart/mixed; boundary=\"x y\"\r\n");
		// The quoted boundary is kept as a QuotedObject, and getAsString gives it without quotes,
		// blank included.
		assertEquals("x y", ((QuotedObject) ((ContentTypeEntityHeader) type).getParameters().getValue("boundary")).getAsString());
		// The header name comes out as Content-Type, and the quotes around the boundary are kept.
		assertEquals("Content-Type: multipart/mixed;boundary=\"x y\"\r\n", type.encode());
		// Blanks after a language tag are allowed before the comma and the line end
		assertEquals("Content-Language: en, fr\r\n", EntityHeaderParser.parseEntityHeader("Content-Language: en , fr \r\n").encode());
	}
}
