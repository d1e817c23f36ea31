/*
 * Collects EmergencyContact objects in a list created empty on first access, alongside a count
 * that is set on its own and not derived from the list.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;
import java.util.List;

public class EmergencyContacts
extends Endpoint
{

    protected int count;
    protected List<EmergencyContact> emergencyContact;

    public int getCount() {
        return count;
    }

    public List<EmergencyContact> getEmergencyContact() {
        if (emergencyContact == null) {
            emergencyContact = new ArrayList<EmergencyContact>();
        }
        return this.emergencyContact;
    }

    public void setCount(int value) {
        this.count = value;
    }

}
