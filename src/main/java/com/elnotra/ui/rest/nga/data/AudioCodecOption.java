package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

/**
 * One upstream audio codec the camera offers.
 */
@Getter
@Setter
public class AudioCodecOption {

    protected String value;

}
