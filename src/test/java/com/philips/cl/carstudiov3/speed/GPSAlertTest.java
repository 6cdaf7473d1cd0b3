/*
 * These tests check the speed and speed-camera alert overlay. Each test saves its preferences
 * first, then calls SpeedScreens.home, which copies those preferences into GPSInfo's static
 * fields, so the order matters. It then takes the overlay view from the window manager, feeds a
 * fix and positions through SpeedHost, and waits for the overlay to show or hide. The @After
 * closes every screen so static state doesn't leak into the next test.
 */
package com.philips.cl.carstudiov3.speed;

import static com.philips.cl.carstudiov3.home.Screens.idle;
import static com.philips.cl.carstudiov3.speed.SpeedScreens.overlay;
import static com.philips.cl.carstudiov3.speed.SpeedScreens.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.db.DBHelper;
import com.philips.cl.carstudiov3.db.DBOperation;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.home.Screens;
import com.quanevio.nakamichi.caradio.ShadowHeadUnitDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.SpeedHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi", shadows = ShadowHeadUnitDevice.class)
public class GPSAlertTest {

	/**
	 * Limit type 0 is mph and type 1 is km/h, as the third test's switch shows; every test starts
	 * from 60 mph.
	 */
	@Before
	public void limit60mph() {
		MusicSharePre.saveSpeedLimitType(0);
		MusicSharePre.saveMPHSpeedLimit(60);
		MusicSharePre.saveKMSpeedLimit(120);
	}

	@After
	public void close() {
		Screens.closeAll();
	}

	/**
	 * True when the shadow MediaPlayer behind GPSTools.mediaPlayer is started on the raw resource
	 * URI for this id, which tells the speed sound from the camera sound.
	 */
	private static boolean playing(int sound) {
		ShadowMediaPlayer player = shadowOf(GPSTools.mediaPlayer);
		return player.getState() == ShadowMediaPlayer.State.STARTED && player.getDataSource().equals(DataSource.toDataSource(
				RuntimeEnvironment.getApplication(), Uri.parse("android.resource://com.philips.cl.carstudiov3/" + sound)));
	}

	@Test
	public void overSpeedRaisesAlertAndTellsHeadUnit_okSnoozes10s_stopTurnsItOff() throws Exception {
		MusicSharePre.saveSpeedAlert(true);
		MusicSharePre.saveCameraAlert(false);
		SpeedScreens.home(true);
		View overlay = overlay();
		SpeedHost.fix(6);
		// The third argument is metres per second: 30 × 2.237 ≈ 67.1 mph, above the 60 limit.
		SpeedHost.drive(52.0, 5.0, 30f); // 67 mph
		assertTrue(waitShown(overlay.findViewById(R.id.speedAlertView), true));
		// The number shown is the configured limit, not the measured speed.
		assertEquals("60", ((TextView) overlay.findViewById(R.id.speedAlertNum)).getText().toString());
		assertEquals("mph", ((TextView) overlay.findViewById(R.id.speedAlertTypeText)).getText().toString());
		assertTrue(playing(R.raw.exceedspeedlimit_notify));
		// The head unit only gets this text because home(true) linked it.
		assertTrue(SpeedScreens.headUnitTexts().contains("Over the speed limit"));

		// OK hides the overlay for 10 s: it is still hidden at 9 s and back by 10.1 s, because the
		// speed never dropped.
		overlay.findViewById(R.id.speed_alert_ok).performClick();
		assertFalse(overlay.isShown());
		idle(9000);
		assertFalse(overlay.isShown());
		idle(1100);
		assertTrue(overlay.findViewById(R.id.speedAlertView).isShown());

		idle(1000);
		// Stop turns the alert off for good, in both the saved preference and GPSInfo.speedAlert.
		overlay.findViewById(R.id.speed_alert_stop).performClick();
		assertFalse(overlay.isShown());
		assertFalse(MusicSharePre.getSpeedAlert());
		assertFalse(GPSInfo.speedAlert);
	}

	@Test
	public void savedCameraWithin200mRaisesCameraAlert() throws Exception {
		// Two cameras near Hamburg whose longitudes sort one way as text and the other way as numbers.
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		for (String[] row : new String[][] {{"9.9927", "53.5503"}, {"10.0150", "53.5600"}}) {
			ContentValues values = new ContentValues();
			values.put("longitude", row[0]);
			values.put("latitude", row[1]);
			values.put("address", "<unknow>");
			values.put("date", DBOperation.getCurTime());
			db.getWritableDatabase().insert(DBOperation.CAMERARECORD_TABLE_NAME, null, values);
		}
		db.close();
		// Only the camera alert is on, so any overlay that shows must be the camera one.
		MusicSharePre.saveSpeedAlert(false);
		MusicSharePre.saveCameraAlert(true);
		SpeedScreens.home(false);
		View overlay = overlay();
		SpeedHost.fix(6);
		// 0.0012° of latitude × about 111 km per degree gives about 133 m, inside the 200 m
		// radius.
		SpeedHost.drive(53.5515, 9.9927, 10f); // 133 m north of the first camera
		assertTrue(waitShown(overlay.findViewById(R.id.cameraAlertView), true));
		// The shown number is the alert radius in metres.
		assertEquals("200", ((TextView) overlay.findViewById(R.id.cameraAlertNum)).getText().toString());
		assertTrue(playing(R.raw.exceedspeedcamera_notify));

		// 0.0027° of latitude is about 300 m, outside the radius, so the whole overlay hides.
		SpeedHost.drive(53.5530, 9.9927, 10f); // 300 m away: the alert ends
		assertTrue(waitShown(overlay, false));
	}

	/** The rules the alerts rest on: the limit in either unit, and a snooze that lapses once the cause is gone. */
	@Test
	public void speedLimitInBothUnitsAndASnoozeThatEndsWithItsCause() throws Exception {
		MusicSharePre.saveSpeedAlert(true);
		MusicSharePre.saveCameraAlert(false);
		SpeedScreens.home(false);
		// checkSpeedLimit takes m/s and converts to the current unit: 26.8 × 2.237 ≈ 59.95 mph
		// stays under 60, and 26.9 ≈ 60.2 mph goes over.
		assertFalse(GPSTools.checkSpeedLimit(null, 26.8f)); // 59.9 mph
		assertTrue(GPSTools.checkSpeedLimit(null, 26.9f));  // 60.2 mph
		MusicSharePre.saveSpeedLimitType(1);
		MusicSharePre.saveKMSpeedLimit(100);
		// In km/h the factor is 3.6: 27.7 × 3.6 = 99.72 is under 100, and 27.8 × 3.6 = 100.08 is
		// over.
		assertFalse(GPSTools.checkSpeedLimit(null, 27.7f)); // 99.7 km/h
		assertTrue(GPSTools.checkSpeedLimit(null, 27.8f));  // 100.1 km/h

		View overlay = overlay();
		SpeedHost.fix(6);
		// 30 × 3.6 = 108 km/h, over the 100 limit just set.
		SpeedHost.drive(52.0, 5.0, 30f); // 108 km/h
		assertTrue(waitShown(overlay.findViewById(R.id.speedAlertView), true));
		overlay.findViewById(R.id.speed_alert_ok).performClick();
		SpeedHost.drive(52.0, 5.0, 20f); // 72 km/h, below the limit again
		assertTrue(SpeedScreens.waitFor(() -> !GPSInfo.myHandler.hasMessages(2))); // its sound loop ends
		// 10.5 s is past the 10 s snooze, and the overlay stays hidden because the cause has gone.
		idle(10500);
		assertFalse(overlay.isShown());
	}
}
