/*
 * Sorts device items so the security panel type comes before every other type. All other pairs,
 * including two panels, are ordered by name ignoring case.
 */
package com.elnotra.ui.rest.nga.util;

import com.elnotra.ui.rest.nga.data.ItemList;

import java.util.Comparator;

/**
 * Comparator for devices that keeps panel always on the first place
 */
public class DeviceItemComparator implements Comparator<ItemList.Item> {
	
	@Override
    public int compare( ItemList.Item node1, ItemList.Item node2 ) {
		if( DeviceType.SECURITY_PANEL.getType().equals( node1.getType() ) && !DeviceType.SECURITY_PANEL.getType().equals( node2.getType() ) ) {
			return -1;
		}
		if( DeviceType.SECURITY_PANEL.getType().equals( node2.getType() ) && !DeviceType.SECURITY_PANEL.getType().equals( node1.getType() ) ) {
			return 1;
		}
		
		// String.valueOf turns a null name into "null", so a null name sorts as that text instead
		// of failing.
		return String.valueOf( node1.getName() ).compareToIgnoreCase( String.valueOf( node2.getName() ) );
	}

}
