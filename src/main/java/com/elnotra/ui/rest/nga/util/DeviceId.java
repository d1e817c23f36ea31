/*
 * Splits a device id of the form type-id into its two parts and keeps the full string as the name.
 */
package com.elnotra.ui.rest.nga.util;

public class DeviceId {
	
	private final String id;
	
	private final String name;
	
	private final String type;
	
	public DeviceId( String deviceId ) {
		if (deviceId == null || deviceId.isEmpty()) {
			throw new IllegalArgumentException( "DeviceId is null or empty" );
		}
		
		// Exactly one hyphen is accepted. "zwave-12" gives type "zwave" and id "12", while "a-b-c"
		// or "abc" is rejected.
		String[] parts = deviceId.split( "-" );
		if (parts.length != 2) {
			throw new IllegalArgumentException( "Invalid deviceId format" );
		}
		
		this.type = parts[ 0 ];
		this.id = parts[ 1 ];
		
		this.name = deviceId;
	}
	
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

}
