/*
 * Holds one count with start and end timestamps plus short and long date texts.
 */
package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DailyCounts {

    protected Integer count;
    protected Long endTs;
    protected String longDateTxt;
    protected String shortDateTxt;
    protected Long startTs;

}
