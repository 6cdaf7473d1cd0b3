/*
 * Sorts song, album and artist beans with MusicComparator and checks each against a fixed expected
 * order. It then checks that an unknown kind code leaves a list as it was.
 */
package com.philips.cl.carstudiov3.music.tools;

import static org.junit.Assert.assertEquals;

import com.philips.cl.carstudiov3.music.bean.AlbumBean;
import com.philips.cl.carstudiov3.music.bean.ArtistBean;
import com.philips.cl.carstudiov3.music.bean.MediaBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The order of the song, album and artist lists: by name as the reader's language sorts it. */
@RunWith(RobolectricTestRunner.class)
public class MusicComparatorTest {
	private static final List<String> NAMES = Arrays.asList("zebra", "Échos", "apple", "Banana");
	/**
	 * Plain String.compareTo would give "Banana", "apple", "zebra", "Échos", since 'B' (66) sorts
	 * before 'a' (97) and 'É' (201) after 'z' (122). This expected order needs case- and
	 * accent-aware collation.
	 */
	private static final List<String> SORTED = Arrays.asList("apple", "Banana", "Échos", "zebra");

	@Test
	@SuppressWarnings("unchecked")
	public void ordersByTitleAlbumOrArtistIgnoringCaseAndAccents() {
		List<MediaBean> songs = new ArrayList<>();
		List<AlbumBean> albums = new ArrayList<>();
		List<ArtistBean> artists = new ArrayList<>();
		for (String n : NAMES) {
			MediaBean s = new MediaBean();
			s.setMusicTitle(n);
			songs.add(s);
			AlbumBean a = new AlbumBean();
			a.setAlbumName(n);
			albums.add(a);
			ArtistBean r = new ArtistBean();
			r.setArtistName(n);
			artists.add(r);
		}
		Collections.sort(songs, new MusicComparator(MusicComparator.MEDIA_BEAN_TYPE));
		Collections.sort(albums, new MusicComparator(MusicComparator.ALBUM_BEAN_TYPE));
		Collections.sort(artists, new MusicComparator(MusicComparator.ARTIST_BEAN_TYPE));
		for (int i = 0; i < SORTED.size(); i++) {
			assertEquals(SORTED.get(i), songs.get(i).getMusicTitle());
			assertEquals(SORTED.get(i), albums.get(i).getAlbumName());
			assertEquals(SORTED.get(i), artists.get(i).getArtistName());
		}

		List<MediaBean> kept = new ArrayList<>(songs);
		Collections.reverse(kept);
		List<MediaBean> unknown = new ArrayList<>(kept);
		// Collections.sort is stable, so the reversed order survives only if kind 7 treats every
		// pair as equal.
		Collections.sort(unknown, new MusicComparator(7)); // an unknown kind leaves the order
		assertEquals(kept, unknown);
	}
}
