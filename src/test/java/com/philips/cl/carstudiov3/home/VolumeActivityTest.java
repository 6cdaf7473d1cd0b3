package com.philips.cl.carstudiov3.home;

import static com.philips.cl.carstudiov3.home.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.home.baseview.VolumeView;
import com.quanevio.nakamichi.caradio.HeadUnitHost;
import com.quanevio.nakamichi.caradio.ShadowHeadUnitDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The footer and VolumeActivity: the dial, mute, auto-close and a tap outside. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadUnitDevice.class)
public class VolumeActivityTest {

	/**
	 * The application's AudioManager. closeAll clears the one VolumeActivity caches, so each
	 * test's volume screen reads this same service.
	 */
	private final AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);

	@After
	public void close() {
		// Disconnects the head unit if it is linked, destroys the opened screens newest first, and
		// resets the static flags that the next test reads.
		closeAll();
	}

	/** Opens the volume screen from the home footer's volume button. */
	private static VolumeActivity fromFooter(HomeMainActivity2 home) {
		// The click only records a started intent; next asserts that it names VolumeActivity and
		// then builds that activity.
		footer(home, 1).performClick();
		return next(VolumeActivity.class);
	}

	/**
	 * Down and up share one downTime and land on the same point 50 ms apart, so the view sees a
	 * single tap; the idle runs whatever the tap posted.
	 */
	private static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(50);
	}

	/** A touch on the top of the dial's ring: the middle of its range. */
	private static void dialTop(VolumeView dial) {
		// Both coordinates come from the width: on a 400 px dial this touches (200, 60), on the
		// ring above the centre.
		touch(dial, dial.getWidth() / 2f, dial.getWidth() * 0.15f);
	}

	private static void dialCentre(VolumeView dial) {
		touch(dial, dial.getWidth() / 2f, dial.getWidth() / 2f);
	}

	@Test
	public void footerNowPlayingReentersMusicWithoutTheHeadUnit() {
		MusicSharePre.saveWarningDialog(true);
		HomeMainActivity2 home = Screens.home();
		footer(home, 104).performClick();
		idle(100);
		// Only the started intent is read, so this works with no head unit installed and without
		// opening the music screen.
		assertEquals(com.philips.cl.carstudiov3.music.activity.MusicMainActivity.class.getName(), nextScreen());
	}

	@Test
	public void dialSetsThePhoneVolumeCentreMutesAndItClosesAfterFiveSeconds() {
		MusicSharePre.saveWarningDialog(true);
		VolumeActivity volume = fromFooter(Screens.home());
		VolumeView dial = volume.findViewById(R.id.volumeView);
		// Starting from 1 means the assertion below sees a real change; with a maximum of 15, the
		// top of the ring must give 15 / 2 = 7.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		dialTop(dial);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		dialCentre(dial);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		dialTop(dial); // turning the dial unmutes, so the centre mutes again after it
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		dialCentre(dial);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		// A second tap on the centre toggles mute off again.
		dialCentre(dial);
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

		// The screen must still be open after 4.9 s of idle time and finishing by 5.1 s.
		idle(4900);
		assertFalse(volume.isFinishing());
		idle(200);
		assertTrue(volume.isFinishing());
	}

	@Test
	public void tapOutsideTheDialClosesIt() {
		MusicSharePre.saveWarningDialog(true);
		VolumeActivity volume = fromFooter(Screens.home());
		View root = volume.findViewById(R.id.root);
		// x = 2 at half the height is near the left edge, off the dial.
		touch(root, 2, root.getHeight() / 2f);
		assertTrue(volume.isFinishing());
	}

	@Test
	public void linkedDialSetsTheHeadUnitsVolumeAndMute() {
		HomeMainActivity2 home = connectedHome();
		VolumeActivity volume = fromFooter(home);
		VolumeView dial = volume.findViewById(R.id.volumeView);
		dialTop(dial);
		HeadUnitHost.run(200);
		assertEquals(25, headUnit.get(0x00));
		dialCentre(dial);
		HeadUnitHost.run(200);
		assertEquals(0, headUnit.get(0x0F)); // muted
		assertEquals(home.getString(R.string.music_mute_text), ((TextView) volume.findViewById(R.id.titleTv)).getText().toString());
	}

	@Test
	public void headUnitVolumeAndMuteReportsOpenTheVolumeScreen() {
		connectedHome();
		// fromHeadUnit wraps this body as 00 05 13 00 00 1E 36: the length byte is 4 + 1 = 5, and
		// the checksum is 5 + 0x13 + 0 + 0 + 30 = 54.
		fromHeadUnit(0x13, 0x00, 0x00, 30); // volume turned on the head unit
		// Taking the intent consumes it, so it is passed on to open here, not to next.
		Intent opened = startedActivity();
		assertEquals(VolumeActivity.class.getName(), opened.getComponent().getClassName());
		VolumeActivity volume = open(VolumeActivity.class, opened);
		fromHeadUnit(0x13, 0x0F, 0x00, 0x06); // muted on the head unit
		assertTrue(VolumeActivity.isMute);
		assertEquals(volume.getString(R.string.music_mute_text), ((TextView) volume.findViewById(R.id.titleTv)).getText().toString());
	}
}
