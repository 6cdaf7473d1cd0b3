/*
 * Starts playback from the library and checks the now-playing screen's title, counter, duration
 * and cover, along with the frames sent to the head unit. It then changes track with buttons,
 * swipes and head-unit keys, and moves within a track by long press and by seek bar. The helpers
 * playTime and id3 read the most recent frame of their code pair. Each test gets a fresh player(),
 * and stop() runs after it.
 */
package com.philips.cl.carstudiov3.music.activity;

import static com.philips.cl.carstudiov3.music.MusicRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.BitmapCache;
import com.philips.cl.carstudiov3.music.service.MusicService;
import com.quanevio.nakamichi.caradio.ShadowHeadUnitDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import standin.MediaHost;

/** Now playing, from the home screen's Music tile with the head unit connected. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadUnitDevice.class)
public class MusicMainActivityTest {

	@After
	public void close() {
		stop();
	}

	@Test
	public void playsTheLibraryShowsTheTrackAndTellsTheHeadUnit() {
		MusicMainActivity main = player();
		// first song by title, with its cover after the flip
		assertTrue(MusicService.isMusicPlaying());
		// The title line joins title, artist and album with two spaces between each.
		assertEquals("Alpha Song  Anna  First Light", title(main));
		assertEquals("1/5", text(main, R.id.curSong));
		assertEquals("03:20", text(main, R.id.endTime));
		// assertSame, not assertEquals, because the shown bitmap must be the very instance the
		// cache holds for the cover.
		assertSame(BitmapCache.getInstance().getBitmap(MediaHost.cover(RuntimeEnvironment.getApplication())),
				((BitmapDrawable) ((ImageView) main.findViewById(R.id.musicImg)).getDrawable()).getBitmap());
		// id3 decodes the whole frame, header bytes included, so only containment can be checked.
		assertTrue(id3().contains("Alpha Song") && id3().contains("First Light") && id3().contains("Anna"));
		assertEquals(0, lastValue(0x14, 0x0F)); // playing

		main.findViewById(R.id.playBtn).performClick();
		run(500);
		assertFalse(MusicService.isMusicPlaying());
		assertEquals(1, lastValue(0x14, 0x0F)); // paused
		main.findViewById(R.id.playBtn).performClick();
		run(500);
		assertTrue(MusicService.isMusicPlaying());
		assertEquals(0, lastValue(0x14, 0x0F));
	}

	@Test
	public void buttonsSwipeAndHeadUnitKeysChangeTheTrack() throws Exception {
		MusicMainActivity main = player();
		main.findViewById(R.id.nextBtn).performClick();
		run(1000);
		assertEquals("Bright Day  Anna  First Light", title(main));
		assertEquals("2/5", text(main, R.id.curSong));
		assertTrue(id3().contains("Bright Day"));
		main.findViewById(R.id.prevBtn).performClick();
		run(1000);
		assertEquals("1/5", text(main, R.id.curSong));

		// Starting at 500 and ending at 100 makes a 400-pixel right-to-left move within 100 ms.
		swipe(main, 500, 100); // right to left: next
		run(1000);
		assertEquals("2/5", text(main, R.id.curSong));
		swipe(main, 100, 250); // too short
		run(1000);
		assertEquals("2/5", text(main, R.id.curSong));

		headUnit.pressMusicKey(2); // next
		run(1000);
		assertEquals("Cold Rain  Ben  Grey Sky", title(main));
		headUnit.pressMusicKey(0); // play/pause
		run(500);
		assertFalse(MusicService.isMusicPlaying());
	}

	@Test
	public void longPressAndSeekBarMoveInTheTrack() {
		MusicMainActivity main = player();
		View next = main.findViewById(R.id.nextBtn);
		next.performLongClick(); // +5 s now and every 0.9 s while held
		run(2000);
		int held = seconds(text(main, R.id.startTime));
		// Checked only as a lower bound, because both the jumps and normal playback add time
		// during the two seconds.
		assertTrue("at " + held, held >= 18);
		next.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		run(2000);
		int after = seconds(text(main, R.id.startTime));
		// After release only normal playback should move the clock, so two seconds of run add at
		// most about three seconds.
		assertTrue("at " + after, after - held <= 3);
		assertEquals("Alpha Song  Anna  First Light", title(main));

		SeekBar bar = main.findViewById(R.id.progress);
		// The listener is called directly with fromUser true, as a drag would call it. 120000 is
		// in the bar's units and must read back as 120 or 121 seconds.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 120000, true);
		run(1000);
		int sought = seconds(text(main, R.id.startTime));
		assertTrue("at " + sought, sought >= 120 && sought <= 121);
		assertEquals(sought, playTime()); // the head unit's clock follows
	}


	private static int seconds(String time) {
		// Parses "mm:ss" with two-digit minutes, so "03:20" gives 3 × 60 + 20 = 200.
		return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
	}

	/** Play time the head unit got last, in seconds. */
	private static int playTime() {
		byte[] f = sent(0x14, 0x10).get(sent(0x14, 0x10).size() - 1);
		// Reads bytes 4 and 5 as a big-endian unsigned value, so 0x00, 0x78 gives 120. Masking
		// with 0xFF keeps a byte such as 0x80 from turning negative.
		return (f[4] & 0xFF) * 256 + (f[5] & 0xFF);
	}

	/** The last track information the head unit got, as text. */
	private static String id3() {
		byte[] f = sent(0x14, 0x11).get(sent(0x14, 0x11).size() - 1);
		return new String(f, StandardCharsets.UTF_8);
	}

	private static void swipe(MusicMainActivity main, int fromX, int toX) {
		long t = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		// Both events share the down time t, and the up comes 100 ms later at the same height, so
		// swipes differ only in x distance.
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
	}
}
