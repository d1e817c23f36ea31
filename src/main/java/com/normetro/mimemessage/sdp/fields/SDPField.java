/*
 * Base for SDP fields: each subclass supplies its name and body, and encode joins them as
 * "name=body" ending in CRLF. parseField hands a raw line to the parser that FieldParserFactory
 * chooses.
 */
package com.normetro.mimemessage.sdp.fields;

import com.normetro.mimemessage.sdp.fieldsparser.FieldParser;
import com.normetro.mimemessage.sdp.fieldsparser.FieldParserFactory;

import java.text.ParseException;

public abstract class SDPField {

    protected String m_name;

    public SDPField(String name) {
        m_name = name;
    }

    protected abstract String encodeBody();

    public String getName() {
        return m_name;
    }

    public String encode() {
        // For example, a VersionField with version 0 encodes as "v=0\r\n".
        return m_name + "=" + encodeBody() + "\r\n";
    }

    public static SDPField parseField(String field) throws ParseException {
        FieldParser parser = FieldParserFactory.createParser(field);
        if (parser == null) {
            throw new ParseException("SDPField::parseField: Cannot create parser", 0);
        }

        return parser.parse();
    }

}
