/*
 * Pairs an operation's content text with an error code string, both nullable fields read and
 * written through plain accessors.
 */
package com.elnotra.data;

/**
 * <p>Status of particular operation
 */
public class OperationStatus {

	protected String content;

	/**
	 * The accessors spell this XIcErrorCode with a capital X.
	 */
	protected String xIcErrorCode;

    public String getContent() {
        return content;
    }

    public String getXIcErrorCode() {
        return xIcErrorCode;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setXIcErrorCode(String xIcErrorCode) {
        this.xIcErrorCode = xIcErrorCode;
    }

}
