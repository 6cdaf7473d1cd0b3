/*
 * Holds the four values that USBSearchFolderActivity.getFolderInfo parses from a folder-search
 * reply. The counts stay 0 and the name stays null when the reply is under 12 bytes, and the name
 * also stays null when its bytes do not fit.
 */
package com.philips.cl.carstudiov3.usb;

public class FolderInfo {

	private int totalFolder;
	
	private int folderNumber;
	
	private int mediaTotal;
	
	private String folderName;
	
	public FolderInfo() {
		
	}

	public int getTotalFolder() {
		return totalFolder;
	}

	public void setTotalFolder(int totalFolder) {
		this.totalFolder = totalFolder;
	}

	public int getFolderNumber() {
		return folderNumber;
	}

	public void setFolderNumber(int folderNumber) {
		this.folderNumber = folderNumber;
	}

	public int getMediaTotal() {
		return mediaTotal;
	}

	public void setMediaTotal(int mediaTotal) {
		this.mediaTotal = mediaTotal;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	
}
