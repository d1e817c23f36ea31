package com.elnotra.data;

/**
 * Operations related to Paid service keys
 */
public class PendingPaidKey {

	/** The time in milliseconds at which this token expires if not used. */
	protected long expires;
	/** The one-time key */
	protected String key;
	/** The method that should be used in order to activate this key. */
	protected String method;
	/** The partner code that created this record. */
	protected String partner;
	/** The time in milliseconds when this key was created */
	protected long ts;

    /**
     * The time in milliseconds at which this token expires if not used.
     */
    public long getExpires() {
        return expires;
    }

    /**
     * The one-time paid key
     */
    public String getKey() {
        return key;
    }

    /**
     * The method that should be used in order to activate this key.
     */
    public String getMethod() {
        return method;
    }

    /**
     * The partner code that created this record.
     */
    public String getPartner() {
        return partner;
    }

    /**
     * The time in milliseconds when this key was created
     */
    public long getTs() {
        return ts;
    }

    /**
     * This is an absolute time, not a duration: a key with ts 1000 and expires 61000 lapses 60000
     * ms, one minute, after creation. Nothing here checks that expires is later than ts.
     */
    public void setExpires(long value) {
        this.expires = value;
    }

    public void setKey(String value) {
        this.key = value;
    }

    public void setMethod(String value) {
        this.method = value;
    }

    public void setPartner(String value) {
        this.partner = value;
    }

    /**
     * Primitive long, so a record whose creation time was never set reads 0, as does expires.
     */
    public void setTs(long value) {
        this.ts = value;
    }
}
