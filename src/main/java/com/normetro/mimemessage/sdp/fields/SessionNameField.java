/*
 * Holds the text of an SDP session name line ("s="); the body is the stored name, unchanged.
 */
package com.normetro.mimemessage.sdp.fields;

public class SessionNameField extends SDPField {
    public static final String NAME = "s";

    private String m_sessionName;

    public SessionNameField() {
        super(NAME);
    }

    public SessionNameField(String name) {
        super(NAME);

        this.m_sessionName = name;
    }

    @Override
    protected String encodeBody() {
        // Nothing is cached here, and a name that was never set produces "s=null" through the
        // string concatenation in encode.
        return m_sessionName;
    }

    public String getSessionName() {
        return m_sessionName;
    }

    public void setSessionName(String name) throws IllegalArgumentException {
        if (name == null) {
            throw new IllegalArgumentException(
                    "SessionNameField::setSessionName: null name");
        }

        this.m_sessionName = name;
    }
}
