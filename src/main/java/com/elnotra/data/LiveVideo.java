package com.elnotra.data;

/**
 * Reply of POST .../media/live-video/createStream: the stream of the v501 model plus the
 * credentials to open its url with.
 */
public class LiveVideo extends com.elnotra.ui.rest.nga.data.v501.LiveVideo {

    protected String password;
    protected String username;

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public void setUsername(String value) {
        this.username = value;
    }

}
