package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

/**
 * One counted item of a history summary: how often a device's name took a value.
 */
@Getter
@Setter
public class HistorySummaryItems {

    protected int count;
    protected String deviceId;
    protected String name;
    protected String value;

}
