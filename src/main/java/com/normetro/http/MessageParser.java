package com.normetro.http;

import com.normetro.http.header.ContentLengthHeader;
import com.normetro.http.header.impl.RequestLine;
import com.normetro.http.header.impl.StatusLine;
import com.normetro.http.message.Message;
import com.normetro.http.message.Request;
import com.normetro.http.message.Response;
import com.normetro.http.parser.HeaderParser;
import com.normetro.http.parser.ParserFactory;
import com.normetro.http.parser.RequestLineParser;
import com.normetro.http.parser.StatusLineParser;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

/**
 * Splits a text buffer into HTTP messages. Each message is a header block ended by CRLFCRLF, plus
 * a body sized by Content-Length when one is present.
 */
public class MessageParser
{
	private static final String LOG_TAG = "MessageParser";

	// Length of a CRLF pair
	private static final int HCRLF = 2;

	private int m_bufferPointer;

	/**
	 * offsetByHeaderLength is the index just past the blank line. Content-Length counts UTF-8
	 * bytes, so the body runs over as many chars as hold that many bytes. Returns null when fewer
	 * remain than it asks for: the message is not complete yet.
	 */
	private String getMessageBody(StringBuilder incomingMessage, int offsetByHeaderLength, int contentLength) throws ParseException
	{
		if (contentLength == 0)  { return null; }

		int position = offsetByHeaderLength;
		for (int bytes = 0; bytes < contentLength; position++)
		{
			if (position >= incomingMessage.length())  { return null; }
			int codePoint = Character.codePointAt(incomingMessage, position);
			bytes += new String(Character.toChars(codePoint)).getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
			position += Character.charCount(codePoint) - 1;
		}
		contentLength = position - offsetByHeaderLength;

		StringBuilder body = new StringBuilder(incomingMessage.substring(offsetByHeaderLength, offsetByHeaderLength + contentLength));

		return body.toString();
	}

	private Message parseHeaders(LinkedList<String> lines) throws ParseException
	{
		Message message;
		int m;

		// Check if response or request
		String currLine = lines.get(0);

		// Only lines starting with HTTP/1.0 or HTTP/1.1 are treated as responses. Anything else is
		// parsed as a request line.
		if ( currLine.startsWith("HTTP/1.0") || currLine.startsWith("HTTP/1.1") )
		{
			message = new Response();

			StatusLineParser retLine = new StatusLineParser(currLine);
			StatusLine   statusLine = retLine.parse();
			((Response) message).setStatusLine(statusLine);
		}
		else
		{
			message = new Request();
			RequestLine requestLine;
			RequestLineParser retLine = new RequestLineParser(currLine);

			requestLine = retLine.parse();

			((Request) message).setRequestLine(requestLine);
		}

		// is there any more header fields?
		for (m = 1; m < lines.size(); m++)
		{
			currLine = lines.get(m);
			if ((currLine == null) || (currLine.trim().equals(""))) { continue; }

			HeaderParser parser;
			try
			{
				// A header the factory rejects is skipped, so the rest of the message still
				// parses.
				parser = ParserFactory.createParser(currLine);
			}
			catch (ParseException e)
			{
				new StringBuilder("MessageParser.parseHeaders: ").append(e.getMessage());
				continue;
			}

			message.addHeader( parser.parse() );
		}

		return message;
	}

	private LinkedList<String> prepareMessage(String msg) throws ParseException
	{
		int nStart = 0, nEnd;
		String currLine;
		LinkedList<String> lines = new LinkedList<String>();

		StringBuilder msgBuff = new StringBuilder(msg);
		while ( (msgBuff.charAt(0) == '\r') || (msgBuff.charAt(0) == '\n') || (msgBuff.charAt(0) == ' ' ) || (msgBuff.charAt(0) == '\t') )
		{
			msgBuff.deleteCharAt(0);
		}
		// Every stored line keeps its CRLF. The block always ends in CRLF, so each line finds one.
		while (nStart < msgBuff.length())
		{
			// Find the end of the line
			if ((nEnd = msgBuff.indexOf("\r\n", nStart)) == -1)
			{
				nEnd = msgBuff.length();
			}

			// Extract the line
			currLine = msgBuff.substring(nStart, nEnd + 2);
			if ((currLine.length() == 0) || (currLine.equals("\r\n")))
			{
				break;
			}
			// If a line starts by a space, then this line must be appended to the previous line
			else if (currLine.charAt(0) == ' ' || currLine.charAt(0) == '\t')
			{
				while (currLine.charAt(0) == ' ' || currLine.charAt(0) == '\t')
				{
					currLine = currLine.substring(1, currLine.length());
				}
				if (lines.size() != 0)
				{
					String lastLine = lines.remove(lines.size() - 1);
					lastLine = lastLine.substring(0, lastLine.length() - 2);
					lastLine = lastLine + " " + currLine;
					// Replace the last line with the last one concatenated with the current
					currLine = lastLine;
				}
			}
			// Add the current line
			lines.add(currLine);
			// Get ready to extract the next line
			nStart = nEnd + 2;
		}
		return lines;
	}

	/**
	 * Chars of the last parseStream input taken up by complete messages, including skipped
	 * whitespace. Unparsed trailing data starts at this offset.
	 */
	public int getCharsConsumed()
	{
		return m_bufferPointer;
	}

	public Message parse(String msg) throws ParseException
	{
		List<Message> messages;

		messages = parseStream(msg, false);

		// Null means the input held no complete header block.
		if (messages == null) { return null; }

		return messages.get(0);
	}

	public List<Message> parseStream(String msg,boolean  headersOnly) throws ParseException
	{
		m_bufferPointer = 0;

		StringBuilder incomingMessage = new StringBuilder(msg);

		List<Message> messages = new LinkedList<Message>();

		int count = 0;
		while (incomingMessage.length() != 0)
		{
			// Skip leading whitespace before the next message
			while ( (incomingMessage.length() != 0) && ((incomingMessage.charAt(0) == '\r') || (incomingMessage.charAt(0) == '\n') || (incomingMessage.charAt(0) == ' ') || (incomingMessage.charAt(0) == '\t')) )
			{
				++count;
				incomingMessage.deleteCharAt(0);
			}

			if (incomingMessage.length() == 0) { break; }

			int indexOfHeaderDelin = incomingMessage.indexOf("\r\n\r\n");

			// We do not have a complete header set
			if (indexOfHeaderDelin == -1) { break; }

			// The +2 keeps the CRLF of the last header and drops the blank line.
			String hdrBlock = incomingMessage.substring(0, indexOfHeaderDelin + 2);

			LinkedList<String> lines = prepareMessage(hdrBlock);
			Message message = parseHeaders(lines);

			if (headersOnly == false)
			{
				String body;
				ContentLengthHeader contentLength = message.getContentLength();
				// A missing or zero Content-Length means the message ends at the blank line.
				if ( (contentLength != null) && (contentLength.getContentLength() != 0) )
				{
					body = getMessageBody(incomingMessage, indexOfHeaderDelin + HCRLF + HCRLF, message.getContentLength().getContentLength());
					// An incomplete body is left, with its headers, for the next call.
					if (body == null) { break; }
					message.setMessageContent(body);
					// The body length is added to the delimiter index so the offsets below skip
					// the body too. Delimiter at 40 with a 10-char body puts the next message at
					// 40 + 4 + 10 = 54.
					indexOfHeaderDelin += body.length();
				}
			}

			// count adds the whitespace removed before this message, because the index is relative
			// to the trimmed buffer.
			m_bufferPointer += indexOfHeaderDelin + HCRLF + HCRLF + count;

			messages.add(message);

			//  The extra cruft at the end is the delineator and the body.
			incomingMessage = new StringBuilder(incomingMessage.subSequence(indexOfHeaderDelin + HCRLF + HCRLF, incomingMessage.length() ));
			count = 0;
		} // while (msg.length() != 0)

		// Callers test for null, not for an empty list.
		if (messages.size() == 0)  { messages = null; }

		return messages;
	}
}
