package com.elnotra.ui.rest.nga.data.v501;

/**
 * Stream parameters. Every field is a nullable reference, so any getter can return null when the
 * value was never supplied.
 */
@SuppressWarnings("compile")
public class AudioStream {

    protected String audioStreamId;
    protected String password;
    /**
     * Integer rather than int, so this is null when no timeout was given; unboxing it into an int
     * then throws NullPointerException.
     */
    protected Integer timeoutSeconds;
    protected String upstreamURL;
    protected String username;

    /**
     * Gets the value of the audioStreamId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAudioStreamId() {
        return audioStreamId;
    }

    /**
     * Gets the value of the password property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPassword() {
        return password;
    }

    /**
     * Gets the value of the timeoutSeconds property.
     *
     * @return possible object is
     * {@link Integer }
     */
    public Integer getTimeoutSeconds() {
        return timeoutSeconds;
    }

    /**
     * Gets the value of the upstreamURL property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUpstreamURL() {
        return upstreamURL;
    }

    /**
     * Gets the value of the username property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUsername() {
        return username;
    }

    /**
     * Sets the value of the audioStreamId property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setAudioStreamId(String value) {
        this.audioStreamId = value;
    }

    /**
     * Sets the value of the password property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setPassword(String value) {
        this.password = value;
    }

    /**
     * Sets the value of the timeoutSeconds property.
     *
     * @param value allowed object is
     * {@link Integer }
     */
    public void setTimeoutSeconds(Integer value) {
        // Stored as given; zero and negative values are not rejected here.
        this.timeoutSeconds = value;
    }

    /**
     * Sets the value of the upstreamURL property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setUpstreamURL(String value) {
        // Kept as text; nothing here parses or checks it as a URL.
        this.upstreamURL = value;
    }

    /**
     * Sets the value of the username property.
     *
     * @param value allowed object is
     * {@link String }
     */
    public void setUsername(String value) {
        this.username = value;
    }

}
