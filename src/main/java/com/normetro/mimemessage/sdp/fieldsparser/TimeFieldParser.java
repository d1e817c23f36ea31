package com.normetro.mimemessage.sdp.fieldsparser;

import com.normetro.mimemessage.sdp.fields.TimeField;
import com.normetro.mimemessage.sdp.fields.SDPField;

import java.text.ParseException;

/**
 * Parses a "t=" line "start stop". The text is kept as written; start and stop are set when they fit an int.
 */
public class TimeFieldParser extends FieldParser {
    public TimeFieldParser(Lexer lex) {
        super(lex);
    }

    public TimeFieldParser(String field) {
        super(field);
    }

    @Override
    public SDPField parse() throws ParseException {
        fieldName(2057);
        String body = m_lexer.getLine().trim();
        TimeField field = new TimeField(body);
        String[] times = body.split("[ \\t]+");
        try {
            field.setStartTime(Integer.parseInt(times[0]));
            if (times.length > 1)
                field.setStopTime(Integer.parseInt(times[1]));
        } catch (IllegalArgumentException e) {
            // NTP times past the int range stay in the text only
        }
        return field;
    }
}
