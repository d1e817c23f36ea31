package com.elnotra.ui.rest.nga.data.v501;

/**
 * One meta data item of an instance (name, value, mediaType), as in the com.elnotra.data model.
 */
public class Item extends com.elnotra.data.Item {

}
