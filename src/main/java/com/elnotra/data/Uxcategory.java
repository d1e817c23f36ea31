package com.elnotra.data;

/**
 * One category of Uxcategories. Nothing here reads its content.
 */
public class Uxcategory {

}
