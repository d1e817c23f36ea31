/*
 * Turns a colon-separated trouble code, type:source:zone, into localized text: the type picks a
 * base message from the ICGlobal string table, the source picks a template that wraps it with the
 * zone, and includePanel adds an outer panel template.
 */
package com.elnotra.ui.rest.nga.util;

import com.elnotra.i18n.ICGlobal;

public class TroubleFormatter {
	public static String getFormattedTrouble(String trouble, boolean includePanel, ICGlobal icg) {
		// These defaults fill any missing part, so a null or blank trouble gives the
		// STR.TROUBLES.TROUBLE.UNSPECIFIED text with no source wrapping, because "system" matches
		// no branch below.
		String typ = "unspecified";
		String iguid = "system";
		String zon = "0";
		String display;
		
		String[] bySemicolon = new String[0];
		
		if (trouble != null && trouble.trim().length() > 0) {
			bySemicolon = trouble.split(":");
		}
				
		if (bySemicolon.length > 0) {
			// part 0: trouble type
			typ = bySemicolon[0].toLowerCase().trim();
		}
		
		if (bySemicolon.length > 1) {
			// part 1: source (devices, zone, system or other)
			iguid = bySemicolon[1].toLowerCase().trim();	
		}
		
		if (bySemicolon.length > 2) {
			// part 2: zone number
			zon = bySemicolon[2].toLowerCase().trim();	
		}
		
		// Spaces become "+" in the key, so "Low Battery:Zone:5" looks up
		// STR.TROUBLES.TROUBLE.LOW+BATTERY and is then wrapped by the zone template with "5".
		display = icg.string("STR.TROUBLES.TROUBLE." + typ.replace(" ", "+").toUpperCase());
		
		if(display.length() == 0) {
			// Fall back to the unmatched trouble message
			display = icg.string("STR.TROUBLES.TROUBLE.UNMATCHED", new Object[]{trouble});
		}
		
		if("devices".equals(iguid) || "device".equals(iguid)) {
	    	// A low-battery trouble on device zone 0 or 00 replaces the base text with the keypad
	    	// message instead of wrapping it.
	    	if ("low battery".equals(typ) && ("0".equals(zon) || "00".equals(zon))) {
	    		display = icg.string("STR.TROUBLES.TROUBLE.KEYPAD+LOW+BATTERY");
	    	} else {
	    		display = icg.string("STR.TROUBLES.DISPLAY.DEVICE", new Object[]{display, zon});
	    	}
		} else if ("zone".equals(iguid)) {
			display = icg.string("STR.TROUBLES.DISPLAY.ZONE", new Object[]{display, zon});
		} else if (!"system".equals(iguid)) {
			String level = icg.string("STR.TROUBLES.DISPLAY.OTHER." + iguid.replace(" ", "+").toUpperCase(),"",iguid);
			display = icg.string("STR.TROUBLES.DISPLAY.OTHER", new Object[]{display, level, zon});
		}
		
		if(includePanel) {
			display = icg.string("STR.TROUBLES.DISPLAY.PANEL", new Object[]{display});
		}
		
		return display;
	}
}
