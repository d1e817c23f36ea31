package com.elnotra.data;

/**
 * One argument of a rule or rule check. Nothing here reads its content.
 */
public class Arg {

}
