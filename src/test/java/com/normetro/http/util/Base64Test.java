package com.normetro.http.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/**
 * Base64 as Basic credentials and the RTSP tunnel use it: no line breaks, and a stream of padded
 * chunks decodes as one text.
 */
public class Base64Test {
	@Test
	public void basicCredentialsAndTunnelChunks() {
		assertEquals("YWRtaW46c2VjcmV0", Base64.encodeBytes("admin:secret".getBytes(StandardCharsets.US_ASCII)));
		byte[] data = new byte[200];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		String text = Base64.encodeBytes(data, 8);
		assertTrue(text.indexOf('\n') < 0);
		assertArrayEquals(data, Base64.decode(text));

		String chunks = Base64.encodeBytes("OPTIONS a\r\n".getBytes(StandardCharsets.US_ASCII), 8)
				+ Base64.encodeBytes("PLAY b\r\n".getBytes(StandardCharsets.US_ASCII), 8);
		assertEquals("OPTIONS a\r\nPLAY b\r\n", new String(Base64.decode(chunks), StandardCharsets.US_ASCII));
	}
}
