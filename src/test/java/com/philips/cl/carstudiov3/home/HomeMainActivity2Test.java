/*
 * Exercises the home screen from the splash onward: three pages of six tiles, the ongoing
 * notification and GuardService, the alert overlay and floating-title windows, the first-run
 * dialogs, app slots on the third page, the exit prompt, and traffic with the head-unit shadow.
 * Tests lean on the static Screens helpers: home() or connectedHome() open the screen, page and
 * tile reach a grid slot, tap and longPress act on it, and startedActivity or nextScreen read what
 * was launched. Head-unit tests feed frames with fromHeadUnit and then read a register with
 * headUnit.get or scan the frames the app sent.
 */
package com.philips.cl.carstudiov3.home;

import static com.philips.cl.carstudiov3.home.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.camera.OpenCameraDialog;
import com.philips.cl.carstudiov3.compass.CompassMainActivity;
import com.philips.cl.carstudiov3.db.DBOperation;
import com.philips.cl.carstudiov3.db.MusicSharePre;
import com.philips.cl.carstudiov3.music.activity.MusicEQRootActivity;
import com.philips.cl.carstudiov3.music.activity.MusicMainActivity;
import com.philips.cl.carstudiov3.phone.PhoneMainActivity;
import com.philips.cl.carstudiov3.radio.RadioMainActivity;
import com.philips.cl.carstudiov3.settings.SettingsMainActivity;
import com.philips.cl.carstudiov3.speed.SpeedMainActivity;
import com.philips.cl.carstudiov3.speed.SpeedScreens;
import com.philips.cl.carstudiov3.usb.AUXMainActivity;
import com.philips.cl.carstudiov3.usb.USBMainActivity;
import com.philips.cl.carstudiov3.usb.USBNotInsertActivity;
import com.quanevio.nakamichi.caradio.HeadUnitHost;
import com.quanevio.nakamichi.caradio.ShadowHeadUnitDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.ShadowSdkSandbox;
import standin.SpeedHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowHeadUnitDevice.class, ShadowSdkSandbox.class })
public class HomeMainActivity2Test {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void close() {
		closeAll();
	}

	@Test
	public void splashShowsOneSecondThenHomeWithThreePagesOfSixTiles() {
		// The head unit is installed before the splash opens, so home finds it.
		headUnit = HeadUnitHost.install();
		WelcomeActivity splash = open(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
		// At 900 ms the splash has started nothing yet; home appears only after that and the
		// splash then finishes.
		idle(900);
		assertNull(startedActivity());
		HomeMainActivity2 home = Screens.home();
		assertTrue(splash.isFinishing());

		// Labels for the first two pages; the third page holds app slots that stay empty until
		// filled, so all its tiles read "".
		int[][] labels = { { R.string.radio, R.string.music, R.string.map, R.string.phone, R.string.camera, R.string.bt_connect },
				{ R.string.speed, R.string.tools, R.string.aux, R.string.compass, R.string.usb, R.string.sdcard } };
		for (int p = 0; p < 3; p++) {
			GridView grid = page(home, p);
			assertEquals(6, grid.getCount());
			for (int s = 0; s < 6; s++) {
				assertEquals(p == 2 ? "" : label(labels[p][s]), tile(grid, s).getText());
			}
		}
		assertNotNull(home.findViewById(R.id.page_bar));
		assertNotNull(footer(home, 104)); // now playing
		assertNotNull(footer(home, 1)); // volume

		// the ongoing notification and the service that keeps it
		assertTrue((HomeMainActivity2.notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(GuardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// the speed and camera alert overlay, hidden until an alert
		boolean overlay = false;
		// The overlay is found among all window views by its phone window type, full height and
		// INVISIBLE state; one match is enough.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
			overlay |= lp.type == WindowManager.LayoutParams.TYPE_PHONE && lp.height == WindowManager.LayoutParams.MATCH_PARENT && v.getVisibility() == View.INVISIBLE;
		}
		assertTrue(overlay);

		// first run: the warning, then the connect question, then the link
		assertTrue(dialogText().contains(label(R.string.warning_msg)));
		// Ticking the box before OK is what stores the warning as seen, as getWarningDialog then
		// confirms.
		dialog().findViewById(R.id.checkbox).performClick();
		press(R.id.cancel); // the warning's only button, labelled OK
		assertTrue(MusicSharePre.getWarningDialog());
		assertTrue(dialogText().contains(label(R.string.connect_dialog_msg)));
		press(R.id.ok);
		// Once the link attempt settles, tile 5 of page 0 carries the disconnected label.
		waitForLink();
		assertEquals(label(R.string.bluetooth_state_disconnect), tile(page(home, 0), 5).getText());
	}

	@Test
	public void tilesOpenTheirScreensWithoutTheHeadUnit() {
		// Marks the warning seen so no first-run dialog sits over the tiles.
		MusicSharePre.saveWarningDialog(true);
		HomeMainActivity2 home = Screens.home();
		GridView p0 = page(home, 0);

		tap(p0, 0); // radio needs the head unit
		// The head unit is not linked, so the not-inserted screen opens with type 3 instead of the
		// radio.
		assertNotInserted(3);
		tap(p0, 1); // music plays on the phone
		assertEquals(MusicMainActivity.class.getName(), nextScreen());
		tap(p0, 2); // map: no maps app on this phone
		assertTrue(ShadowToast.showedCustomToast(label(R.string.phone_no_map), R.id.content));
		// With the SIM absent the phone tile only shows a toast; once the state is READY it opens
		// the phone screen.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		tap(p0, 3);
		assertTrue(ShadowToast.showedCustomToast(label(R.string.phone_no_sim), R.id.content));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		tap(p0, 3);
		assertEquals(PhoneMainActivity.class.getName(), nextScreen());
		tap(p0, 4);
		assertEquals(OpenCameraDialog.class.getName(), nextScreen());

		GridView p1 = page(home, 1);
		tap(p1, 0);
		// Speed is read from the started intent itself so its FLAG_ACTIVITY_NEW_TASK bit can be
		// checked.
		Intent speed = startedActivity();
		assertEquals(SpeedMainActivity.class.getName(), speed.getComponent().getClassName());
		assertTrue((speed.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		tap(p1, 1);
		assertEquals(SettingsMainActivity.class.getName(), nextScreen());
		tap(p1, 2); // aux needs the head unit
		assertNotInserted(4);
		tap(p1, 3);
		assertEquals(CompassMainActivity.class.getName(), nextScreen());
		// The SD card tile also needs the head unit and opens the not-inserted screen with type 2.
		tap(p1, 5);
		assertNotInserted(2);
		tap(p1, 4); // USB: the screen says the head unit isn't linked, and OK closes it
		Intent usb = startedActivity();
		// USB gets type 1 on the same screen, which is opened here to check its text and its OK
		// button.
		assertEquals(USBNotInsertActivity.class.getName() + " 1", screen(usb));
		USBNotInsertActivity notLinked = open(USBNotInsertActivity.class, usb);
		assertTrue(dialogText().contains(label(R.string.phone_not_connected)));
		press(R.id.cancel);
		assertTrue(notLinked.isFinishing());
	}

	private static void assertNotInserted(int type) {
		// Compares the class name and type extra of the last started activity, as formatted by
		// screen().
		assertEquals(USBNotInsertActivity.class.getName() + " " + type, screen(startedActivity()));
	}

	/** Installs a launcher app on the phone, as its host would show it to the picker. */
	private ComponentName installApp(String pkg, String label) {
		// The activity is named as the package plus ".Main".
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		// The label is set so the picker can match the app by name.
		ActivityInfo info = shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
		info.nonLocalizedLabel = label;
		// A MAIN/LAUNCHER filter makes the activity show up in queries for launchable apps.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, launcher);
		return cn;
	}

	private String storedPackage(int id) {
		// Scans every shortcut row for the given id and returns its package, or null when no row
		// has that id.
		for (ContentValues row : DBOperation.getAllShortcutsRecords(app)) {
			if (row.getAsInteger("id") == id) return row.getAsString("package_name");
		}
		return null;
	}

	/** Long-presses an empty slot of page 3 and picks the app from the picker. */
	private void addApp(GridView p2, int slot, String label) {
		longPress(p2, slot);
		// The picker's adapter holds ResolveInfo items; rows are matched by their loaded label.
		ListView list = dialog().findViewById(R.id.list);
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			if (label.equals(((ResolveInfo) list.getAdapter().getItem(row)).loadLabel(app.getPackageManager()).toString())) {
				pick(row);
				return;
			}
		}
		// Reached only when no row carries the label.
		throw new AssertionError(label + " not offered");
	}

	@Test
	public void pageThreeSlotTakesAnAppOpensItAndLetsItGo() {
		ComponentName navi = installApp("com.example.navi", "Navi");
		MusicSharePre.saveWarningDialog(true);
		HomeMainActivity2 home = Screens.home();
		GridView p2 = page(home, 2);

		addApp(p2, 1, "Navi");
		assertEquals("Navi", tile(p2, 1).getText());
		// Slot 1 of page 3 is stored under id 13, and slot 4 below under 16, so the id is the slot
		// plus 12.
		assertEquals("com.example.navi", storedPackage(13));
		tap(p2, 1);
		Intent opened = startedActivity();
		// The tap launches exactly the stored component, in a new task.
		assertEquals(navi, opened.getComponent());
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		longPress(p2, 1); // a filled slot offers add or remove
		// Row 1 of that menu removes: the tile empties and the stored row goes.
		pick(1);
		assertEquals("", tile(p2, 1).getText());
		assertNull(storedPackage(13));
	}

	@Test
	public void aSecondMusicPlayerOpensOnceTheFirstOnesSlotWasCleared() throws Exception {
		ComponentName tunes = installApp("com.example.tunes", "Tunes");
		ComponentName beats = installApp("com.example.beats", "Beats");
		// Both apps declare they view audio/mpeg, so both count as music players.
		IntentFilter playsMusic = new IntentFilter(Intent.ACTION_VIEW);
		playsMusic.addDataType("audio/mpeg");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(tunes, playsMusic);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(beats, playsMusic);
		MusicSharePre.saveWarningDialog(true);
		GridView p2 = page(Screens.home(), 2);
		addApp(p2, 1, "Tunes");
		tap(p2, 1);
		assertEquals(tunes, startedActivity().getComponent());
		longPress(p2, 1);
		pick(1); // removed
		// With Tunes's slot cleared, Beats fills another slot and opens when tapped.
		addApp(p2, 2, "Beats");
		tap(p2, 2);
		assertEquals(beats, startedActivity().getComponent());
	}

	@Test
	public void uninstalledAppLeavesItsSlotAndItsRow() {
		installApp("com.example.navi", "Navi");
		MusicSharePre.saveWarningDialog(true);
		HomeMainActivity2 home = Screens.home();
		GridView p2 = page(home, 2);
		addApp(p2, 4, "Navi");

		// The package is removed and then the removal broadcast is sent with a package: URI naming
		// it.
		shadowOf(app.getPackageManager()).removePackage("com.example.navi");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.navi")));
		idle(100);
		assertEquals("", tile(p2, 4).getText());
		assertNull(storedPackage(16)); // so it does not come back on the next start
	}

	private static void back(HomeMainActivity2 home) {
		// A down followed by an up, as a real key press sends.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(100);
	}

	@Test
	public void backAsksFirstCancelStaysOkQuits() throws Exception {
		// With the speed alert on, home asks for location updates, which the next assert checks.
		MusicSharePre.saveSpeedAlert(true);
		HomeMainActivity2 home = SpeedScreens.home(false);
		assertFalse(shadowOf(SpeedHost.locationManager()).getLocationUpdateListeners().isEmpty()); // GPS on for the alert
		back(home);
		// The first back only shows the exit question and leaves home open.
		assertFalse(home.isFinishing());
		assertTrue(dialogText().contains(label(R.string.exit_carstudio_message)));
		press(R.id.cancel);
		assertFalse(dialog().isShowing());
		assertFalse(home.isFinishing());

		back(home);
		press(R.id.ok);
		// After OK, time passes before the stopped service and the released location listeners are
		// checked.
		idle(600);
		// quitting stops the service that keeps the notification, and lets the GPS go
		assertEquals(GuardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(shadowOf(SpeedHost.locationManager()).getLocationUpdateListeners().isEmpty());
	}

	/** Taps a tile, lets the head unit answer, and returns what the app opened (once per tap). */
	private static Intent tapLinked(GridView grid, int slot) {
		tap(grid, slot);
		// Runs the head-unit clock for 3500 ms so its answer arrives before the started screen is
		// read.
		HeadUnitHost.run(3500);
		Intent screen = startedActivity();
		drain();
		return screen;
	}

	private static String screen(Intent i) {
		// Class name plus the int "type" extra, or -1 when the intent has none.
		return i.getComponent().getClassName() + " " + i.getIntExtra("type", -1);
	}

	@Test
	public void linkedTilesAskTheHeadUnitForTheirModeAndOpenWhatItAnswers() {
		HomeMainActivity2 home = connectedHome();
		// Each linked tile leaves its own value in head-unit register 0x0E: radio 1, AUX 3, USB 2,
		// SD card 7 and music 5.
		assertEquals(RadioMainActivity.class.getName() + " -1", screen(tapLinked(page(home, 0), 0)));
		assertEquals(1, headUnit.get(0x0E));
		assertEquals(AUXMainActivity.class.getName() + " -1", screen(tapLinked(page(home, 1), 2)));
		assertEquals(3, headUnit.get(0x0E));
		footer(home, 104).performClick(); // footer: now playing re-enters the current source
		idle(100);
		assertEquals(AUXMainActivity.class.getName(), nextScreen());
		// USB and the SD card open the same USB screen and differ only by the type extra, 1 and 2.
		assertEquals(USBMainActivity.class.getName() + " 1", screen(tapLinked(page(home, 1), 4)));
		assertEquals(2, headUnit.get(0x0E));
		assertEquals(USBMainActivity.class.getName() + " 2", screen(tapLinked(page(home, 1), 5)));
		assertEquals(7, headUnit.get(0x0E));
		assertEquals(MusicMainActivity.class.getName() + " -1", screen(tapLinked(page(home, 0), 1)));
		assertEquals(5, headUnit.get(0x0E));
	}

	@Test
	public void headUnitModesAndKeysReachTheOpenScreen() {
		HomeMainActivity2 home = connectedHome();
		fromHeadUnit(0x13, 0x0E, 0x00, 0x03); // the head unit switched itself to AUX
		assertEquals(AUXMainActivity.class.getName(), nextScreen());
		fromHeadUnit(0x13, 0x0E, 0x00, 0x0A); // to a phone app: page 3, where the apps sit
		// The pager's current item is taken mod 3 to get the page index.
		assertEquals(2, ((android.support.v4.view.ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem() % 3);

		fromHeadUnit(0x13, 0x3C, 0x00, 0x02); // audio menu key, x-bass: the EQ screen opens on that page
		Intent eq = startedActivity();
		assertEquals(MusicEQRootActivity.class.getName(), eq.getComponent().getClassName());
		// The tab extra 2 picks the page the EQ screen opens on.
		assertEquals(2, eq.getIntExtra("tab", -1));

		MusicEQRootActivity eqScreen = open(MusicEQRootActivity.class, eq);
		TextView title = eqScreen.findViewById(R.id.titleTv);
		assertEquals(label(R.string.music_title_xbass), title.getText().toString());
		fromHeadUnit(0x17, 0x52); // right: the next page
		assertEquals(label(R.string.music_title_zone), title.getText().toString());
		fromHeadUnit(0x17, 0x53); // left: back
		assertEquals(label(R.string.music_title_xbass), title.getText().toString());
		assertFalse(eqScreen.isFinishing());
		fromHeadUnit(0x17, 0x50); // quit
		assertTrue(eqScreen.isFinishing());
	}

	@Test
	public void headUnitNavigationIsToldWhichTileIsHighlighted() {
		connectedHome();
		fromHeadUnit(0x17, 0x40); // home key: the first tile lights
		fromHeadUnit(0x17, 0x54); // down: the next one
		fromHeadUnit(0x17, 0x54);
		byte[] info = null;
		// Keeps the last sent frame whose bytes 2 and 3 are 0x17 and 0x40 and that runs past 7
		// bytes, so the highlight after both downs wins.
		for (byte[] f : headUnit.received()) {
			if (f[2] == 0x17 && f[3] == 0x40 && f.length > 7) info = f;
		}
		// Two downs from the first tile land on slot 2 of page 0, the map tile.
		assertEquals(0, info[4]); // page
		assertEquals(2, info[5]); // slot
		// The label runs from byte 6 to just before the final byte, which is left out.
		assertEquals(label(R.string.map), new String(info, 6, info.length - 7));
		fromHeadUnit(0x17, 0x56); // enter acts as a tap on it
		// Enter acts on the highlighted map tile, so the no-map toast shows as it would for a tap.
		assertTrue(ShadowToast.showedCustomToast(label(R.string.phone_no_map), R.id.content));
	}

	/** The floating title's window: the overlay holding the EQ shortcut, added by the newest home screen. */
	private View floatingTitle() {
		// Every window view is scanned; a later match overwrites an earlier one.
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		View title = null;
		for (View v : wm.getViews()) {
			if (v.findViewById(R.id.eq) != null) title = v; // the newest
		}
		assertNotNull("no floating title", title);
		return title;
	}

	@Test
	public void homeKeyShowsTheFloatingTitleForFiveSeconds() {
		MusicSharePre.saveWarningDialog(true);
		Screens.home();
		View title = floatingTitle();
		assertFalse(title.isShown());
		// Android sends this broadcast with reason "homekey" when Home is pressed; sending it here
		// plays that part.
		Intent homeKey = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
		app.sendBroadcast(homeKey);
		idle(100);
		assertTrue(title.isShown());
		// Still shown at 3.1 s and hidden by 5.2 s, which brackets the five-second display.
		idle(3000);
		assertTrue(title.isShown());
		idle(2100);
		assertFalse(title.isShown());

		app.sendBroadcast(homeKey);
		idle(100);
		// Tapping the EQ shortcut opens VolumeActivity and hides the title at once rather than
		// waiting out the five seconds.
		title.findViewById(R.id.eq).performClick();
		assertEquals(VolumeActivity.class.getName(), nextScreen());
		assertFalse(title.isShown());
	}
}
