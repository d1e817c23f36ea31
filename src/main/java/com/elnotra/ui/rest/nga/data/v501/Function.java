/*
 * Describes one callable operation by its name, action, method, media type, output type,
 * description, gates, admin permission and a list of Input items. Functions gathers these, and an
 * Endpoint exposes them through getFunctions.
 */
package com.elnotra.ui.rest.nga.data.v501;

import java.util.ArrayList;
import java.util.List;

public class Function {

    protected String action;
    protected String adminPermission;
    protected String description;
    protected String gates;
    /**
     * Has no setter; getInput creates the list empty on first call and returns it live, so inputs
     * are added through that list.
     */
    protected List<Input> input;
    protected String mediaType;
    /**
     * Held as a Method object rather than a string, unlike action and outputType, which accept any
     * text.
     */
    protected Method method;
    protected String name;
    protected String outputType;

    public String getAction() {
        return action;
    }

    public String getAdminPermission() {
        return adminPermission;
    }

    public String getDescription() {
        return description;
    }

    public String getGates() {
        return gates;
    }

    public List<Input> getInput() {
        if (input == null) {
            input = new ArrayList<Input>();
        }
        return this.input;
    }

    public String getMediaType() {
        return mediaType;
    }

    public Method getMethod() {
        return method;
    }

    public String getName() {
        return name;
    }

    public String getOutputType() {
        return outputType;
    }

    public void setAction(String value) {
        this.action = value;
    }

    public void setAdminPermission(String value) {
        this.adminPermission = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setGates(String value) {
        this.gates = value;
    }

    public void setMediaType(String value) {
        this.mediaType = value;
    }

    public void setMethod(Method value) {
        this.method = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setOutputType(String value) {
        this.outputType = value;
    }

}
