/*
 * Holds the SDP protocol version line ("v="), which encodes as the stored integer and is 0 by
 * default.
 */
package com.normetro.mimemessage.sdp.fields;

public class VersionField extends SDPField {
    public static final String NAME = "v";

    private int m_version;

    public VersionField() {
        super(NAME);

        m_version = 0;
    }

    /**
     * Any integer text is accepted here, while setVersion accepts only 0; text that is not a
     * number throws NumberFormatException.
     */
    public VersionField(final String version) throws NumberFormatException {
        super(NAME);

        m_version = Integer.parseInt(version);
    }

    @Override
    protected String encodeBody() {
        return Integer.toString(m_version);
    }

    public int getVersion() {
        return m_version;
    }

    public void setVersion(final int version) throws IllegalArgumentException {

        if (version != 0) {
            throw new IllegalArgumentException("VersionField::setVersion: invaild version: " + version);
        }

        m_version = version;
    }
}
