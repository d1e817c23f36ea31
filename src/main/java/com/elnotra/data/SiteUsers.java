package com.elnotra.data;

/**
 * Users block of a site. Nothing here reads its content.
 */
public class SiteUsers {

}
