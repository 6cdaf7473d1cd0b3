/*
 * Tests the compass screen by pushing orientation-sensor events through Robolectric's sensor
 * shadow and reading back both the angle the dial turns to and the heading text, in portrait and
 * again after a switch to landscape. A second test builds the compass panel alone and checks its
 * width before and after setSmallSize, with the screen's smaller side set through
 * CaradioApp.screenMin. A third removes the sensor and checks the screen explains why and closes.
 */
package com.philips.cl.carstudiov3.compass;

import static com.philips.cl.carstudiov3.home.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.home.HomeMainActivity2;
import com.philips.cl.carstudiov3.home.Screens;
import com.philips.cl.carstudiov3.speed.SpeedScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class CompassMainActivityTest {

	@After
	public void close() {
		Screens.closeAll();
	}

	private static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	private static CompassMainActivity open(HomeMainActivity2 home) {
		Screens.tap(Screens.page(home, 1), 3); // the Compass tile
		return Screens.next(CompassMainActivity.class);
	}

	/** The sensor reports a heading and a roll; returns the angle the dial turns to. */
	private static float heading(CompassMainActivity compass, float azimuth, float roll) {
		Sensor sensor = sensors().getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// Values follow the orientation-sensor layout: azimuth first, pitch second (left at 0),
		// roll third.
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensor).setValues(new float[] {azimuth, 0f, roll}).build());
		// The end angle is read before idling, so it is the target of the dial's animation rather
		// than some frame on the way.
		float dial = SpeedScreens.endAngle(compass.findViewById(R.id.test));
		idle(0);
		return dial;
	}

	@Test
	public void showsHeadingAndTurnsDialInBothOrientations() throws Exception {
		CompassMainActivity compass = open(SpeedScreens.home(false));
		idle(500);
		// In portrait the dial turns against the heading: azimuth 100 gives -100, and the text
		// names the sector and the degrees.
		assertEquals(-100f, heading(compass, 100f, 0f), 0f);
		assertEquals("East\n100\u00b0", ((TextView) compass.findViewById(R.id.degreeText)).getText().toString());

		// Adding the land qualifier and passing the new configuration to the activity is what
		// switches it to its landscape handling.
		RuntimeEnvironment.setQualifiers("+land");
		compass.onConfigurationChanged(compass.getResources().getConfiguration());
		// held sideways: the phone's top points 90 degrees right of its heading
		assertEquals(60f, heading(compass, 300f, 5f), 0f); // -300
		// The shown 30 degrees fits 300 plus the 90-degree turn, wrapped past 360 (390 - 360 =
		// 30).
		assertEquals("Northeast\n30\u00b0", ((TextView) compass.findViewById(R.id.degreeText)).getText().toString());
	}

	@Test
	public void theDialTakesItsNewSizeAtTheNextLayout() {
		// The panel's size comes from this value: with 720 it lays out 800 wide, and 576 after
		// setSmallSize.
		CaradioApp.screenMin = 720;
		Activity host = Robolectric.setupActivity(Activity.class);
		CompassPanel panel = new CompassPanel(host, null);
		FrameLayout frame = new FrameLayout(host);
		frame.addView(panel);
		host.setContentView(frame);
		idle(100);
		assertEquals(800, panel.getWidth());
		// The new size only applies at the next layout pass, so the width is read after idling.
		panel.setSmallSize();
		idle(100);
		assertEquals(576, panel.getWidth());
	}

	@Test
	public void withoutSensorSaysSoAndCloses() throws Exception {
		HomeMainActivity2 home = SpeedScreens.home(false);
		// The sensor is removed after home is up but before the compass opens, so the screen finds
		// none when it starts.
		shadowOf(sensors()).removeSensor(sensors().getDefaultSensor(Sensor.TYPE_ORIENTATION));
		CompassMainActivity compass = open(home);
		assertTrue(Screens.dialogText().contains("This phone has no compass sensor."));
		Screens.press(R.id.cancel);
		assertTrue(compass.isFinishing());
	}
}
