package com.philips.cl.carstudiov3.usb;

import static com.philips.cl.carstudiov3.home.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.home.HomeMainActivity2;
import com.quanevio.nakamichi.caradio.HeadUnitHost;
import com.quanevio.nakamichi.caradio.ShadowHeadUnitDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The head unit's USB stick and SD card sources, from the home screen's tiles (page 2: USB 4, SD
 * card 5) with the stand-in head unit, whose library is Album A (Track 01-03.mp3) and
 * Album B (Song 1-2.mp3).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadUnitDevice.class)
public class USBSourcesTest {

	private USBSearchMainActivity search;

	@After
	public void close() {
		closeAll();
	}

	@Test
	public void sourceScreenShowsWhatTheHeadUnitPlaysAndItsKeysSteerIt() {
		HomeMainActivity2 home = connectedHome();
		USBMainActivity usb = tapSource(home, 5, USBMainActivity.class);
		assertEquals(label(R.string.sdcard), text(usb, R.id.titleTv));
		assertPlaying(usb, "Track 01", "001 / 002", "0001 / 0005");
		assertEquals("00:00", text(usb, R.id.startTime));

		usb.findViewById(R.id.nextBtn).performClick();
		HeadUnitHost.run(300);
		assertPlaying(usb, "Track 02", "001 / 002", "0002 / 0005");
		usb.findViewById(R.id.prevBtn).performClick();
		usb.findViewById(R.id.prevBtn).performClick();
		HeadUnitHost.run(300);
		assertPlaying(usb, "Song 2", "002 / 002", "0005 / 0005");
		usb.findViewById(R.id.playBtn).performClick();
		HeadUnitHost.run(300);
		assertEquals(1, lastKey()); // pause
		usb.findViewById(R.id.playBtn).performClick();
		HeadUnitHost.run(300);
		assertEquals(0, lastKey()); // play

		fromHeadUnit(0x13, 0x10, 0x00, 0x4B); // play time 75 s
		assertEquals("01:15", text(usb, R.id.startTime));
		fromHeadUnit(0x13, 0x21, 0x00, 0x03); // shuffle
		assertEquals(R.drawable.shuffle_on_icon, icon(usb, R.id.shuffleBtn));
		fromHeadUnit(0x13, 0x21, 0x00, 0x01); // repeat one
		assertEquals(R.drawable.rep_one_on_icon, icon(usb, R.id.repBtn));
		assertEquals(R.drawable.shuffle_off_icon, icon(usb, R.id.shuffleBtn));

		// the USB tile while the screen is open: the head unit switches, the screen follows
		tap(page(home, 1), 4);
		HeadUnitHost.run(3500);
		assertNull(startedActivity());
		assertEquals(2, headUnit.get(0x0E));
		assertEquals(label(R.string.usb), text(usb, R.id.titleTv));
	}

	@Test
	public void searchBrowsesTheHeadUnitsFoldersAndFilesAndOkPlaysThePick() {
		USBMainActivity usb = tapSource(connectedHome(), 4, USBMainActivity.class);
		assertEquals(label(R.string.usb), text(usb, R.id.titleTv));

		USBSearchFolderActivity folders = browse(usb, 1, USBSearchFolderActivity.class, true);
		assertBrowsing(folders, "001", " / 002", "Album A");
		folders.findViewById(R.id.nextBtn).performClick();
		HeadUnitHost.run(300);
		assertBrowsing(folders, "002", " / 002", "Album B");
		folders.findViewById(R.id.okBtn).performClick();
		HeadUnitHost.run(300);
		assertTrue(folders.isFinishing());
		assertTrue(search.isFinishing());
		assertPlaying(usb, "Song 1", "002 / 002", "0004 / 0005");

		USBSearchFileActivity files = browse(usb, 2, USBSearchFileActivity.class, false);
		assertBrowsing(files, "0001", " / 0002", "Song 1.mp3");
		files.findViewById(R.id.prevBtn).performClick();
		HeadUnitHost.run(300);
		assertBrowsing(files, "0002", " / 0002", "Song 2.mp3");
		files.findViewById(R.id.okBtn).performClick();
		HeadUnitHost.run(300);
		assertTrue(files.isFinishing());
		assertTrue(search.isFinishing());
		assertPlaying(usb, "Song 2", "002 / 002", "0005 / 0005");
	}

	/**
	 * Browse replies the head unit sends with no browse screen open open one with the reply; later
	 * ones go to it. Numbers are unsigned, high byte first; names decode by their encoding byte.
	 */
	@Test
	public void browseRepliesOpenTheirScreenAndParseNumbersNamesAndShortFrames() {
		tapSource(connectedHome(), 4, USBMainActivity.class);
		fromHeadUnit(0x13, 0x3B, 1, 0, 0x01, 0x2C, 0x00, 0xFF, 0, 9, 5, 0, 'C', 'a', 'f', 0xE9);
		Intent started = startedActivity();
		assertEquals(USBSearchFolderActivity.class.getName(), started.getComponent().getClassName());
		USBSearchFolderActivity folders = open(USBSearchFolderActivity.class, started);
		assertBrowsing(folders, "255", " / 300", "Café");
		fromHeadUnit(0x13, 0x3B, 1, 0, 0, 2, 0, 1, 0, 9, 5, 1, 0xFF, 0xFE, 0xD6, 0); // UTF-16, BOM
		assertBrowsing(folders, "001", " / 002", "Ö");
		fromHeadUnit(0x13, 0x3B, 1, 0, 0, 2, 0, 2, 0, 9, 9, 0, 'n', 'o'); // name runs past the end
		assertBrowsing(folders, "002", " / 002", label(R.string.music_unknow));
		fromHeadUnit(0x13, 0x3B, 1, 0, 0, 7, 0, 3, 0); // 11 bytes: too short for the name length
		assertBrowsing(folders, "000", " / 000", label(R.string.music_unknow));

		fromHeadUnit(0x13, 0x3B, 2, 0, 0x12, 0x34, 0x01, 0x00, 0, 0, 5, 2, 0x65, 0xE5, 0x67, 0x2C);
		USBSearchFileActivity files = open(USBSearchFileActivity.class, startedActivity());
		assertBrowsing(files, "0256", " / 4660", "日本"); // UTF-16 big endian
		fromHeadUnit(0x13, 0x3B, 2, 0, 0, 2, 0, 1, 0, 0, 6, 3, 'C', 'a', 'f', 0xC3, 0xA9);
		assertBrowsing(files, "0001", " / 0002", "Café"); // UTF-8
		fromHeadUnit(0x13, 0x3B, 2, 0, 0, 7, 0, 3, 0);
		assertBrowsing(files, "0000", " / 0000", label(R.string.music_unknow));
		assertNull(startedActivity());
	}

	@Test
	public void withoutStickOrCardTheTileSaysSoAndOkCloses() throws Exception {
		HomeMainActivity2 home = connectedHome();
		headUnit.insert(false, false);
		HeadUnitHost.run(300);
		int mode = headUnit.get(0x0E);
		assertNotAvailable(home, 4, R.string.usb, R.string.usb_not_insert_info);
		assertNotAvailable(home, 5, R.string.sdcard, R.string.have_no_sdcard_info);
		assertEquals(mode, headUnit.get(0x0E)); // the head unit was not asked to switch
	}

	/** Taps a source tile of page 2, lets the head unit switch, and opens the screen the app starts. */
	private static <T extends Activity> T tapSource(HomeMainActivity2 home, int slot, Class<T> type) {
		tap(page(home, 1), slot);
		HeadUnitHost.run(3500);
		Intent started = startedActivity();
		drain(); // the mode is sent, and answered, more than once
		assertEquals(type.getName(), started.getComponent().getClassName());
		T screen = open(type, started);
		HeadUnitHost.run(300);
		return screen;
	}

	/**
	 * The header's search button, then folder (1) or file (2) search; the head unit's reply comes
	 * before or after the browse screen is up, and that one screen shows it.
	 */
	private <T extends Activity> T browse(USBMainActivity usb, int button, Class<T> type, boolean replyFirst) {
		usb.findViewById(R.id.endBtn).performClick();
		search = next(USBSearchMainActivity.class);
		search.findViewById(button).performClick();
		if (replyFirst) HeadUnitHost.run(300);
		T screen = next(type);
		HeadUnitHost.run(300);
		assertNull(startedActivity());
		return screen;
	}

	private static void assertNotAvailable(HomeMainActivity2 home, int slot, int title, int message) {
		tap(page(home, 1), slot);
		ActivityController<USBNotInsertActivity> c = Robolectric.buildActivity(USBNotInsertActivity.class, startedActivity()).setup();
		assertEquals(label(title), text(c.get(), R.id.titleTv));
		assertTrue(dialogText().contains(label(message)));
		press(R.id.cancel);
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
	}

	private static void assertPlaying(Activity usb, String song, String folder, String number) {
		assertEquals(song, text(usb, R.id.music_name));
		assertEquals(folder, text(usb, R.id.curFolderNum));
		assertEquals(number, text(usb, R.id.curSongNum));
	}

	private static void assertBrowsing(Activity screen, String number, String total, String name) {
		assertEquals(number, text(screen, R.id.fileNumber));
		assertEquals(total, text(screen, R.id.fileTotal));
		assertEquals(name, text(screen, R.id.search_name));
	}

	/** The last USB/SD key the head unit got: 0 play, 1 pause, 2 next, 3 previous. */
	private static int lastKey() {
		int key = -1;
		for (byte[] f : headUnit.received()) {
			if (f[2] == 0x14 && f[3] == 0x0F) key = f[5];
		}
		return key;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String label(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}
}
