/*
 * Checks the dialog that saves the car's current position as a camera spot, opened both from the
 * home Camera tile and from the head unit's camera key, with the head-unit device shadowed. Every
 * path waits until the dialog is finishing and only then reads the outcome: the camera records in
 * the database, the last toast and the texts sent to the head unit. SpeedHost supplies the
 * position, a fix followed by a drive to given coordinates, and GeocodeServer supplies the
 * address; stopping it forces the fallback address.
 */
package com.philips.cl.carstudiov3.camera;

import static com.philips.cl.carstudiov3.home.Screens.next;
import static com.philips.cl.carstudiov3.speed.SpeedScreens.headUnitTexts;
import static com.philips.cl.carstudiov3.speed.SpeedScreens.toast;
import static com.philips.cl.carstudiov3.speed.SpeedScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.philips.cl.carstudiov3.db.DBOperation;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.home.HomeMainActivity2;
import com.philips.cl.carstudiov3.home.Screens;
import com.philips.cl.carstudiov3.speed.GPSInfo;
import com.philips.cl.carstudiov3.speed.SpeedScreens;
import com.quanevio.nakamichi.caradio.HeadUnitHost;
import com.quanevio.nakamichi.caradio.ShadowHeadUnitDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import standin.GeocodeServer;
import standin.SpeedHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi", shadows = ShadowHeadUnitDevice.class)
public class OpenCameraDialogTest {

	@After
	public void close() {
		Screens.closeAll();
	}

	/**
	 * Reads the records fresh from the database on each call, so every assert sees the latest
	 * state.
	 */
	private static List<Map<String, Object>> saved() {
		return DBOperation.getCameraRecords(RuntimeEnvironment.getApplication());
	}

	/** Taps the Camera tile and picks a row of the dialog it opens; returns once the dialog is done. */
	private static void cameraTile(HomeMainActivity2 home, int row) throws Exception {
		// Tile 4 of page 0 opens the dialog; row 0 saves the position and row 1 toggles the camera
		// alert.
		Screens.tap(Screens.page(home, 0), 4);
		OpenCameraDialog dialog = next(OpenCameraDialog.class);
		Screens.pick(row);
		assertTrue(waitFor(dialog::isFinishing));
	}

	@Test
	public void savesPositionWithAddress_refusesItAgain_togglesCameraAlert() throws Exception {
		// Starts with the alert off, so the first toggle is known to switch it on.
		MusicSharePre.saveCameraAlert(false);
		HomeMainActivity2 home = SpeedScreens.home(true);
		// A fix comes before the drive so the dialog has a position to store.
		SpeedHost.fix(6);
		SpeedHost.drive(52.3740, 4.8897, 0f);

		cameraTile(home, 0);
		assertEquals(1, saved().size());
		assertEquals("Dam, 1012 JS Amsterdam, Netherlands", saved().get(0).get("address"));
		assertEquals("4.8897", saved().get(0).get("longitude"));
		assertEquals("Location saved!", toast());
		assertTrue(headUnitTexts().contains("Location saved"));
		assertEquals(1, GPSInfo.recordList.size());

		// The same position again adds no row: the count stays 1 and a different message reaches
		// both the toast and the head unit.
		cameraTile(home, 0);
		assertEquals(1, saved().size());
		assertEquals("Location already saved!", toast());
		assertTrue(headUnitTexts().contains("Location already saved"));

		// Each tap on row 1 flips GPSInfo.cameraAlert, here off to on and then back to off.
		cameraTile(home, 1);
		assertTrue(GPSInfo.cameraAlert);
		assertEquals("Alert on", toast());
		cameraTile(home, 1);
		assertEquals(false, GPSInfo.cameraAlert);
	}

	@Test
	public void headUnitCameraKey_failsWithoutFix_savesUnknownAddressWhenLookupFails() throws Exception {
		SpeedScreens.home(true);
		Screens.headUnit.pressNavigationKey(0x42); // the head unit's camera key
		HeadUnitHost.run(100);
		// No fix has been given yet, so the dialog finishes without storing a row and reports the
		// failure in both places.
		assertTrue(waitFor(next(OpenCameraDialog.class)::isFinishing));
		assertEquals("Could not save the location", toast());
		assertTrue(headUnitTexts().contains("Could not save the location"));
		assertEquals(0, saved().size());

		SpeedHost.fix(6);
		SpeedHost.drive(51.4416, 5.4697, 0f);
		// With the geocode server stopped the address lookup fails, yet the position is still
		// saved, with "<unknow>" as its address.
		GeocodeServer.stop();
		Screens.headUnit.pressNavigationKey(0x42);
		HeadUnitHost.run(100);
		assertTrue(waitFor(next(OpenCameraDialog.class)::isFinishing));
		assertEquals(1, saved().size());
		assertEquals("<unknow>", saved().get(0).get("address"));
		assertEquals("Location saved!", toast());
	}
}
