package com.elnotra.data;

/**
 * One keypad of Keypads. Nothing here reads its content.
 */
public class Keypad {

}
