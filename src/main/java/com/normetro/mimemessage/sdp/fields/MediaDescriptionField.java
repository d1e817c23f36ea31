/*
 * Builds the body of an SDP media line ("m="): media type, port with an optional port count,
 * transport protocol and a list of format tokens. Raw text given to the string constructor is
 * returned as is. Otherwise the first encodeBody call assembles the text from the fields set
 * through the setters and keeps it. All setter and addFormat calls must therefore come before the
 * first encode.
 */
package com.normetro.mimemessage.sdp.fields;

import java.util.LinkedList;
import java.util.List;

public class MediaDescriptionField extends SDPField {
    public static final String NAME = "m";

    private int m_port;
    private int m_portCount;
    private String m_protocol;
    private List<String> m_fmt;
    private String m_media;
    /**
     * Holds either the raw text from the string constructor or the text built by the first
     * encodeBody call; while it is non-null it is returned in place of the fields.
     */
    private String m_field;

    public MediaDescriptionField() {
        super(NAME);

        m_portCount = 1;
        m_protocol = "RTP/AVP";
        m_media = "audio";

        m_fmt = new LinkedList<>();
    }

    /**
     * The given text becomes the whole body, and the other fields keep their defaults, so the
     * getters do not describe it.
     */
    public MediaDescriptionField(String field) {
        super(NAME);

        m_field = field;
        m_portCount = 1;
        m_protocol = "RTP/AVP";
        m_media = "audio";

        m_fmt = new LinkedList<>();
    }

    /**
     * Stores the number as decimal text, so addFormat(8) and addFormat("8") encode the same way.
     */
    public void addFormat(int fmt) throws IllegalArgumentException {
        m_fmt.add(String.valueOf(fmt));
    }

    public void addFormat(String fmt) throws IllegalArgumentException {
        if (fmt == null) {
            throw new IllegalArgumentException("MediaDescriptionField::addFormat: null format");
        }
        m_fmt.add(fmt);
    }

    @Override
    protected String encodeBody() {
        if (m_field != null) {
            return m_field;
        }

        StringBuilder sb = new StringBuilder();

        sb.append(m_media);
        sb.append(" ");
        sb.append(Integer.toString(m_port));

        // A count of 0 or 1 adds no suffix; with port 49170 and count 2 the defaults encode as
        // "audio 49170/2 RTP/AVP".
        if (m_portCount > 1) {
            sb.append('/');
            sb.append(Integer.toString(m_portCount));
        }
        sb.append(" ");
        sb.append(m_protocol);

        for (String fmt : m_fmt) {
            sb.append(" ");
            sb.append(fmt);
        }

        m_field = sb.toString();

        return m_field;
    }

    public String getFormat(int ndx) {
        if (ndx >= m_fmt.size()) {
            throw new IllegalArgumentException("MediaDescriptionField::getFormat:" + " invalid index :" + ndx + " size: " + m_fmt.size());
        }

        return m_fmt.get(ndx);
    }

    public int getFormatCount() {
        return m_fmt.size();
    }

    /**
     * Returns the live list, so anything added through it also shows up in the encoded text if it
     * is added before the first encode.
     */
    public List<String> getFormats() {
        return m_fmt;
    }

    public String getMedia() {
        return m_media;
    }

    public int getPort() {
        return m_port;
    }

    public int getPortCount() {
        return m_portCount;
    }

    public String getProtocol() {
        return m_protocol;
    }

    public void setMedia(String media) throws IllegalArgumentException {
        if (media == null) {
            throw new IllegalArgumentException("MediaDescriptionField::setMedia: null media");
        }

        m_media = media;
    }

    public void setPort(int port) throws IllegalArgumentException {
        if (port < 0) {
            throw new IllegalArgumentException("MediaDescriptionField::setPort: negative port: " + String.valueOf(port));
        }

        m_port = port;
    }

    public void setPortCount(int portCount) throws IllegalArgumentException {
        if (portCount < 0) {
            throw new IllegalArgumentException("MediaDescriptionField::setPortCount: negative port count: " + String.valueOf(portCount));
        }

        m_portCount = portCount;
    }

    public void setProtocol(String protocol) throws IllegalArgumentException {
        if (protocol == null) {
            throw new IllegalArgumentException("MediaDescriptionField::setProtocol: null protocol");
        }

        m_protocol = protocol;
    }
}
