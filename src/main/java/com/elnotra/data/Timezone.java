package com.elnotra.data;

/**
 * One time zone of Timezones. Nothing here reads its content.
 */
public class Timezone {

}
