package com.elnotra.data;

/**
 * One remote of Remotes. Nothing here reads its content.
 */
public class Remote {

}
