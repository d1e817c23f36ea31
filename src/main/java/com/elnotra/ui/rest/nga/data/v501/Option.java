package com.elnotra.ui.rest.nga.data.v501;

/**
 * Same bean as in the com.elnotra.data model.
 */
public class Option extends com.elnotra.data.Option {

}
