package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * A numeric range from min to max in steps of step; labels hold value templates such as "{0}%".
 */
@Getter
@Setter
public class CommandRange
    extends CommandParam
{

    protected float max;
    protected float min;
    protected float step;

    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    protected List<Label> labels;

    /**
     * Never returns null; the list is created on first read and callers add to it.
     */
    public List<Label> getLabels() {
        if (labels == null) {
            labels = new ArrayList<Label>();
        }
        return labels;
    }

}
