/*
 * Builds the body of an SDP origin line ("o="): username, session id, session version, network
 * type, address type and address, separated by single spaces. Raw text from the string constructor
 * is returned unchanged. Otherwise the first encodeBody call builds the text from the fields and
 * keeps it in m_origin, so the setters must be called before that first encode.
 */
package com.normetro.mimemessage.sdp.fields;

public class OriginField extends SDPField {
    public static final String NAME = "o";

    private long m_sessionId;
    private long m_sessionVersion;

    private String m_username;
    private String m_addr;
    /**
     * These defaults apply when no address type or network type is set, and they give "IN IP4" in
     * the encoded text.
     */
    private String m_addrtype = "IP4";
    private String m_nettype = "IN";

    private String m_origin;

    public OriginField() {
        super(NAME);
    }

    public OriginField(String origin) {
        super(NAME);

        m_origin = origin;
    }

    @Override
    protected String encodeBody() {
        if (m_origin != null) {
            return m_origin;
        }

        StringBuilder sb = new StringBuilder();
        // Without a username the line starts with "-" as a placeholder; with one, only the
        // separating space follows it. Username unset, id 123, version 1 and address "host" encode
        // as "- 123 1 IN IP4 host"; with username "user" the result is "user 123 1 IN IP4 host".
        String spLiteral = "- ";

        if (m_username != null) {
            sb.append(m_username);
            spLiteral = " ";
        }

        // An address that was never set is appended by StringBuilder as the text "null".
        m_origin = sb.append(spLiteral).append(Long.toString(m_sessionId)).append(" ").append(Long.toString(m_sessionVersion)).append(" ").append(m_nettype)
                .append(" ").append(m_addrtype).append(" ").append(m_addr).toString();

        return m_origin;
    }

    public String getAddress() {
        return m_addr;
    }

    public String getAddressType() {
        return m_addrtype;
    }

    public String getNetType() {
        return m_nettype;
    }

    public long getSessionId() {
        return m_sessionId;
    }

    public long getSessionVersion() {
        return m_sessionVersion;
    }

    public String getUsername() {
        return m_username;
    }

    public void setAddress(String addr) {
        if (addr == null) {
            throw new IllegalArgumentException("OriginField::setAddress: null addr");
        }

        m_addr = addr;
    }

    public void setAddressType(String addrtype) {
        if (addrtype == null) {
            throw new IllegalArgumentException("OriginField::setAddressType: null addrtype");
        }

        m_addrtype = addrtype;
    }

    public void setNetType(String nettype) {
        if (nettype == null) {
            throw new IllegalArgumentException("OriginField::setNetType: null nettype");
        }

        m_nettype = nettype;
    }

    /**
     * Ids are longs and must be zero or more; the value is 0 until it is set.
     */
    public void setSessionId(long sessionId) {
        if (sessionId < 0) {
            throw new IllegalArgumentException("OriginField::setSessionId: negative session id: " + String.valueOf(sessionId));
        }

        m_sessionId = sessionId;
    }

    public void setSessionVersion(long sessionVersion) {
        if (sessionVersion < 0) {
            throw new IllegalArgumentException("OriginField::setSessionVersion: negative session id: " + String.valueOf(sessionVersion));
        }

        m_sessionVersion = sessionVersion;
    }

    public void setUsername(String username) throws IllegalArgumentException {
        if (username == null) {
            throw new IllegalArgumentException("OriginField::setUsername: null username");
        }

        m_username = username;
    }
}
