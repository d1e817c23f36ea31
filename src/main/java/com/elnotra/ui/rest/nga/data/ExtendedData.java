package com.elnotra.ui.rest.nga.data;

/**
 * Extra data of an update. Nothing here reads its content.
 */
public class ExtendedData {

}
