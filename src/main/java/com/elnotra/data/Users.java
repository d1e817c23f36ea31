/*
 * Holds a list of User objects, a count, and references to other Users objects through next and
 * prev.
 */
package com.elnotra.data;

import java.util.ArrayList;

public class Users
    extends Endpoint
{

    protected int count;
    /**
     * setNext and setPrev set only this side of a link: setting a's next to b does not set b's
     * prev to a, so code linking two objects must call both.
     */
    protected Users next;
    protected Users prev;
    protected java.util.List<User> user;

    public int getCount() {
        return count;
    }

    public Users getNext() {
        return next;
    }

    public Users getPrev() {
        return prev;
    }

    /**
     * Creates the list lazily and returns it live; count is kept apart from its size.
     */
    public java.util.List<User> getUser() {
        if (user == null) {
            user = new ArrayList<User>();
        }
        return this.user;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public void setNext(Users value) {
        this.next = value;
    }

    public void setPrev(Users value) {
        this.prev = value;
    }

}
