package com.elnotra.data;

/**
 * One partner of Partners. Nothing here reads its content.
 */
public class Partner {

}
