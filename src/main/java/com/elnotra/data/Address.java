package com.elnotra.data;

/**
 * Postal address of a site or provider. Nothing here reads its content.
 */
public class Address {

}
