/*
 * Pairs a List object with a testing flag on top of Endpoint; the flag is a boxed Boolean, so
 * unboxing isTesting() throws when unset.
 */
package com.elnotra.data;

public class TestResults
    extends Endpoint
{

    protected List list;
    protected Boolean testing;

    public List getList() {
        return list;
    }

    public Boolean isTesting() {
        return testing;
    }

    public void setList(List value) {
        this.list = value;
    }

    public void setTesting(Boolean value) {
        this.testing = value;
    }

}
