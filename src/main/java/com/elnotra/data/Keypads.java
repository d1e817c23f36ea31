/*
 * Wraps a list of Keypad objects that getKeypad creates empty on first call.
 */
package com.elnotra.data;

import java.util.ArrayList;
import java.util.List;

public class Keypads extends Endpoint {

	protected List<Keypad> keypad;
	
	public List<Keypad> getKeypad() {
		if (keypad == null) {
			keypad = new ArrayList<Keypad>();
		}
		return this.keypad;
	}
	

}
