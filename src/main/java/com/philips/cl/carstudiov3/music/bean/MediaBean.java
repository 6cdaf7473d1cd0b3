package com.philips.cl.carstudiov3.music.bean;

/**
 * One song of the media library, as listed by the song, playlist and add-to-playlist screens.
 */
public class MediaBean {
	//歌曲ID
	private long musicID;
	//歌名
	private String musicTitle;
	//歌手
	private String musicArtist;
	//专辑ID
	private long albumID;

	public long getMusicID() {
		return musicID;
	}
	public void setMusicID(long musicID) {
		this.musicID = musicID;
	}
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
	public long getAlbumID() {
		return albumID;
	}
	public void setAlbumID(long albumID) {
		this.albumID = albumID;
	}
}
