/*
 * Exercises the settings list that home's Tools tile opens, tapping rows by position and checking
 * stored settings, system settings, started intents and toasts. open taps the tile and takes the
 * new screen through Screens. row builds a fresh row view from the adapter, so click and value see
 * current data. Where home must apply a setting, backHome delivers the settings screen's result to
 * home the way a finishing activity would. Most tests run without the head unit through
 * openUnlinked; the last one builds home connected and checks the frames the head unit received.
 */
package com.philips.cl.carstudiov3.settings;

import static com.philips.cl.carstudiov3.home.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.camera.CameraMainActivity;
import com.philips.cl.carstudiov3.db.DBOperation;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.home.HomeMainActivity2;
import com.philips.cl.carstudiov3.home.Screens;
import com.quanevio.nakamichi.caradio.HeadUnitHost;
import com.quanevio.nakamichi.caradio.ShadowHeadUnitDevice;

import standin.MediaHost;
import standin.SoundHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** The settings screen as the Tools tile opens it, row by row. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadUnitDevice.class)
public class SettingsMainActivityTest {

	private HomeMainActivity2 home;
	private SettingsMainActivity settings;

	@After
	public void close() {
		closeAll();
	}

	private void open(HomeMainActivity2 from) {
		home = from;
		tap(page(home, 1), 1); // Tools
		settings = next(SettingsMainActivity.class);
	}

	private void openUnlinked() {
		MusicSharePre.saveWarningDialog(true);
		open(Screens.home());
	}

	private View row(int position) {
		ListView list = settings.findViewById(R.id.settings_list);
		// With a null convertView the adapter builds a new row on each call, so its texts reflect
		// the current setting.
		return list.getAdapter().getView(position, null, list);
	}

	private void click(int position) {
		ListView list = settings.findViewById(R.id.settings_list);
		// The click goes through the list's item listener; 400 ms of idling lets any dialog or
		// screen it opens appear.
		list.performItemClick(row(position), position, 0);
		idle(400);
	}

	private String value(int position) {
		return ((TextView) row(position).findViewById(R.id.settings_item_text_content)).getText().toString();
	}

	/** Hands the settings screen's result back to home, as the platform does when it closes. */
	private void backHome() {
		ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		// Home must have started settings with the wallpaper request code for the result to reach
		// it.
		assertEquals(HomeMainActivity2.REQUEST_MODIFY_WALLPAPER, asked.requestCode);
		// The data is null, so home sees only the result code that settings set.
		shadowOf(home).receiveResult(asked.intent, shadowOf(settings).getResultCode(), null);
	}

	@Test
	public void toggleRowsKeepTheirSetting() throws Exception {
		openUnlinked();
		// Rows are addressed by position: 0 auto connect, 1 sound, 2 vibration, 6 always on, 9
		// full screen.
		click(0);
		assertTrue(MusicSharePre.getSettingAutoConnect());
		click(2);
		assertFalse(MusicSharePre.getSettingVibration());

		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld()); // always on, taken by home
		click(6);
		assertFalse(MusicSharePre.getSettingAlwaysOn());
		// Turning always on off releases the wake lock that home holds.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		click(9);
		assertTrue(MusicSharePre.getSettingFullScreen());
		click(1);
		assertTrue(MusicSharePre.getSettingSound());
		backHome();
		// SoundHost is installed before the footer press, which plays the click through
		// CaradioApp.mp.
		SoundHost.install();
		footer(home, 1).performClick(); // a button now plays the click
		assertTrue(CaradioApp.mp.isPlaying());
		// Full screen has taken effect on home's window once the result came back.
		assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void wallpaperFromTheGalleryOrAPhotoCroppedForBothOrientationsThenDefault() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the wallpaper is stored in the background
		openUnlinked();
		click(7);
		pick(0); // gallery
		ShadowActivity s = shadowOf(settings);
		ShadowActivity.IntentForResult ask = s.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, ask.intent.getAction());
		// The gallery returns a media URI; settings then asks for two crops.
		s.receiveResult(ask.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		for (int crop = 0; crop < 2; crop++) { // portrait, then landscape
			ask = s.getNextStartedActivityForResult();
			assertEquals("com.android.camera.action.CROP", ask.intent.getAction());
			// A 40 by 60 bitmap under data serves as each crop's result.
			Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888));
			s.receiveResult(ask.intent, android.app.Activity.RESULT_OK, cropped);
		}
		ContentValues bg = DBOperation.getDefineBG(settings);
		// Both stored images must be byte arrays longer than 2 bytes.
		assertTrue(bg.getAsByteArray("port_bg").length > 2);
		assertTrue(bg.getAsByteArray("land_bg").length > 2);
		assertEquals(0, MusicSharePre.getAppWallpaperMode());
		// Settings sets its result code to the wallpaper request code, which backHome later hands
		// to home.
		assertEquals(HomeMainActivity2.REQUEST_MODIFY_WALLPAPER, s.getResultCode());

		MediaHost.install(); // the media library, which scans the file the camera is to write
		click(7);
		pick(1); // a photo: the host's camera answers, then the same two crops
		ask = s.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ask.intent.getAction());
		// The capture returns no data; the crops follow as they do for the gallery.
		s.receiveResult(ask.intent, android.app.Activity.RESULT_OK, null);
		for (int crop = 0; crop < 2; crop++) {
			ask = s.getNextStartedActivityForResult();
			assertEquals("com.android.camera.action.CROP", ask.intent.getAction());
			s.receiveResult(ask.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888)));
		}
		// The stored mode matches the pick: 0 gallery, 1 photo, 2 default.
		assertEquals(1, MusicSharePre.getAppWallpaperMode());

		click(7);
		pick(2); // default
		assertNull(DBOperation.getDefineBG(settings)); // no custom pair stored any more
		assertEquals(2, MusicSharePre.getAppWallpaperMode());
		backHome();
		// Back on home, the root's background shares the default portrait drawable's constant
		// state.
		assertEquals(settings.getResources().getDrawable(R.drawable.caradio_background_port).getConstantState(),
				home.findViewById(R.id.root).getBackground().getConstantState());
	}

	@Test
	public void brightnessPreviewsEachLevelAndCancelPutsItBack() throws Exception {
		openUnlinked();
		Settings.System.putInt(settings.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 96); // level 1
		click(8);
		pick(4);
		// Picking level 4 previews 255 at once, before ok or cancel.
		assertEquals(255, Settings.System.getInt(settings.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		press(R.id.cancel);
		// Cancel puts back 96.
		assertEquals(96, Settings.System.getInt(settings.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		click(8);
		pick(0);
		press(R.id.ok);
		// Ok keeps level 0, which writes 43.
		assertEquals(43, Settings.System.getInt(settings.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
	}

	@Test
	public void cameraRowAndRadioRowsWithoutTheHeadUnit() {
		openUnlinked();
		// Row 5 starts the camera screen without the head unit, while row 3 only shows a
		// not-connected toast.
		click(5);
		assertEquals(CameraMainActivity.class.getName(), nextScreen());
		click(3);
		assertTrue(ShadowToast.showedCustomToast(settings.getString(R.string.phone_not_connected), R.id.content));
		assertEquals("3.0", value(10)); // the app's version
	}

	@Test
	public void linkedRadioRowsReachTheHeadUnitAndInfoRowsShowIt() {
		open(connectedHome());
		click(3);
		// Area choice 2 with ok sets id 0x29 on the head unit to 2.
		pick(2);
		press(R.id.ok);
		HeadUnitHost.run(500);
		assertEquals(2, headUnit.get(0x29)); // area
		int n = headUnit.received().size();
		// Byte 3 of a sent frame is its id: after the area, the app asks for the band and then for
		// RDS.
		assertEquals(0x12, headUnit.received().get(n - 2)[3]); // then asks for the band
		assertEquals(0x28, headUnit.received().get(n - 1)[3]); // and for RDS

		int rds = headUnit.get(0x28);
		// Row 4 flips the head unit's RDS setting.
		click(4);
		HeadUnitHost.run(300);
		assertNotEquals(rds, headUnit.get(0x28));

		// Rows 11 to 14 show the stored system version, the firmware and Bluetooth versions, the
		// head unit's address, and SPP with a check mark.
		assertEquals(MusicSharePre.getSystemVersion(), value(11));
		assertFalse(value(11).isEmpty()); // head-unit firmware
		assertFalse(value(12).isEmpty()); // its Bluetooth version
		assertEquals(HeadUnitHost.ADDRESS, value(13));
		assertTrue(value(14).contains(settings.getString(R.string.settings_spp) + " √"));
	}
}
