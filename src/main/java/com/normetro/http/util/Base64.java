package com.normetro.http.util;

/**
 * Base64 (RFC 2045 alphabet). Encoding never breaks lines; decoding skips characters outside the
 * alphabet, such as line breaks, and reads padded chunks one after another, as an RTSP tunnel
 * sends them.
 */
public class Base64 {
	/** Option flag: do not break lines (the only layout this class writes). */
	public static final int DONT_BREAK_LINES = 8;

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();
	private static final int[] DECODE = new int[128];
	static {
		java.util.Arrays.fill(DECODE, -1);
		for (int i = 0; i < ALPHABET.length; i++)
			DECODE[ALPHABET[i]] = i;
	}

	public static String encodeBytes(byte[] source) {
		return encodeBytes(source, DONT_BREAK_LINES);
	}

	public static String encodeBytes(byte[] source, int options) {
		StringBuilder sb = new StringBuilder((source.length + 2) / 3 * 4);
		for (int i = 0; i < source.length; i += 3) {
			int n = (source[i] & 0xff) << 16;
			if (i + 1 < source.length)
				n |= (source[i + 1] & 0xff) << 8;
			if (i + 2 < source.length)
				n |= source[i + 2] & 0xff;
			sb.append(ALPHABET[(n >> 18) & 63]).append(ALPHABET[(n >> 12) & 63]);
			sb.append(i + 1 < source.length ? ALPHABET[(n >> 6) & 63] : '=');
			sb.append(i + 2 < source.length ? ALPHABET[n & 63] : '=');
		}
		return sb.toString();
	}

	public static byte[] decode(String s) {
		byte[] out = new byte[s.length() * 3 / 4 + 3];
		int len = 0, bits = 0, n = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '=') {
				// end of one padded chunk; the next chunk starts afresh
				bits = 0;
				n = 0;
				continue;
			}
			int v = c < 128 ? DECODE[c] : -1;
			if (v < 0)
				continue;
			n = (n << 6) | v;
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				out[len++] = (byte) (n >> bits);
			}
		}
		return java.util.Arrays.copyOf(out, len);
	}
}
