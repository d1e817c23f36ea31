package com.elnotra.data;

/**
 * Schedules block of a site. Nothing here reads its content.
 */
public class Schedules {

}
