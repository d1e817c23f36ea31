/*
 * Mutable record of one user code: a code string, a name, an active flag, day and time-of-day
 * window strings, and partitions and tags strings. Every value is stored as given; nothing here
 * parses the window or checks start against end.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class UserCode
    extends Endpoint
{

    /**
     * Boxed, so isActive can return null; unboxing that in a condition throws
     * NullPointerException.
     */
    protected Boolean active;
    protected String code;
    /**
     * Day and both times are plain strings with no parsed format.
     */
    protected String dayOfWeek;
    protected String endTimeOfDay;
    protected String id;
    protected String name;
    /**
     * Partitions and tags are each one String, not a list.
     */
    protected String partitions;
    protected String startTimeOfDay;
    protected String tags;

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
