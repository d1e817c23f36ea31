package com.elnotra.data;

/**
 * Context of an IcEvent. Nothing here reads its content.
 */
public class IcContext {

}
