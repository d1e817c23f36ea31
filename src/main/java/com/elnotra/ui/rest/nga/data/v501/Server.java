/*
 * Simple mutable pair of a name and a gateway URL string; neither is validated or normalised, and
 * both stay null until set.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class Server {

    protected String gatewayUrl;
    protected String name;

    public String getGatewayUrl() {
        return gatewayUrl;
    }

    public String getName() {
        return name;
    }

    public void setGatewayUrl(String value) {
        this.gatewayUrl = value;
    }

    public void setName(String value) {
        this.name = value;
    }

}
