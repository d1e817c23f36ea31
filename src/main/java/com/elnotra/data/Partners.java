package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Collection of partner endpoints
 */
public class Partners extends Endpoint {

	/**
	 * Total number of partners in this response
	 */
	protected int count;

	/**
	 * The list of partners
	 */
	protected List<Partner> partner;

    /**
     * count is stored independently, and nothing here keeps it equal to the size of the partner
     * list.
     */
    public int getCount() {
        return count;
    }

    /**
     * Created on first access and there is no setter, so callers add partners to the returned
     * list.
     */
    public List<Partner> getPartner() {
        if (partner == null) {
            partner = new ArrayList<Partner>();
        }
        return this.partner;
    }

    public void setCount(int value) {
        this.count = value;
    }
}
