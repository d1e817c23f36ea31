/*
 * Parses SDP attribute lines ("a=name" or "a=name:value") into an AttributeField. After the field
 * name and the attribute name are matched, a value after ':' is parsed by the method registered
 * for that attribute name in a static table. That method is found by reflection and invoked on
 * this parser. Names not in the table keep the rest of the line as an extension value. The
 * handlers build their results as inner-class instances of m_attrField, so parse must create that
 * field before it calls any of them.
 */
package com.normetro.mimemessage.sdp.fieldsparser;

import com.normetro.mimemessage.sdp.fields.AttributeField;
import com.normetro.mimemessage.sdp.fields.SDPField;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.HashMap;

public class AttributeFieldParser extends FieldParser {
    /**
     * Maps attribute names to handler methods, and the lookup is exact and case-sensitive.
     * getMethod only finds public methods with no parameters, so each handler must stay that way
     * or class loading fails with an Error.
     */
    private static HashMap<String, Method> m_attrTable = new HashMap<String, Method>();
    private AttributeField m_attrField;

    static {
        try {
            m_attrTable.put("rtpmap", AttributeFieldParser.class
                    .getMethod("parseRTPMap"));
            m_attrTable.put("ptime", AttributeFieldParser.class
                    .getMethod("parsePTime"));
            m_attrTable.put("recvonly", AttributeFieldParser.class
                    .getMethod("parseRecvOnly"));
            m_attrTable.put("sendonly", AttributeFieldParser.class
                    .getMethod("parseSendOnly"));
            m_attrTable.put("sendrecv", AttributeFieldParser.class
                    .getMethod("parseSendRecv"));
            m_attrTable.put("recvssrc", AttributeFieldParser.class
                    .getMethod("parseRecvSSRC"));
            m_attrTable.put("type", AttributeFieldParser.class
                    .getMethod("parseType"));
            m_attrTable.put("fmtp", AttributeFieldParser.class
                    .getMethod("parseFMTP"));
        } catch (NoSuchMethodException e) {
            throw new Error("AttributeFieldParser (static)" + e);
        }
    }

    public AttributeFieldParser(Lexer lex) {
        super(lex);
    }

    public AttributeFieldParser(String field) {
        super(field);
    }

    @Override
    public SDPField parse() throws ParseException {
        fieldName(2054);
        Token attrField = m_lexer.match(4095);

        m_attrField = new AttributeField();
        m_attrField.setAttributeField(attrField.getTokenValue());

        // Without a ':' the attribute is a flag such as "a=recvonly", and no parsed value is set.
        if (m_lexer.lookAhead(0) == ':') {
            // Consume the :
            m_lexer.match(':');

            // Consume spaces
            m_lexer.SPorHT();

            // Known attributes are parsed by the method registered for their name
            Method meth = m_attrTable
                    .get(attrField.getTokenValue());
            AttributeField.AttrValue attrValue;

            if (meth != null) {
                try {
                    attrValue = (AttributeField.AttrValue) meth.invoke(this,
                            (Object[]) null);
                } catch (IllegalAccessException e) {
                    throw new Error("AttributeFieldParser::parse: " + e);
                } catch (InvocationTargetException e) {
                    // Any exception thrown inside a handler arrives wrapped here and is reported
                    // as a ParseException at offset 0.
                    throw new ParseException(
                            "AttributeFieldParser::parse: Attribute: "
                                    + m_attrField + ":"
                                    + attrField.getTokenValue(), 0);
                }
            } else {
                attrValue = parseExtension();
            }

            m_attrField.setParsedAttributeValue(attrValue);
        }

        m_lexer.trailingWS();

        return m_attrField;
    }

    public AttributeField.AttrValue parseExtension() throws ParseException {
        // The value is read up to the carriage return and kept unparsed.
        String attrValue = m_lexer.getNextToken('\r');
        return m_attrField.new AttrValueExtension(attrValue);
    }

    public AttributeField.AttrValue parseFMTP() throws ParseException {
        try {
            // For "96 profile-level-id=1" the payload is 96 and the remaining text becomes the
            // format parameters.
            int payload = Integer.parseInt(m_lexer.number());
            m_lexer.SPorHT();
            String fmtp = m_lexer.getString('\r');
            return m_attrField.new AttrValueFMTP(payload,
                    fmtp);
        } catch (NumberFormatException e) {
            throw new ParseException("AttributeFieldParser::parseFMTP: " + e, 0);
        }
    }

    public AttributeField.AttrValue parsePTime() throws ParseException {
        try {
            // A value that is not a number is reported as a ParseException instead of a
            // NumberFormatException.
            String time = m_lexer.number();

            return m_attrField.new AttrValuePTime(Integer.parseInt(time));
        } catch (NumberFormatException e) {
            throw new ParseException("AttributeFieldParser::parsePTime: " + e,
                    0);
        }
    }

    public AttributeField.AttrValue parseRTPMap() throws ParseException {
        try {
            int payload = Integer.parseInt(m_lexer.number());
            m_lexer.SPorHT();
            String encodingId = m_lexer.getNextToken('/');
            // Consume slash
            m_lexer.match('/');
            // For "97 opus/48000/2" this gives payload 97, encoding "opus" and rate 48000, and the
            // parameters become "2". For "0 PCMU/8000" the empty remainder turns into null.
            int rate = Integer.parseInt(m_lexer.number());
            // The '/' before encoding parameters ("PCMU/8000/1") is not part of them.
            if (m_lexer.lookAhead(0) == '/')
                m_lexer.consume(1);
            String encodingParams = m_lexer.getString('\r').trim();

            if (encodingParams.length() == 0) {
                encodingParams = null;
            }

            return m_attrField.new AttrValueRTPMap(payload,
                    encodingId, rate, encodingParams);
        } catch (NumberFormatException e) {
            throw new ParseException("AttributeFieldParser::parseRTPMap: " + e,
                    0);
        }
    }

    /**
     * Direction attributes carry no value, so these handlers read nothing more from the lexer.
     */
    public AttributeField.AttrValue parseRecvOnly() throws ParseException {
        return m_attrField.new AttrValueRecvOnly();
    }

    public AttributeField.AttrValue parseRecvSSRC() throws ParseException {
        String ssrc = m_lexer.getString('\r');

        try {
            // The SSRC is read as hexadecimal into a long and then cast to int, so values above
            // 0x7fffffff wrap: "ffffffff" gives 4294967295 and then -1.
            return m_attrField.new AttrValueRecvSSRC((int) Long.parseLong(ssrc,
                    16));
        } catch (NumberFormatException e) {
            throw new ParseException(
                    "AttributeFieldParser::parseRecvSSRC: " + e, 0);
        }
    }

    public AttributeField.AttrValue parseSendOnly() throws ParseException {
        return m_attrField.new AttrValueSendOnly();
    }

    public AttributeField.AttrValue parseSendRecv() throws ParseException {
        return m_attrField.new AttrValueSendRecv();
    }

    public AttributeField.AttrValue parseType() throws ParseException {
        // The type value is a single token, such as "broadcast" in "a=type:broadcast".
        Token attrType = m_lexer.match(4095);

        return m_attrField.new AttrValueType(attrType.getTokenValue());
    }
}
