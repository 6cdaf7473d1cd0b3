/*
 * Holds one track's metadata in a Serializable bean, so it can travel through Java serialization
 * as a single object. Each field has a plain getter and setter that stores the value with no
 * checks or conversion. Unset strings read as null, unset numbers as 0, and musicNumber as an
 * empty string.
 */
package com.philips.cl.carstudiov3.music.bean;

import java.io.Serializable;

public class ServiceBean implements Serializable{
	//歌名
	private String musicTitle;
	//歌手
	private String musicArtist;
	//显示名
    private String musicDisplayName;
    //文件路径
    private String musicPath;
    //歌曲ID
    private long musicID;
    //专辑ID
    private long musicAlbumID;
    //专辑名字
    private String musicAlbum;
    //播放时间
    private long musicDuration;
    //歌曲编号
    private String musicNumber = "";
    
	//在线播放地址
	private String wrapperUri;
	public String getMusicTitle() {
		return musicTitle;
	}
	public void setMusicTitle(String musicTitle) {
		this.musicTitle = musicTitle;
	}
	public String getMusicArtist() {
		return musicArtist;
	}
	public void setMusicArtist(String musicArtist) {
		this.musicArtist = musicArtist;
	}
	public String getMusicDisplayName() {
		return musicDisplayName;
	}
	public void setMusicDisplayName(String musicDisplayName) {
		this.musicDisplayName = musicDisplayName;
	}
	public String getMusicPath() {
		return musicPath;
	}
	public void setMusicPath(String musicPath) {
		this.musicPath = musicPath;
	}
	/**
	 * Numeric IDs default to 0 until set, so 0 cannot tell an unset ID from a real one.
	 */
	public long getMusicID() {
		return musicID;
	}
	public void setMusicID(long musicID) {
		this.musicID = musicID;
	}
	public long getMusicAlbumID() {
		return musicAlbumID;
	}
	public void setMusicAlbumID(long musicAlbumID) {
		this.musicAlbumID = musicAlbumID;
	}
	public String getMusicAlbum() {
		return musicAlbum;
	}
	public void setMusicAlbum(String musicAlbum) {
		this.musicAlbum = musicAlbum;
	}
	public String getWrapperUri() {
		return wrapperUri;
	}
	public void setWrapperUri(String wrapperUri) {
		this.wrapperUri = wrapperUri;
	}
	
	
	/**
	 * Stored as given; no range of values is enforced here.
	 */
	private int playType;
	public int getPlayType() {
		return playType;
	}
	public void setPlayType(int playType) {
		this.playType = playType;
	}
	/**
	 * A raw long passed through unchanged; no unit conversion is done here.
	 */
	public long getMusicDuration() {
		return musicDuration;
	}
	public void setMusicDuration(long musicDuration) {
		this.musicDuration = musicDuration;
	}
	/**
	 * Returns "" rather than null for a bean whose number was never set, unless null is later
	 * passed to the setter.
	 */
	public String getMusicNumber() {
		return musicNumber;
	}
	public void setMusicNumber(String musicNumber) {
		this.musicNumber = musicNumber;
	}
	
	
}
