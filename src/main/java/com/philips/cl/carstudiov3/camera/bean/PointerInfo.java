package com.philips.cl.carstudiov3.camera.bean;

/**
 * A position kept as text, as in the database, longitude first.
 */
public class PointerInfo {

	private final String longitude;
	private final String latitude;

	public PointerInfo(String longitude, String latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}
}
