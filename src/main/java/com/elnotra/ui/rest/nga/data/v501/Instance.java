/*
 * Carries one instance record as an Endpoint subtype: string identifiers, a MetaData object, its
 * Points, an InstanceStatus value and free-text substate and tags. All fields start null and are
 * set independently through setters that perform no checks.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class Instance
    extends Endpoint
{

    protected String hwtype;
    protected String id;
    /**
     * index is a String, not a number, so any ordering by it uses string comparison, where "10"
     * comes before "9".
     */
    protected String index;
    protected String mediaType;
    protected MetaData metaData;
    protected String name;
    protected Points points;
    /**
     * status is constrained to the InstanceStatus constants, whereas substate is an unconstrained
     * String.
     */
    protected InstanceStatus status;
    protected String substate;
    /**
     * tags is a single String rather than a list.
     */
    protected String tags;

    public String getHwtype() {
        return hwtype;
    }

    public String getId() {
        return id;
    }

    public String getIndex() {
        return index;
    }

    public String getMediaType() {
        return mediaType;
    }

    public MetaData getMetaData() {
        return metaData;
    }

    public String getName() {
        return name;
    }

    public Points getPoints() {
        return points;
    }

    public InstanceStatus getStatus() {
        return status;
    }

    public String getSubstate() {
        return substate;
    }

    public String getTags() {
        return tags;
    }

    public void setHwtype(String value) {
        this.hwtype = value;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setIndex(String value) {
        this.index = value;
    }

    public void setMediaType(String value) {
        this.mediaType = value;
    }

    public void setMetaData(MetaData value) {
        this.metaData = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setPoints(Points value) {
        this.points = value;
    }

    public void setStatus(InstanceStatus value) {
        this.status = value;
    }

    public void setSubstate(String value) {
        this.substate = value;
    }

    public void setTags(String value) {
        this.tags = value;
    }

}
