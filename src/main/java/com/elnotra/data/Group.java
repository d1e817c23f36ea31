package com.elnotra.data;

/**
 * One group of Groups. Nothing here reads its content.
 */
public class Group {

}
