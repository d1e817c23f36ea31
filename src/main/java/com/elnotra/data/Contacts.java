package com.elnotra.data;

/**
 * Contacts block of a site. Nothing here reads its content.
 */
public class Contacts {

}
