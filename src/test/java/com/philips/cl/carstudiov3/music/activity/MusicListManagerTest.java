/*
 * Drives the music list menu from the now-playing screen through its album, artist and all-songs
 * entries, checking that a picked song becomes the current track and that its position is counted
 * within the list it came from. A second test checks which grid entry is highlighted and which
 * list value goes to the head unit as the user moves between entries. Each test starts from
 * player() and calls stop() after it, so no playback carries into the next test.
 */
package com.philips.cl.carstudiov3.music.activity;

import static com.philips.cl.carstudiov3.music.MusicRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.home.Screens;
import com.philips.cl.carstudiov3.music.baseview.ScrollBar;
import com.quanevio.nakamichi.caradio.ShadowHeadUnitDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** The music lists, opened from the now-playing screen's list button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadUnitDevice.class)
public class MusicListManagerTest {

	@After
	public void close() {
		stop();
	}

	@Test
	public void pickingASongFromAnAlbumAnArtistOrAllSongsPlaysIt() {
		MusicMainActivity main = player();

		// Grid positions used here are 1 for albums, 2 for artists and 3 for all songs. Position 0
		// is the playlist entry that MusicPlayListTest opens.
		click(grid(lists(main)), 1); // albums
		ListView albums = Screens.next(MusicAlbumActivity.class).findViewById(R.id.list_view);
		run(100);
		assertEquals(2, albums.getCount());
		click(albums, 1); // Grey Sky
		ListView songs = Screens.next(MusicShowItemActivity.class).findViewById(R.id.show_item_listview);
		run(1000);
		assertEquals(2, songs.getCount());
		click(songs, 1);
		run(1500);
		assertEquals("Dark Road  Ben  Grey Sky", title(main));
		// The album's second song shows "2/2", not its place in the whole library, so the playing
		// list is now the album's two songs.
		assertEquals("2/2", text(main, R.id.curSong));

		click(grid(lists(main)), 2); // artists
		ListView artists = Screens.next(MusicArtistActivity.class).findViewById(R.id.list_view);
		run(100);
		assertEquals(3, artists.getCount());
		click(artists, 0); // Anna
		songs = Screens.next(MusicShowItemActivity.class).findViewById(R.id.show_item_listview);
		run(1000);
		assertEquals(2, songs.getCount());
		click(songs, 1);
		run(1500);
		assertEquals("Bright Day  Anna  First Light", title(main));
		assertEquals("2/2", text(main, R.id.curSong));

		click(grid(lists(main)), 3); // all songs
		MusicSongActivity songList = Screens.next(MusicSongActivity.class);
		ListView all = songList.findViewById(R.id.list_view);
		run(100);
		assertEquals(5, all.getCount());
		click(all, 2);
		run(1500);
		assertEquals("Cold Rain  Ben  Grey Sky", title(main));
		// Index 2 of the five-song list shows as "3/5" because the list index is zero-based and
		// the display is one-based.
		assertEquals("3/5", text(main, R.id.curSong));

		// dragging the bar's thumb to its end shows the last song's letter
		ScrollBar bar = songList.findViewById(R.id.scrollBar);
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The move to y 100000 is far past the bar's length, so the progress clamps to its top,
		// which equals the five entries in the list.
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 100000, 0));
		assertEquals(5, bar.getProgress());
		assertEquals("E|", Screens.dialogText());
	}

	@Test
	public void theListCodesAgreeWithTheListScreens() throws Exception {
		MusicMainActivity main = player();
		lists(main);
		ActivityController<MusicAlbumActivity> albums = Robolectric.buildActivity(MusicAlbumActivity.class,
				new Intent(main, MusicAlbumActivity.class)).setup();
		run(100);
		assertEquals(2, listTitle()); // what the album screen tells the head unit
		albums.pause().stop().destroy();

		MusicListManager manager = lists(main); // back to the lists: Albums again
		// checked reads which background each grid cell was built from. After returning, of the
		// two cells checked, only position 1 (albums) may be highlighted.
		assertTrue(checked(grid(manager), 1));
		assertFalse(checked(grid(manager), 2));
		assertEquals(2, listTitle());

		headUnit.pressNavigationKey(0x56); // enter
		run(200);
		assertEquals(MusicAlbumActivity.class.getName(), Screens.startedActivity().getComponent().getClassName());
		headUnit.pressNavigationKey(0x52); // right: the next entry
		run(200);
		assertTrue(checked(grid(manager), 2));
		// Moving right from albums gives the value 3, one above the 2 sent for albums.
		assertEquals(3, listTitle());
	}

	/**
	 * The adapter's items are the cell views themselves, and the pressed background's resource id
	 * marks the selected entry.
	 */
	private static boolean checked(GridView grid, int position) {
		return shadowOf(((android.view.View) grid.getAdapter().getItem(position)).getBackground()).getCreatedFromResId()
				== R.drawable.mbutton_bg_press;
	}

	/**
	 * Returns byte 4 of the latest frame sent with the codes 0x17, 0x41. It fails if no such frame
	 * has been sent.
	 */
	private static int listTitle() {
		List<byte[]> f = sent(0x17, 0x41);
		return f.get(f.size() - 1)[4];
	}

}
