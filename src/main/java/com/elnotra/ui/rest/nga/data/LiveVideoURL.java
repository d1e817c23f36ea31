package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

/**
 * A live video stream of a camera: channel, URL and the credentials to open it.
 */
@Getter
@Setter
public class LiveVideoURL {

    protected int channel;
    protected String password;
    protected String URL;
    protected String username;

}
