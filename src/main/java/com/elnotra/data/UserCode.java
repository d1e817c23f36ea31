/*
 * Holds one user code entry on top of Endpoint: an id, a name, the code string, an active flag,
 * and string fields for schedule, partitions, tags and authLvl. All values stay raw strings with
 * no parsing, so the time-of-day and day-of-week fields hold whatever format the caller supplies.
 */
package com.elnotra.data;

public class UserCode
    extends Endpoint
{

    /**
     * Boxed, so isActive() returns null when unset, and unboxing it to boolean then throws
     * NullPointerException.
     */
    protected Boolean active;
    protected String authLvl;
    protected String code;
    protected String dayOfWeek;
    /**
     * startTimeOfDay and endTimeOfDay are independent strings; nothing here checks that start
     * comes before end or that either parses as a time.
     */
    protected String endTimeOfDay;
    protected String id;
    protected String name;
    /**
     * partitions and tags are single strings, not lists; any separators inside them are kept
     * exactly as given.
     */
    protected String partitions;
    protected String startTimeOfDay;
    protected String tags;

    public String getAuthLvl() {
        return authLvl;
    }

    public String getCode() {
        return code;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public String getEndTimeOfDay() {
        return endTimeOfDay;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPartitions() {
        return partitions;
    }

    public String getStartTimeOfDay() {
        return startTimeOfDay;
    }

    public String getTags() {
        return tags;
    }

    public Boolean isActive() {
        return active;
    }

    public void setActive(Boolean value) {
        this.active = value;
    }

    public void setAuthLvl(String value) {
        this.authLvl = value;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public void setDayOfWeek(String value) {
        this.dayOfWeek = value;
    }

    public void setEndTimeOfDay(String value) {
        this.endTimeOfDay = value;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setPartitions(String value) {
        this.partitions = value;
    }

    public void setStartTimeOfDay(String value) {
        this.startTimeOfDay = value;
    }

    public void setTags(String value) {
        this.tags = value;
    }

}
