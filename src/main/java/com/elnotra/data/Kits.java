package com.elnotra.data;

/**
 * <p>Collection of kit endpoints
 */
public class Kits extends Endpoint {

}
