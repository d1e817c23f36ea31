package com.elnotra.data;

/**
 * One protest of Protests. Nothing here reads its content.
 */
public class Protest {

}
