/*
 * Tests DBOperation's playlist storage, where playlist names and the songs filed under each name
 * are written and read back through static calls on the application context. MediaHost installs a
 * media library before each test, so stored song ids can be matched to titles and ids missing from
 * it can be seen to drop out. The last test covers GetMedia's album lookup, which answers
 * asynchronously through a Handler on the main looper rather than by return value.
 */
package com.philips.cl.carstudiov3.db;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.philips.cl.carstudiov3.music.bean.AlbumBean;
import com.philips.cl.carstudiov3.music.bean.MediaBean;
import com.philips.cl.carstudiov3.speed.SpeedScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.MediaHost;

/** The playlist rows: names in playlists_table, songs in playlist_table under the list's name. */
@RunWith(RobolectricTestRunner.class)
public class DBOperationTest {
	/**
	 * Every DBOperation call below takes this context.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void library() {
		MediaHost.install();
	}

	@Test
	public void playlistNamesAreUniqueByExactNameAndFollowTheCreateRow() {
		DBOperation.insertAllPlayLists("Road", app);
		DBOperation.insertAllPlayLists("Home", app);
		// The list starts with the "New song list..." row and then gives the names in the order
		// they were inserted.
		assertEquals(Arrays.asList("New song list...", "Road", "Home"), DBOperation.getAllPlayLists(app));
		// Existence is by exact name: another case or an extra letter does not match.
		assertTrue(DBOperation.queryPlayListIsExits("Road", app));
		assertFalse(DBOperation.queryPlayListIsExits("road", app));
		assertFalse(DBOperation.queryPlayListIsExits("Roads", app));
	}

	@Test
	public void playlistSongsKeepTheirOrderLoseVanishedSongsAndGoWithTheirList() {
		DBOperation.insertAllPlayLists("Road", app);
		DBOperation.insertAllPlayLists("Home", app);
		DBOperation.insertPlayListMedia(4, "Road", app);
		DBOperation.insertPlayListMedia(1, "Road", app);
		DBOperation.insertPlayListMedia(9, "Road", app); // not in the library
		DBOperation.insertPlayListMedia(1, "Home", app);
		DBOperation.insertPlayListMedia(9, "Home", app);
		// IDs come back in insertion order, including one the library lacks, and an unknown name
		// yields null rather than an empty list.
		assertEquals(Arrays.asList(4L, 1L, 9L), DBOperation.getAllRecentMediaIDs(app, "Road"));
		assertNull(DBOperation.getAllRecentMediaIDs(app, "Work"));

		// Reading titles keeps the order 4 then 1 and leaves out id 9, which the library does not
		// have.
		List<MediaBean> road = DBOperation.queryAllRecentMedias(app, "Road");
		assertEquals(2, road.size());
		assertEquals("Bright Day", road.get(0).getMusicTitle());
		assertEquals("Cold Rain", road.get(1).getMusicTitle());
		assertEquals(Arrays.asList(1L), DBOperation.getAllRecentMediaIDs(app, "Home")); // gone from every list

		// Deleting by name returns 2 here; afterwards neither the name nor its songs can be found,
		// while Home keeps its row.
		assertEquals(2, DBOperation.deleteAllPlayListsByName(app, "Road"));
		assertNull(DBOperation.getAllRecentMediaIDs(app, "Road"));
		assertEquals(Arrays.asList("New song list...", "Home"), DBOperation.getAllPlayLists(app));
		assertEquals(Arrays.asList(1L), DBOperation.getAllRecentMediaIDs(app, "Home"));
	}

	@Test
	public void aRenamedPlaylistKeepsItsSongs() {
		DBOperation.insertAllPlayLists("Road", app);
		DBOperation.insertPlayListMedia(4, "Road", app);
		// Renaming returns 1 and the song stays with the list under its new name.
		assertEquals(1, DBOperation.updatePlayListName("Road", "Trip", app));
		assertEquals(Arrays.asList("New song list...", "Trip"), DBOperation.getAllPlayLists(app));
		assertEquals(Arrays.asList(4L), DBOperation.getAllRecentMediaIDs(app, "Trip"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void albumsByUriAreThoseOfThatUri() throws Exception {
		List<Object> replies = new ArrayList<Object>();
		// The callback collects each message's obj; the album list is the first reply to arrive.
		Handler handler = new Handler(Looper.getMainLooper(), m -> replies.add(m.obj));
		// Media id 3 is appended to the external audio URI, so the lookup is for that one song's
		// album.
		GetMedia.getAblumsByUri(handler, app, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/3"); // Dark Road
		// Polls until the handler has received a reply, failing the test if none comes.
		assertTrue(SpeedScreens.waitFor(() -> !replies.isEmpty()));
		List<AlbumBean> albums = (List<AlbumBean>) replies.get(0);
		assertEquals(1, albums.size());
		assertEquals("Grey Sky", albums.get(0).getAlbumName());
	}
}
