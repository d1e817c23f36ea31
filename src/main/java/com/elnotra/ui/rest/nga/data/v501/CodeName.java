package com.elnotra.ui.rest.nga.data.v501;

/**
 * One code name of CodeNames. Nothing here reads its content.
 */
public class CodeName {

}
