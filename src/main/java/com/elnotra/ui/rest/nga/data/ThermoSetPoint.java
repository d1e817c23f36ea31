package com.elnotra.ui.rest.nga.data;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * A thermostat set point range from min to max in steps of step, with label, caption and the
 * labels of its values.
 */
@Getter
@Setter
public class ThermoSetPoint
    extends CommandParamWithLabel
{

    protected String caption;
    protected float max;
    protected float min;
    protected float step;
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    protected List<Option> labels;

    /**
     * Never returns null; the list is created on first read and callers add to it.
     */
    public List<Option> getLabels() {
        if (labels == null) {
            labels = new ArrayList<Option>();
        }
        return labels;
    }

}
