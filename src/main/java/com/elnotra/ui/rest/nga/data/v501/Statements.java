/*
 * Wraps a lazily created list of Statement objects with a separately stored count.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;
import java.util.List;

public class Statements
    extends Endpoint
{

    protected int count;
    protected List<Statement> statement;

    public int getCount() {
        return count;
    }

    /**
     * Never returns null; the first call installs the list that later calls return.
     */
    public List<Statement> getStatement() {
        if (statement == null) {
            statement = new ArrayList<Statement>();
        }
        return this.statement;
    }

    public void setCount(int value) {
        this.count = value;
    }

}
