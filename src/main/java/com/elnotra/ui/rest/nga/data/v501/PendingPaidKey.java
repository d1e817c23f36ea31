/*
 * Holds a key string with method and partner strings and two long values, expires and ts; all five
 * are set independently with no validation.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class PendingPaidKey {

    /**
     * expires and ts are primitives, so an unset object reports 0 for both, and nothing here
     * relates expires to ts.
     */
    protected long expires;
    protected String key;
    protected String method;
    protected String partner;
    protected long ts;

    public long getExpires() {
        return expires;
    }

    public String getKey() {
        return key;
    }

    public String getMethod() {
        return method;
    }

    public String getPartner() {
        return partner;
    }

    public long getTs() {
        return ts;
    }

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

    public void setTs(long value) {
        this.ts = value;
    }

}
