/*
 * One screen saver entry made of an id, a type and a seconds value, all strings.
 */
package com.elnotra.ui.rest.nga.data;

public class ScreenSaverSettingsItems {
    protected String id;
    /**
     * Unlike ScreenSaverSettings.seconds, which is an Integer, this is a String and is not parsed
     * here.
     */
    protected String seconds;
    protected String type;

    public String getId() {
        return id;
    }

    public String getSeconds() {
        return seconds;
    }

    public String getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSeconds(String seconds) {
        this.seconds = seconds;
    }

    public void setType(String type) {
        this.type = type;
    }
}
