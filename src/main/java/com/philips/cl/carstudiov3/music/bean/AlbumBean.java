package com.philips.cl.carstudiov3.music.bean;

/**
 * An album of the album list, or one song of an artist or album list; for a song, albumName holds
 * the song title, which is what the adapters show.
 */
public class AlbumBean {
	//歌曲ID
	private long musicID;
	//专辑ID
	private long albumID;
	//专辑名字
	private String albumName;
	//歌手
	private String artistName;

	public long getMusicID() {
		return musicID;
	}
	public void setMusicID(long musicID) {
		this.musicID = musicID;
	}
	public long getAlbumID() {
		return albumID;
	}
	public void setAlbumID(long albumID) {
		this.albumID = albumID;
	}
	public String getAlbumName() {
		return albumName;
	}
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}
	public String getArtistName() {
		return artistName;
	}
	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}
}
