package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;

public class Users extends Endpoint{
	
    /**
     * count is stored separately and is never checked against the size of the user list.
     */
    protected int count;
    /**
     * next and prev link to other Users objects and stay null until set.
     */
    protected Users next;
    protected Users prev;

    protected java.util.List<User> user;

    /**
     * Gets the value of the count property.
     * 
     */
    public int getCount() {
        return count;
    }

    /**
     * Gets the value of the next property.
     * 
     */
    public Users getNext() {
        return next;
    }

    /**
     * Gets the value of the prev property.
     * 
     */
    public Users getPrev() {
        return prev;
    }

    /**
     * Gets the value of the user property.
     * 
     */
    public java.util.List<User> getUser() {
        // Created on first access so callers never get null; adding to the returned list changes
        // this object.
        if (user == null) {
            user = new ArrayList<User>();
        }
        return this.user;
    }

    /**
     * Sets the value of the count property.
     * 
     */
    public void setCount(int value) {
        this.count = value;
    }

    /**
     * Sets the value of the next property.
     * 
     */
    public void setNext(Users value) {
        this.next = value;
    }

    /**
     * Sets the value of the prev property.
     * 
     */
    public void setPrev(Users value) {
        this.prev = value;
    }
}
