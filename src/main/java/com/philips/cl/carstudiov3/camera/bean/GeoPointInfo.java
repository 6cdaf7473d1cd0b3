/*
 * Holds one fixed position as two doubles, set once in the constructor.
 */
package com.philips.cl.carstudiov3.camera.bean;

/**
 * A position in decimal degrees, latitude first.
 */
public class GeoPointInfo {

	private final double latitude;
	private final double longitude;

	/**
	 * Latitude comes first here, the reverse of PointerInfo and RecordInfo.
	 */
	public GeoPointInfo(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
