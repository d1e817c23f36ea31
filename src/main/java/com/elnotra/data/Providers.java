package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Collection of provider endpoints
 */
public class Providers extends Endpoint {

	/**
	 * Total number of providers in this response
	 */
	protected int count;

	/**
	 * The next chunk of providers in a sequence
	 */
	protected Providers next;

	/**
	 * The previous chunk of providers in a sequence
	 */
	protected Providers prev;

	/**
	 * The list of providers
	 */
	protected List<Provider> provider;

    /**
     * Total number of providers in this response
     */
    public int getCount() {
        return count;
    }

    /**
     * The next chunk of providers in a sequence
     */
    public Providers getNext() {
        return next;
    }

    /**
     * The previous chunk of providers in a sequence
     */
    public Providers getPrev() {
        return prev;
    }

    /**
     * The list of providers
     */
    public List<Provider> getProvider() {
        // Created on first access and there is no setter, so callers add providers to the returned
        // list. It is never null.
        if (provider == null) {
            provider = new ArrayList<Provider>();
        }
        return this.provider;
    }

    /**
     * count is set independently and is not updated from the provider list.
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * next and prev link chunks in both directions. Setting one does not set the reverse link on
     * the other chunk.
     */
    public void setNext(Providers next) {
        this.next = next;
    }

    public void setPrev(Providers prev) {
        this.prev = prev;
    }

}
