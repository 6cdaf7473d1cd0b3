/*
 * Orders record maps by their longitude entry, ascending. Both arguments must be String-keyed
 * HashMaps whose longitude value parses as a double.
 */
package com.philips.cl.carstudiov3.camera;

import java.util.Comparator;
import java.util.HashMap;

public class CameraComparator implements Comparator<Object> {
	
	@Override
	public int compare(Object m1, Object m2) {
		HashMap<String, String> map1 = (HashMap<String, String>) m1;  
		HashMap<String, String> map2 = (HashMap<String, String>) m2; 
		// Compares longitude as numbers, so "9.1" sorts before "10.5".
		return Double.compare(Double.parseDouble(map1.get("longitude").toString()), Double.parseDouble(map2.get("longitude").toString()));
	}
}
