/*
 * An Endpoint subtype that declares no fields or methods of its own.
 */
package com.elnotra.ui.rest.nga.data.v501;

public class Kits
    extends Endpoint
{


}
