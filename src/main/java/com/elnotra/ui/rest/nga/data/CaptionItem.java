package com.elnotra.ui.rest.nga.data;

import lombok.Getter;
import lombok.Setter;

/**
 * A caption: title and text.
 */
@Getter
@Setter
public class CaptionItem {

    protected String text;
    protected String title;

}
