package com.elnotra.data;

/**
 * One preference (key, value, overridable), as in the v501 model.
 */
public class Pref extends com.elnotra.ui.rest.nga.data.v501.Pref {

}
