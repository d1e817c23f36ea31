package com.elnotra.ui.rest.nga.data.v501;

/**
 * One chime tone of the toneList function of a chime: id and name.
 */
public class Tone {

    protected String id;
    protected String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setName(String value) {
        this.name = value;
    }

}
