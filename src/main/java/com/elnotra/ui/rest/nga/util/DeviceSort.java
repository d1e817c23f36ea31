/*
 * Gives each device state or category a fixed priority number, from 100 for UNKNOWN down to 0 for
 * DEFAULT and CAMERA.
 */
package com.elnotra.ui.rest.nga.util;

/**
 * Priority Order for different Devices
 */
public enum DeviceSort {

    UNKNOWN(100),
    OFFLINE(90),
    INSTALLING(80),
    ALARM(75),
    TRIPPED(70),
    TAMPER(60),
    TROUBLE(50),
    LOW_BATTERY( 40 ),
    OPEN( 35 ),
    LOCK( 30 ),
    LIGHT( 25 ),
    MOTION( 20 ),
    /**
     * This shares 20 with MOTION, so the two tie on value.
     */
    THERMOSTAT( 20 ),
    ENERGY( 15 ),
    BYPASSED( 10 ),
    DEFAULT( 0 ),
    CAMERA(0);
    
    private int value;
    
    private DeviceSort(int value) {
        this.value = value;
    }
    
    public final int getValue() {
        return value;
    }
    
}
