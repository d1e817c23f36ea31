/*
 * Parses a connection field into network type, address type and address. At least three
 * whitespace-separated parts are required.
 */
package com.normetro.mimemessage.sdp.fieldsparser;

import com.normetro.mimemessage.sdp.fields.ConnectionField;
import com.normetro.mimemessage.sdp.fields.SDPField;

import java.text.ParseException;

/**
 * Parses a "c=" line "nettype addrtype address".
 */
public class ConnectionFieldParser extends FieldParser {
    public ConnectionFieldParser(Lexer lex) {
        super(lex);
    }

    public ConnectionFieldParser(String field) {
        super(field);
    }

    @Override
    public SDPField parse() throws ParseException {
        fieldName(2053);
        String body = m_lexer.getLine().trim();
        // Runs of spaces or tabs count as one separator, so "IN  IP4  host" still gives three
        // parts.
        String[] parts = body.split("[ \\t]+");
        // Parts after the third are not stored separately; the whole body still goes to the
        // ConnectionField constructor.
        if (parts.length < 3)
            throw new ParseException("ConnectionFieldParser::parse: bad connection: " + body, 0);
        ConnectionField field = new ConnectionField(body);
        field.setNetType(parts[0]);
        field.setAddressType(parts[1]);
        // The address is stored as written, including any suffix joined to it by "/".
        field.setAddress(parts[2]);
        return field;
    }
}
