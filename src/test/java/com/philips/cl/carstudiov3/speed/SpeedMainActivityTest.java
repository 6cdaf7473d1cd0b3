/*
 * These tests open SpeedMainActivity from the home screen's Speed tile and read the needle's end
 * angle for a speed in mph and in km/h. They pick the limit on the portrait gallery or the
 * landscape wheel, toggle the unit and the alert, and check the warning given when there is no
 * fix. open() decides whether a fix exists before the tile is tapped, and @After closes every
 * screen.
 */
package com.philips.cl.carstudiov3.speed;

import static com.philips.cl.carstudiov3.home.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.home.HomeMainActivity2;
import com.philips.cl.carstudiov3.home.Screens;
import com.quanevio.nakamichi.caradio.ShadowHeadUnitDevice;
import com.philips.cl.carstudiov3.speed.baseview.PortGalleryView;
import com.philips.cl.carstudiov3.speed.baseview.SpeedGallery;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.SpeedHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi", shadows = ShadowHeadUnitDevice.class)
public class SpeedMainActivityTest {

	@After
	public void close() {
		Screens.closeAll();
	}

	/**
	 * Every call resets the limits to 60 mph and 120 km/h with the alert on, so each test starts
	 * from the same settings.
	 */
	private SpeedMainActivity open(boolean located) throws Exception {
		MusicSharePre.saveSpeedLimitType(0);
		MusicSharePre.saveMPHSpeedLimit(60);
		MusicSharePre.saveKMSpeedLimit(120);
		MusicSharePre.saveSpeedAlert(true);
		// The head unit is linked only in the unlocated case, where the test checks that the
		// no-fix warning also reaches its display.
		HomeMainActivity2 home = SpeedScreens.home(!located);
		if (located) SpeedHost.fix(6);
		Screens.tap(Screens.page(home, 1), 0); // the Speed tile
		return Screens.next(SpeedMainActivity.class);
	}

	/**
	 * SpeedScreens.endAngle rounds to whole degrees, so the angle is compared exactly.
	 */
	private static float pointer(SpeedMainActivity speed) {
		return SpeedScreens.endAngle(speed.findViewById(R.id.speed_pointer));
	}

	/**
	 * A down and an up at the same point, 50 ms apart, followed by a 1 s idle so the view's
	 * reaction to the tap has run.
	 */
	private static void tap(View v, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(1000);
	}

	@Test
	public void showsSpeedInUnit_picksLimitInGallery_togglesUnitAndAlert() throws Exception {
		SpeedMainActivity speed = open(true);
		SpeedHost.drive(52.0, 5.0, 30f);
		// 67.1 mph × 2 − 130 ≈ 4.2, which rounds to 4.
		assertEquals(4f, pointer(speed), 0f); // 67 mph: 2 degrees a unit from -130 at 0

		SpeedGallery gallery = (SpeedGallery) speed.findViewById(R.id.gallery);
		// Setting the position directly must save the limit both to preferences and to
		// GPSInfo.mphSpeedLimit; position 7 gives 70.
		gallery.setSelection(7); // the Gallery's own fling never settles under a paused clock
		idle(0);
		assertEquals(7, gallery.getSelectedItemPosition());
		assertEquals(70, MusicSharePre.getMPHSpeedLimit());
		assertEquals(70, GPSInfo.mphSpeedLimit);

		// The unit toggle sets GPSInfo.speedLimitType to 1 and leaves the stored km/h limit at
		// 140.
		speed.findViewById(R.id.speedTypeImg).performClick();
		assertEquals(1, GPSInfo.speedLimitType);
		assertEquals(140, MusicSharePre.getKMSpeedLimit());
		SpeedHost.drive(52.0, 5.0, 30f);
		// 30 m/s × 3.6 = 108 km/h, and −130 + 108 = −22.
		assertEquals(-22f, pointer(speed), 0f); // 108 km/h: 1 degree a unit from -130 at 0

		// Each toggle sets GPSInfo.speedAlert and shows its own toast.
		speed.findViewById(R.id.speed_alert_off).performClick();
		assertFalse(GPSInfo.speedAlert);
		assertEquals("Alert off", SpeedScreens.toast());
		speed.findViewById(R.id.speed_alert_on).performClick();
		assertTrue(GPSInfo.speedAlert);
		assertEquals("Alert on", SpeedScreens.toast());
	}

	@Test
	public void warnsWithoutFix_picksLimitOnWheelInLandscape() throws Exception {
		SpeedMainActivity speed = open(false);
		assertEquals("Could not save the location", SpeedScreens.toast());
		assertTrue(SpeedScreens.headUnitTexts().contains("Could not save the location"));

		// The activity is told of the new qualifiers by hand and is then queried as the same
		// instance, so its landscape views must replace the gallery.
		RuntimeEnvironment.setQualifiers("+land");
		speed.onConfigurationChanged(speed.getResources().getConfiguration());
		idle(1000);
		PortGalleryView wheel = (PortGalleryView) speed.findViewById(R.id.portGallery);
		assertTrue(wheel.isShown());
		assertFalse(speed.findViewById(R.id.gallery).isShown());
		// The wheel shows five rows, so 3.5 rows down is the middle of the fourth row, one below
		// the centre row at 2.5; for a height of 500, y = 350 against 250.
		int row = wheel.getHeight() / 5;
		tap(wheel, wheel.getWidth() / 2f, row * 3.5f); // the row below the current one
		assertEquals(7, wheel.getCurrentItem());
		assertEquals(70, GPSInfo.mphSpeedLimit);
	}
}
