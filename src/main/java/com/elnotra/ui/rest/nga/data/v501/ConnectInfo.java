package com.elnotra.ui.rest.nga.data.v501;

import java.math.BigInteger;

/**
 * Pairs a Session and an Xmpp entry; either may be null, and the two nested types are separate
 * classes with identical fields.
 */
@SuppressWarnings("compile")
public class ConnectInfo {

    protected Session session;
    protected Xmpp xmpp;

    /**
     * Gets the value of the session property.
     *
     * @return possible object is
     * {@link Session }
     */
    public Session getSession() {
        return session;
    }

    /**
     * Gets the value of the xmpp property.
     *
     * @return possible object is
     * {@link Xmpp }
     */
    public Xmpp getXmpp() {
        return xmpp;
    }

    /**
     * Sets the value of the session property.
     *
     * @param value allowed object is
     * {@link Session }
     */
    public void setSession(Session value) {
        this.session = value;
    }

    /**
     * Sets the value of the xmpp property.
     *
     * @param value allowed object is
     * {@link Xmpp }
     */
    public void setXmpp(Xmpp value) {
        this.xmpp = value;
    }

    /**
     * Host and port are independent; a set host with a null port is stored as is.
     */
    @SuppressWarnings("compile")
    public static class Xmpp {

        protected String host;
        /**
         * BigInteger allows any size or sign, and no range is enforced here; convert with
         * intValueExact() so a value beyond int range throws instead of being truncated by
         * intValue().
         */
        protected BigInteger port;

        /**
         * Gets the value of the host property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getHost() {
            return host;
        }

        /**
         * Gets the value of the port property.
         *
         * @return possible object is
         * {@link BigInteger }
         */
        public BigInteger getPort() {
            return port;
        }

        /**
         * Sets the value of the host property.
         *
         * @param value allowed object is
         * {@link String }
         */
        public void setHost(String value) {
            this.host = value;
        }

        /**
         * Sets the value of the port property.
         *
         * @param value allowed object is
         * {@link BigInteger }
         */
        public void setPort(BigInteger value) {
            this.port = value;
        }

    }

    /**
     * Same shape as Xmpp but a distinct type, so an instance of one cannot be assigned to the
     * other.
     */
    @SuppressWarnings("compile")
    public static class Session {

        protected String host;
        /**
         * Same unbounded BigInteger rule as Xmpp.port; null when never set.
         */
        protected BigInteger port;

        /**
         * Gets the value of the host property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getHost() {
            return host;
        }

        /**
         * Gets the value of the port property.
         *
         * @return possible object is
         * {@link BigInteger }
         */
        public BigInteger getPort() {
            return port;
        }

        /**
         * Sets the value of the host property.
         *
         * @param value allowed object is
         * {@link String }
         */
        public void setHost(String value) {
            this.host = value;
        }

        /**
         * Sets the value of the port property.
         *
         * @param value allowed object is
         * {@link BigInteger }
         */
        public void setPort(BigInteger value) {
            this.port = value;
        }

    }

}
