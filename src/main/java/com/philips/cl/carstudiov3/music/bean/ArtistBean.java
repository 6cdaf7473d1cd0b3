package com.philips.cl.carstudiov3.music.bean;

/**
 * An artist of the artist list, sorted by MusicComparator.
 */
public class ArtistBean {
	//歌手
	private String artistName;

	public String getArtistName() {
		return artistName;
	}
	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}
}
