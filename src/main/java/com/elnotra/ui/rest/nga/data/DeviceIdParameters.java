package com.elnotra.ui.rest.nga.data;

/**
 * Device id parameter of a history command. Nothing here reads its content.
 */
public class DeviceIdParameters {

}
