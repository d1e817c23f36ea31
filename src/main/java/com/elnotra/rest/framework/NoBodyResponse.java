package com.elnotra.rest.framework;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Response used for HEAD: the body goes to a counting stream and only the headers are sent.
 */
class NoBodyResponse extends HttpServletResponseWrapper {

	private NoBodyOutputStream noBody;
	private PrintWriter writer;
	private boolean didSetContentLength;

	NoBodyResponse(HttpServletResponse r) {
		super(r);
		noBody = new NoBodyOutputStream();
	}

	/** Suppress the output under HTTP HEAD. */
	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		return noBody;
	}

	/** Suppress the output under HTTP HEAD. */
	@Override
	public PrintWriter getWriter() throws UnsupportedEncodingException {

		if (writer == null) {
			OutputStreamWriter w;

			// The writer encodes with the response charset, so the count is in encoded bytes, not
			// characters.
			w = new OutputStreamWriter(noBody, getCharacterEncoding());
			writer = new PrintWriter (w);

		}
		return writer;
	}

	/** Set the content length (in header) to the number of suppressed bytes, unless it was set explicitly. */
	void setContentLength() {
		// A length set explicitly by the handler takes precedence over the counted one.
		if (!didSetContentLength) {
			if (writer != null) {
				writer.flush();
			}
			super.setContentLength(noBody.getContentLength());
		}
	}

	@Override
	public void setContentLength(int len) {
		super.setContentLength(len);
		didSetContentLength = true;
	}
}
