/*
 * Pairs a range of dnis values with a range of account numbers and a provider, on top of the
 * Endpoint fields; each setter stores its argument without checking it.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class DnisAccountRange
extends Endpoint
{

    /**
     * Start and end values are plain longs that default to 0; nothing here checks that a start
     * does not exceed its end.
     */
    protected long accountEnd;
    protected long accountStart;
    protected long dnisEnd;
    protected long dnisStart;
    /**
     * Boxed Long, unlike the range bounds, so an unset id reads as null.
     */
    protected Long id;
    protected Provider provider;

    public long getAccountEnd() {
        return accountEnd;
    }

    public long getAccountStart() {
        return accountStart;
    }

    public long getDnisEnd() {
        return dnisEnd;
    }

    public long getDnisStart() {
        return dnisStart;
    }

    public Long getId() {
        return id;
    }

    public Provider getProvider() {
        return provider;
    }

    public void setAccountEnd(long value) {
        this.accountEnd = value;
    }

    public void setAccountStart(long value) {
        this.accountStart = value;
    }

    public void setDnisEnd(long value) {
        this.dnisEnd = value;
    }

    public void setDnisStart(long value) {
        this.dnisStart = value;
    }

    public void setId(Long value) {
        this.id = value;
    }

    public void setProvider(Provider value) {
        this.provider = value;
    }

}
