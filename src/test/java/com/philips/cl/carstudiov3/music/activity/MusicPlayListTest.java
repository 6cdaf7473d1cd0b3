/*
 * Walks a playlist through its life: naming it in the create row's dialog, adding two songs on the
 * add screen, playing from it and deleting it by long press. The playlist screen gets its own
 * controller, so the test can pause and resume it around the screens it opens, and the @After hook
 * destroys it. The checks read the list rows, the frames sent to the head unit and the database
 * through DBOperation.
 */
package com.philips.cl.carstudiov3.music.activity;

import static com.philips.cl.carstudiov3.music.MusicRun.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.db.DBOperation;
import com.philips.cl.carstudiov3.home.Screens;
import com.quanevio.nakamichi.caradio.ShadowHeadUnitDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Playlists, from the music lists: create, fill, play, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadUnitDevice.class)
public class MusicPlayListTest {
	/**
	 * Kept as a field so close() can destroy it. It stays null if the test fails before the screen
	 * is built.
	 */
	private ActivityController<MusicPlayList> playlists;

	@After
	public void close() {
		if (playlists != null) playlists.destroy();
		stop();
	}

	@Test
	public void aPlaylistIsCreatedFilledPlayedAndDeleted() throws Exception {
		MusicMainActivity main = player();
		click(grid(lists(main)), 0);
		// Built from the intent the grid tap started, rather than through Screens.next, so the
		// test keeps the controller for pause and resume.
		playlists = Robolectric.buildActivity(MusicPlayList.class, Screens.startedActivity()).setup();
		ListView rows = playlists.get().findViewById(R.id.list_view);
		run(100);
		assertEquals(1, rows.getCount()); // the create row

		click(rows, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText name = find(dialog, EditText.class).get(0);
		// The dialog must stay open on an empty name, so the same dialog then takes the valid
		// name.
		ok(dialog); // an empty name is refused
		assertTrue(dialog.isShowing());
		name.setText("Road");
		ok(dialog);
		assertFalse(dialog.isShowing());

		playlists.pause();
		MusicAddPlayListSongActivity add = Screens.next(MusicAddPlayListSongActivity.class);
		run(100);
		ListView songs = add.findViewById(R.id.list_view);
		assertEquals(5, songs.getCount());
		click(songs, 0); // Alpha Song
		click(songs, 3); // Dark Road
		add.findViewById(R.id.endBtn).performClick(); // save
		// Saving completes later. Each round sleeps 10 ms of real time and runs 10 ms of queued
		// work, and the loop gives up after 100 rounds, about one second.
		for (int i = 0; i < 100 && !add.isFinishing(); i++) {
			Thread.sleep(10);
			run(10);
		}
		assertTrue(add.isFinishing());
		playlists.resume();
		run(100);
		// There are two rows now: the create row plus "Road".
		assertEquals(2, rows.getCount());
		assertEquals("Road", rows.getAdapter().getItem(1));

		click(rows, 0); // the same name again is refused
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		find(dialog, EditText.class).get(0).setText("Road");
		ok(dialog);
		assertTrue(dialog.isShowing());
		// The refusal shows the music_list_exists text somewhere in the dialog. find collects
		// every TextView, so the match does not depend on layout.
		assertTrue(find(dialog, TextView.class).stream().anyMatch(t -> t.getText().toString().equals(playlists.get().getString(R.string.music_list_exists))));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		run(100);
		assertNull(Screens.startedActivity());

		// the head unit's next/previous entry keys reach the playlists: the list title is sent again
		int titles = sent(0x17, 0x41).size();
		playlists.get().sendBroadcast(new Intent("MUSIC_CON_NEXT_OPTION"));
		playlists.get().sendBroadcast(new Intent("MUSIC_CON_PREV_OPTION"));
		run(100);
		assertEquals(titles + 2, sent(0x17, 0x41).size());
		// The first of the two new frames, from the next-entry broadcast, carries 4 at byte 4.
		assertEquals(4, sent(0x17, 0x41).get(titles)[4]);

		click(rows, 1); // open it and play
		playlists.pause();
		ListView recent = Screens.next(MusicRecentActivity.class).findViewById(R.id.list_view);
		run(100);
		// The playlist holds the two songs picked above, so index 1 plays the second of them and
		// shows "2/2".
		assertEquals(2, recent.getCount());
		click(recent, 1);
		run(1500);
		assertEquals("Dark Road  Ben  Grey Sky", title(main));
		assertEquals("2/2", text(main, R.id.curSong));
		main.findViewById(R.id.nextBtn).performClick();
		run(1000);
		// Next after the last song of the two-song list wraps back to its first.
		assertEquals("Alpha Song  Anna  First Light", title(main));

		playlists.resume();
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 0); // delete it
		run(100);
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(playlists.get().getString(R.string.music_list_delete), ((android.view.MenuItem) menu.getAdapter().getItem(0)).getTitle());
		click(menu, 0);
		assertEquals(1, rows.getCount());
		// After deletion the store has no songs under the name, and one playlist is left.
		assertNull(DBOperation.getAllRecentMediaIDs(playlists.get(), "Road"));
		assertEquals(1, DBOperation.getAllPlayLists(playlists.get()).size());
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(100);
	}

	private static <T extends android.view.View> List<T> find(AlertDialog dialog, Class<T> type) {
		List<T> out = new ArrayList<>();
		// Screens.find walks the dialog's whole view tree and adds each view of the given type to
		// out.
		Screens.find(dialog.getWindow().getDecorView(), type, out);
		return out;
	}
}
