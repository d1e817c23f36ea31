package com.elnotra.data;

/**
 * One response type of ResponseTypes. Nothing here reads its content.
 */
public class ResponseType {

}
