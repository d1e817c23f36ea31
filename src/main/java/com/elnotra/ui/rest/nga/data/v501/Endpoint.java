/*
 * Base class for the resource types here, carrying an href, an embed flag and the Functions
 * available on the resource.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class Endpoint {

    protected Functions functions;
    protected String href;
    protected Boolean embed;

    public Functions getFunctions() {
        return functions;
    }

    public String getHref() {
        return href;
    }

    /**
     * Returns a Boolean that stays null until set; using it directly as a condition unboxes it and
     * throws NullPointerException when it is null.
     */
    public Boolean isEmbed() {
        return embed;
    }

    public void setEmbed(Boolean value) {
        this.embed = value;
    }

    public void setFunctions(Functions value) {
        this.functions = value;
    }

    public void setHref(String value) {
        this.href = value;
    }

}
