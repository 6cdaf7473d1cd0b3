/*
 * Plain holder for one USB track: four text fields, its folder and position numbers, total time,
 * counts and a folder name. Setters store whatever they are given, with no checks.
 */
package com.philips.cl.carstudiov3.usb;

public class USBMedia {

	/**
	 * The four text fields start as the literal "unknow" rather than null, so getters return that
	 * string until a setter runs. Any comparison against the default must use this exact spelling.
	 */
	private String mediaTrack = "unknow";
	
	private String mediaName = "unknow";
	
	private String mediaAlbum = "unknow";
	
	private String mediaArtist = "unknow";
	
	/**
	 * The int fields start at 0 until set.
	 */
	private int curFolder;
	
	private int curNumber;
	
	private int totalTime;
	
	private int totalMedia;
	
	private int totalFolder;
	
	/**
	 * Unlike the text fields above, folderName has no default and is null until setFolderName is
	 * called.
	 */
	private String folderName;

	public String getMediaName() {
		return mediaName;
	}

	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

	public String getMediaAlbum() {
		return mediaAlbum;
	}

	public void setMediaAlbum(String mediaAlbum) {
		this.mediaAlbum = mediaAlbum;
	}

	public String getMediaArtist() {
		return mediaArtist;
	}

	public void setMediaArtist(String mediaArtist) {
		this.mediaArtist = mediaArtist;
	}

	public int getCurFolder() {
		return curFolder;
	}

	public void setCurFolder(int curFolder) {
		this.curFolder = curFolder;
	}

	public int getCurNumber() {
		return curNumber;
	}

	public void setCurNumber(int curNumber) {
		this.curNumber = curNumber;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public String getMediaTrack() {
		return mediaTrack;
	}

	public void setMediaTrack(String mediaTrack) {
		this.mediaTrack = mediaTrack;
	}

	public int getTotalMedia() {
		return totalMedia;
	}

	public void setTotalMedia(int totalMedia) {
		this.totalMedia = totalMedia;
	}

	public int getTotalFolder() {
		return totalFolder;
	}

	public void setTotalFolder(int totalFolder) {
		this.totalFolder = totalFolder;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	
}
