package com.elnotra.ui.rest.nga.util;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a list of all the different device types in NGA.<br/>
 * It defines a couple of attributes per each type.
 *
 */
public enum DeviceType {
	/**
	 * Type strings must stay unique, since a duplicate would overwrite the earlier constant in the
	 * lookup map. List types may repeat, as "energy" and "locks" do.
	 */
	SECURITY_PANEL( "panel", "security", "STR.PANEL" ),
	CAMERA( "camera", "cameras", "STR.CAMERAS" ),
	DOOR( "door", "doors", "STR.DOORS" ),
	ENERGY( "energy", "energy", "STR.ENERGY" ),
	ENERGY_METER( "energyMeter", "energy", "STR.DEVICE.WHOLEHOME" ),
	LIGHTING( "lighting", "lights", "STR.LIGHTS" ),
	LOCK( "lock", "locks", "STR.LOCKS" ),
	DOOR_LOCK( "doorLock", "locks", "STR.DEVICE.TYPE.DOOR_LOCK" ),
	ONE_LINK( "onelink", "onelink", "STR.DEVICE.ONE_LINK" ),
	REMOTE( "remote", "remote", "STR.SENSOR.TYPE.WIRELESS_REMOTE" ),
	THERMOSTAT( "thermostat", "thermostats", "STR.THERMOSTATS" ),
	TOUCHSCREEN( "touchscreen", "touchscreens", "STR.TOUCH_SCREENS" ),
	SECURITY( "security", "security", "STR.SECURITY" ),
    SENSOR( "sensor", "sensors", "STR.SENSOR" ),
    REPEATER( "repeater", "repeaters", "STR.WIFI_EXTENDERS" ),
    /**
     * Returned by getByDeviceType for any type string that has no entry in the map.
     */
    UNKNOWN_DEVICE_TYPE( "unkown", "unkown", "STR.UNKNOWN" );

    private final String _type;

    public final String getType() {
        return _type;
    }

    @Override
    public final String toString()
    {
        return _type;
    }

    private final String _listType;

    public final String getListType() {
        return _listType;
    }


    private final String _label;

    public final String getLabel() {
        return _label;
    }

    /**
     * Main constructor.
     * @param type
     * @param listType
     * @param label
     */
	DeviceType( String type, String listType, String label ) {
		_type = type;
		_listType = listType;
		_label = label;
        // Each constant registers itself under its type string while it is being built.
        pushToDeviceMap(_type, this);
	}

    /**
     * get the DeviceType from which matches the type string passed.
     * @param type - The String which represents the device type
     * @return If there is a matching DeviceType, it will return one, if not, it will return UNKNOWN_DEVICE_TYPE
     */
    public static DeviceType getByDeviceType(String type){
        // Matching is exact and case-sensitive. A null or unknown type yields UNKNOWN_DEVICE_TYPE.
        DeviceType dt = deviceTypeMap.get( type );
        if( dt == null ){
            dt = UNKNOWN_DEVICE_TYPE;
        }
        return dt;
    }



	// map for the DeviceType, filled by the constructor
    private static Map<String,DeviceType> deviceTypeMap;

    /**
     * The map field must keep no initializer. Static initializers run after the constants are
     * built, so an initializer would replace the map the constructors filled.
     */
    private static void pushToDeviceMap( String key, DeviceType dt ){
        if(deviceTypeMap == null)
            deviceTypeMap = new HashMap<String, DeviceType>();

        deviceTypeMap.put(key, dt);
    }
}
