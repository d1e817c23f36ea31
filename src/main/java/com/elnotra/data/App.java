package com.elnotra.data;

/**
 * One app entry of Apps. Nothing here reads its content.
 */
public class App {

}
