package com.philips.cl.carstudiov3.camera;

import java.util.Comparator;
import java.util.HashMap;

public class CameraComparator implements Comparator<Object> {
	
	@Override
	public int compare(Object m1, Object m2) {
		HashMap<String, String> map1 = (HashMap<String, String>) m1;  
		HashMap<String, String> map2 = (HashMap<String, String>) m2; 
		// Compares longitude as text, not numbers, so "10.5" sorts before "9.1".
		return map1.get("longitude").toString().compareTo(map2.get("longitude").toString());
	}
}
