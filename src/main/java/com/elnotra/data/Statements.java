/*
 * Carries a count and a list of Statement objects on top of Endpoint.
 */
package com.elnotra.data;

import java.util.ArrayList;

public class Statements
    extends Endpoint
{

    protected int count;
    protected java.util.List<Statement> statement;

    public int getCount() {
        return count;
    }

    /**
     * Creates the list on first call and returns the live list for callers to add to; count is set
     * separately and not kept in step with its size.
     */
    public java.util.List<Statement> getStatement() {
        if (statement == null) {
            statement = new ArrayList<Statement>();
        }
        return this.statement;
    }

    public void setCount(int value) {
        this.count = value;
    }

}
