/*
 * Adds an auth token, a preferences string and a proxy response to the inherited group item state;
 * each is stored and returned by reference with no checks.
 */
package com.elnotra.ui.rest.nga.data;

public class CardItemState extends GroupObjectItemState {
    protected String authToken;
    protected String preferences;
    /**
     * Null until set; when present it carries the proxy call's status and text.
     */
    protected CardProxyResponse proxyResponse;

    
    public String getAuthToken() {
        return this.authToken;
    }
    public String getPreferences() {
        return this.preferences;
    }
    public CardProxyResponse getProxyResponse() {
        return this.proxyResponse;
    }
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
    public void setPreferences(String preferences) {
        this.preferences = preferences;
    }
    public void setProxyResponse(CardProxyResponse proxyResponse) {
        this.proxyResponse = proxyResponse;
    }
    
}
