/*
 * Picks a parser class for a header line by its name and builds it through reflection. A static
 * table maps lower-cased names to parser classes, each built through a public constructor taking
 * the whole header String. Names absent from the table get the base EntityHeaderParser, which
 * keeps the value as raw text.
 */
package com.normetro.mimemessage.entityheadersparser;

import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;

public class EntityParserFactory {

private static Class<?>[] m_constructorArgs = new Class[1];

/**
 * Keys are lower-cased with Locale.ROOT, as is the lookup key, so "CONTENT-ID" and "Content-ID"
 * find the same parser whatever the default locale.
 */
private static HashMap<String, Class<?>> m_parserTable = new HashMap<String, Class<?>> ();

static {
        m_constructorArgs[0] = String.class;
// Header name (lower case) to parser class
        m_parserTable.put("Content-Type".toLowerCase(Locale.ROOT), ContentTypeEntityHeaderParser.class);
        m_parserTable.put("Content-Description".toLowerCase(Locale.ROOT), ContentDescriptionEntityHeaderParser.class);
        m_parserTable.put("Content-ID".toLowerCase(Locale.ROOT), ContentIDEntityHeaderParser.class);
        m_parserTable.put("Content-Transfer-Encoding".toLowerCase(Locale.ROOT), ContentTransferEncodingEntityHeaderParser.class);
        m_parserTable.put("Content-Disposition".toLowerCase(Locale.ROOT), ContentDispositionEntityHeaderParser.class);
        m_parserTable.put("Content-Language".toLowerCase(Locale.ROOT), ContentLanguageEntityHeaderParser.class);
        m_parserTable.put("Content-Length".toLowerCase(Locale.ROOT), ContentLengthEntityHeaderParser.class);
}

public EntityParserFactory() { }

public static EntityHeaderParser createParser(String msg) throws ParseException {
        Class<?> parserClass;
        String headerName = Lexer.getHeaderName(msg);
        String headerValue = Lexer.getHeaderValue(msg);
        // Throws ParseException when Lexer yields null for either the name or the value.
        if (null == headerName || null == headerValue) {
                throw new ParseException("EntityParserFactory::createParser: The header name or value is null", 0);
        }
        parserClass = m_parserTable.get(headerName.toLowerCase(Locale.ROOT));
        if (parserClass != null) {

                try {
                        Constructor<?> cons =
                                parserClass.getConstructor(m_constructorArgs);
                        Object[] args = new Object[1];
                        args[0] = msg;
                        EntityHeaderParser ret = (EntityHeaderParser) cons.newInstance(args);
                        return ret;

                } catch (Exception ex) {
                        // Any reflection failure, such as a mapped class lacking a public String
                        // constructor, becomes an Error rather than a ParseException.
                        throw new Error("EntityParserFactory::createParser: " + ex);
                }
        }
        EntityHeaderParser ret = new EntityHeaderParser(msg);
        return ret;
}
}
