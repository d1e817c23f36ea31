/*
 * Describes one file or directory entry by id, description, etag and a dir flag, on top of the
 * Endpoint fields; Files keeps a list of these.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class File
extends Endpoint
{

    protected String description;
    protected Boolean dir;
    protected String etag;
    protected String id;

    public String getDescription() {
        return description;
    }

    public String getEtag() {
        return etag;
    }

    public String getId() {
        return id;
    }

    /**
     * Boxed Boolean that stays null until setDir is called, so check for null before using it as a
     * condition.
     */
    public Boolean isDir() {
        return dir;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setDir(Boolean value) {
        this.dir = value;
    }

    public void setEtag(String value) {
        this.etag = value;
    }

    public void setId(String value) {
        this.id = value;
    }

}
