/*
 * Discards everything written and only counts the bytes; negative lengths are ignored.
 */
package com.elnotra.rest.framework;

import java.io.IOException;

import javax.servlet.ServletOutputStream;

class NoBodyOutputStream extends ServletOutputStream {

	private int contentLength = 0;

	int getContentLength() {
		return contentLength;
	}

	@Override
	public void write(int b) {
		contentLength++;
	}

	@Override
	public void write(byte buf[], int offset, int len) throws IOException {
		if (len >= 0) {
			contentLength += len;
		}
	}

}
