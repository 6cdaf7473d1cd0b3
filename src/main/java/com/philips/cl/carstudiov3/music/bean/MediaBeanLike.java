package com.philips.cl.carstudiov3.music.bean;

/**
 * A song found by a name search: its id and its file name.
 */
public class MediaBeanLike {
	//歌曲ID
	private long musicID;
	//文件名
	private String songName;

	public void setMusicID(long musicID) {
		this.musicID = musicID;
	}
	public void setSongName(String songName) {
		this.songName = songName;
	}
}
