package com.elnotra.ui.rest.nga.data.v501;

/**
 * Same bean as in the com.elnotra.data model.
 */
public class App extends com.elnotra.data.App {

}
