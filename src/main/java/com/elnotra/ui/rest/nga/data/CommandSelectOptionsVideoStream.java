/*
 * Command parameter holding video-stream options in a list that getOptions creates empty on first
 * read, never returning null.
 */
package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

public class CommandSelectOptionsVideoStream
    extends CommandParam
{

    protected List<VideoStreamOption> options;

    public List<VideoStreamOption> getOptions() {
        if (options == null) {
            options = new ArrayList<VideoStreamOption>();
        }
        return options;
    }

}
