package com.elnotra.data;

/**
 * One installed cloud provider entry. Nothing here reads its content.
 */
public class CloudInstalled {

}
