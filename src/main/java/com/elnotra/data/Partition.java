package com.elnotra.data;

/**
 * One partition of Partitions. Nothing here reads its content.
 */
public class Partition {

}
