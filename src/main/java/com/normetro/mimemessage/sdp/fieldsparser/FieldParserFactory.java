/*
 * Chooses a parser for one SDP line by its field name. The name is looked up in a static table of
 * parser classes, and the matching class is built by reflection with the line as its only
 * argument. Names not in the table fall back to the generic FieldParser, which yields an extension
 * field.
 */
package com.normetro.mimemessage.sdp.fieldsparser;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;

public class FieldParserFactory {
    private static Class<?>[] m_constructorArgs = new Class[1];
    private static HashMap<String, Class<?>> m_parserTable = new HashMap<String, Class<?>>();

    static {
        // Every registered parser must declare a public constructor that takes one String, because
        // getConstructor looks up exactly this signature.
        m_constructorArgs[0] = String.class;

        m_parserTable.put("v".toLowerCase(Locale.ROOT),
                VersionFieldParser.class);
        m_parserTable.put("o".toLowerCase(Locale.ROOT),
                OriginFieldParser.class);
        m_parserTable.put("s".toLowerCase(Locale.ROOT),
                SessionNameFieldParser.class);
        m_parserTable.put("a".toLowerCase(Locale.ROOT),
                AttributeFieldParser.class);
        m_parserTable.put("t".toLowerCase(Locale.ROOT), TimeFieldParser.class);
        m_parserTable.put("m".toLowerCase(Locale.ROOT),
                MediaDescriptionFieldParser.class);
        m_parserTable.put("i".toLowerCase(Locale.ROOT),
                InformationFieldParser.class);
        m_parserTable.put("c".toLowerCase(Locale.ROOT),
                ConnectionFieldParser.class);
        m_parserTable.put("b".toLowerCase(Locale.ROOT),
                BandwidthFieldParser.class);
        m_parserTable.put("k".toLowerCase(Locale.ROOT), KeyFieldParser.class);
    }

    public static FieldParser createParser(String field) throws ParseException {
        String name = Lexer.getFieldName(field);
        String value = Lexer.getFieldValue(field);
        if ((name == null) || (value == null)) {
            throw new ParseException(
                    "FieldParserFactory::createParser: The filed name or value is null", 0);
        }

        // Keys and lookups are lower-cased with Locale.ROOT, so "V=0" and "v=0" both select the
        // version parser whatever the default locale is.
        Class<?> parser = (Class<?>) m_parserTable.get(name
                .toLowerCase(Locale.ROOT));

        if (parser != null) {
            try {
                return ((FieldParser) parser.getConstructor(m_constructorArgs)
                        .newInstance(field));
            } catch (Exception e) {
                // Reflection failures, including exceptions thrown by the parser constructor, are
                // raised as an Error rather than a ParseException.
                throw new Error("FieldParserFactory::createParser: " + e);
            }
        } else {
            return new FieldParser(field);
        }
    }
}
