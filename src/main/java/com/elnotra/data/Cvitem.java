package com.elnotra.data;

/**
 * One item of Cvitems. Nothing here reads its content.
 */
public class Cvitem {

}
