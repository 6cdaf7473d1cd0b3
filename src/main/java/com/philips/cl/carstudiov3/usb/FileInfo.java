package com.philips.cl.carstudiov3.usb;

/**
 * Holds the values that USBSearchFileActivity.getFileInfo parses from a file-search reply. The
 * counts stay 0 and the name stays null when the reply is under 12 bytes.
 */
public class FileInfo {

	private int totalMediaInFolder;
	
	private int numberMediaInFolder;
	
	/**
	 * Holds the third 16-bit value of the reply.
	 */
	private int temp;
	
	private String mediaName;

	public int getTotalMediaInFolder() {
		return totalMediaInFolder;
	}

	public void setTotalMediaInFolder(int totalMediaInFolder) {
		this.totalMediaInFolder = totalMediaInFolder;
	}

	public int getNumberMediaInFolder() {
		return numberMediaInFolder;
	}

	public void setNumberMediaInFolder(int numberMediaInFolder) {
		this.numberMediaInFolder = numberMediaInFolder;
	}

	public int getTemp() {
		return temp;
	}

	public void setTemp(int temp) {
		this.temp = temp;
	}

	public String getMediaName() {
		return mediaName;
	}

	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}
	
}
