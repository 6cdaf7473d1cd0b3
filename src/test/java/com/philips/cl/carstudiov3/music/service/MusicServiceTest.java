package com.philips.cl.carstudiov3.music.service;

import static com.philips.cl.carstudiov3.music.MusicRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.music.activity.MusicMainActivity;
import com.quanevio.nakamichi.caradio.ShadowHeadUnitDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/** What MusicService plays next in each loop mode, and the call pause. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadUnitDevice.class)
public class MusicServiceTest {

	@After
	public void close() {
		stop();
	}

	@Test
	public void loopModesDecideWhatFollows() {
		MusicMainActivity main = player();
		// list repeat: previous from the first wraps to the last, and the end of the last to the first
		main.findViewById(R.id.prevBtn).performClick();
		run(1000);
		assertEquals("5/5", song(main));
		endTrack(main);
		assertEquals("1/5", song(main));

		// single repeat: the same track again from its start
		int sets = sent(0x14, 0x21).size();
		main.findViewById(R.id.repBtn).performClick();
		run(500);
		assertEquals(1, lastValue(0x14, 0x21));
		assertEquals(sets + 1, sent(0x14, 0x21).size()); // set once: nothing sends it round again
		endTrack(main);
		assertEquals("Alpha Song  Anna  First Light", title(main));
		assertTrue(MusicService.isMusicPlaying());

		// shuffle: another track
		main.findViewById(R.id.shuffleBtn).performClick();
		run(500);
		assertEquals(3, lastValue(0x14, 0x21));
		endTrack(main);
		assertNotEquals("1/5", song(main));
		assertTrue(MusicService.isMusicPlaying());
	}

	@Test
	public void aSongThatCannotBeReadIsSkipped() {
		MusicMainActivity main = player();
		ShadowMediaPlayer.addException(DataSource.toDataSource("/storage/emulated/0/Music/Bright Day.mp3"), new IOException("unreadable"));
		main.findViewById(R.id.nextBtn).performClick();
		run(2000);
		assertEquals("3/5", song(main));
		assertTrue(MusicService.isMusicPlaying());
	}

	@Test
	public void aCallPausesTheMusicAndItResumesAfter() {
		MusicMainActivity main = player();
		call(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(MusicService.isMusicPlaying());
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(MusicService.isMusicPlaying());
		call(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(MusicService.isMusicPlaying());
		assertEquals(0, lastValue(0x14, 0x0F)); // the screen tells the head unit it plays again
	}

	private static void call(int state) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		run(500);
	}

	/** Drags the seek bar to a second before the end and lets the track finish. */
	private static void endTrack(MusicMainActivity main) {
		SeekBar bar = main.findViewById(R.id.progress);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getMax() - 1000, true);
		run(2000);
	}

	private static String song(MusicMainActivity main) {
		return ((TextView) main.findViewById(R.id.curSong)).getText().toString();
	}
}
