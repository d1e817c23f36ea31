/*
 * Holds the six string attributes of a pointer to an API resource: href, media type, value,
 * description, gates and admin permission. Each has a plain getter and setter pair with no
 * defaults or checks, so any of them may be null.
 */
package com.elnotra.data;

/**
 * <p>Pointer to specific api resource
 */
public class Link {

	protected String adminPermission;

	protected String description;

	protected String gates;

	/**
	 * Kept as plain text; nothing in this class parses, resolves or fetches the href.
	 */
	protected String href;

	protected String mediaType;

	protected String value;

    public String getAdminPermission() {
        return adminPermission;
    }

    public String getDescription() {
        return description;
    }

    public String getGates() {
        return gates;
    }

    public String getHref() {
        return href;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getValue() {
        return value;
    }

    public void setAdminPermission(String adminPermission) {
        this.adminPermission = adminPermission;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGates(String gates) {
        this.gates = gates;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
