package com.philips.cl.carstudiov3.camera.bean;

/**
 * One saved speed camera: position as text (longitude first), street address and save time.
 */
public class RecordInfo {

	private final String longitude;
	private final String latitude;
	private final String address;
	private final String date;

	public RecordInfo(String longitude, String latitude, String address, String date) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.address = address;
		this.date = date;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getAddress() {
		return address;
	}

	public String getDate() {
		return date;
	}
}
