/*
 * Holds three token strings, namely the token, a nonce and a token type, each null until set.
 */
package com.elnotra.ui.rest.nga.data;

public class SecurityToken {
    protected String xToken;
    protected String xTokenNonce;
    protected String xTokenType;

    /**
     * Accessors capitalize the X in the field names, so getXToken reads xToken.
     */
    public String getXToken() {
        return xToken;
    }

    public String getXTokenNonce() {
        return xTokenNonce;
    }

    public String getXTokenType() {
        return xTokenType;
    }

    public void setXToken(String xToken) {
        this.xToken = xToken;
    }

    public void setXTokenNonce(String xTokenNonce) {
        this.xTokenNonce = xTokenNonce;
    }

    public void setXTokenType(String xTokenType) {
        this.xTokenType = xTokenType;
    }
}
