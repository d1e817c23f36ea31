package com.elnotra.data;

/**
 * One property of an SMS aggregator. Nothing here reads its content.
 */
public class Property {

}
