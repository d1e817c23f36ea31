package com.elnotra.data;

/**
 * One trouble of Troubles. Nothing here reads its content.
 */
public class Trouble {

}
