package com.normetro.http.message;

import com.normetro.http.header.impl.StatusLine;

/**
 * Message factory loaded by name from HttpFactory.
 */
public class MessageFactory {
	public MessageFactory() {
	}

	/** Standard reason phrase of a status code, or null for an unknown one. */
	public static String reasonPhrase(int code) {
		switch (code) {
		case 100: return "Continue";
		case 200: return "OK";
		case 201: return "Created";
		case 204: return "No Content";
		case 301: return "Moved Permanently";
		case 302: return "Found";
		case 304: return "Not Modified";
		case 400: return "Bad Request";
		case 401: return "Unauthorized";
		case 403: return "Forbidden";
		case 404: return "Not Found";
		case 405: return "Method Not Allowed";
		case 406: return "Not Acceptable";
		case 408: return "Request Timeout";
		case 451: return "Parameter Not Understood";
		case 454: return "Session Not Found";
		case 455: return "Method Not Valid in This State";
		case 459: return "Aggregate Operation Not Allowed";
		case 461: return "Unsupported Transport";
		case 500: return "Internal Server Error";
		case 501: return "Not Implemented";
		case 503: return "Service Unavailable";
		case 505: return "Version Not Supported";
		default: return null;
		}
	}

	/** A response to req with its version and the standard reason phrase. */
	public Response createResponse(int code, Request req) {
		Response response = new Response();
		StatusLine line = new StatusLine();
		line.setStatusCode(code);
		line.setReasonPhrase(reasonPhrase(code));
		if (req != null && req.getHTTPVersion() != null)
			line.setHTTPVersion(req.getHTTPVersion());
		response.setStatusLine(line);
		return response;
	}
}
