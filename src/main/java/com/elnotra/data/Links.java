package com.elnotra.data;

/**
 * Links block of an Endpoint. Nothing here reads its content.
 */
public class Links {

}
