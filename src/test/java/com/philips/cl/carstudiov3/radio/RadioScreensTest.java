/*
 * Drives the radio screens end to end under Robolectric with the head unit shadowed. The home
 * screen's radio tile opens the tuner, whose buttons open the preset list and the options screen.
 * next builds each screen from the intent the app started and keeps it in screens, so close can
 * destroy them newest first. Frames the app sends to the head unit are read back through
 * headUnit.received and compared as hex. Each reads 00, a length counting the bytes after it, 0x12
 * or 0x14, the id, the data and a checksum that is the low byte of the sum of the bytes before it.
 * Time advances through HeadUnitHost.run, or through waitFor, which polls a condition.
 */
package com.philips.cl.carstudiov3.radio;

import static com.philips.cl.carstudiov3.home.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.home.HomeMainActivity2;
import com.philips.cl.carstudiov3.radio.baseview.RadioButton;
import com.philips.cl.carstudiov3.radio.baseview.RadioSettingButton;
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
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * The radio screens from the home screen's radio tile, on the stand-in head unit: FM 87.50-108.00
 * in 0.10 MHz steps, stations on the air 88.10 "NEWS 88" (PTY 1), 91.50 "CLASSIC", 95.80 "POP 95",
 * 101.10 "ROCK 101" (PTY 11), 104.70 "JAZZ"; FM presets 87.50 90.00 98.00 100.00 106.00 108.00,
 * AM presets 531 603 999 1404 1503 1602; it starts on FM1 87.50 (P1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadUnitDevice.class)
public class RadioScreensTest {

	private final List<ActivityController<?>> screens = new ArrayList<>();

	@After
	public void close() {
		// Destroys the screens from the last one started back to the first.
		for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).destroy();
		closeAll();
	}

	@Test
	public void radioTileOpensTheTunerAskingTheHeadUnitForItsStationShownInBothOrientations() throws Exception {
		HomeMainActivity2 home = connectedHome();
		// the head unit seeks to the next station while no tuner screen is open
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.coordiwise.BtMedia.CONTROL_REQ")
				.putExtra("CMD", new byte[] { 0, 5, 0x14, 0x13, 0, 0, 0x2c }));
		// The frame is 00 05 14 13 00 00 2c, with checksum 5+0x14+0x13 = 44; the head unit holds
		// frequencies in hundredths of a MHz, so 8810 is 88.10.
		waitFor(() -> headUnit.get(0x14) == 8810);
		HeadUnitHost.run(1000);

		ActivityController<RadioMainActivity> c = tunerOf(home);
		RadioMainActivity tuner = c.get();
		waitFor(() -> "NEWS 88".equals(text(tuner, R.id.curRdsTv)));
		assertEquals(1, headUnit.get(0x0E));
		// The tuner's last two requests ask for ids 0x12 and 0x17, the band and station reports
		// the parser decodes; for 00 03 12 12 27 the checksum is 3+0x12+0x12 = 39.
		assertEquals("00 03 12 12 27|00 03 12 17 2c", hex(at(-2)) + "|" + hex(last()));
		// The preset field is empty because 88.10 is not one of the FM presets.
		assertTuner(tuner, "88.10", "MHz", "FM1", "");
		assertFalse(tuner.findViewById(R.id.curRadioTV_L).isShown());

		// Adding the land qualifier and pushing a configuration change swaps in the landscape
		// views, suffixed _L, which then show the same station.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		assertTrue(tuner.findViewById(R.id.curRadioTV_L).isShown());
		assertFalse(tuner.findViewById(R.id.curRadioTV).isShown());
		assertEquals("88.10 MHz FM1 ", text(tuner, R.id.curRadioTV_L) + " " + text(tuner, R.id.mhzTv_L) + " "
				+ text(tuner, R.id.radioBandTv_L) + " " + text(tuner, R.id.radioPTv_L));
	}

	@Test
	public void seekShowsEachFrequencyThenTheStationAndTheSeekKeyAgainOrBackStopsIt() throws Exception {
		RadioMainActivity tuner = tuner();
		// The watcher records every text that is set, so the list holds the seek's steps in order.
		List<String> seen = watch(tuner.findViewById(R.id.curRadioTV));
		tuner.findViewById(R.id.seekJiaBtn).performClick();
		waitFor(() -> "NEWS 88".equals(text(tuner, R.id.curRdsTv)));
		// The seek label comes first, then each 0.10 MHz step from 87.50 up to the station at
		// 88.10.
		assertEquals(List.of("SEEK+", "87.60", "87.70", "87.80", "87.90", "88.00", "88.10"), seen.subList(0, 7));
		assertTuner(tuner, "88.10", "MHz", "FM1", "");
		assertFalse(tuner.findViewById(R.id.seekProgressBar).isShown());

		tuner.findViewById(R.id.seekJiaBtn).performClick(); // next station is 91.50
		// Waiting for the first step shows the seek is under way before the second press.
		waitFor(() -> "88.20".equals(text(tuner, R.id.curRadioTV)));
		assertTrue(tuner.findViewById(R.id.seekProgressBar).isShown());
		// Pressing the same seek key during a seek stops it; the frequency then holds for 500 ms
		// and stays below the next station.
		tuner.findViewById(R.id.seekJiaBtn).performClick();
		waitFor(() -> !tuner.findViewById(R.id.seekProgressBar).isShown());
		int stopped = headUnit.get(0x14);
		HeadUnitHost.run(500);
		assertEquals(stopped, headUnit.get(0x14));
		assertTrue(stopped < 9150);
		assertTuner(tuner, mhz(stopped), "MHz", "FM1", "");

		// The back key while the seek state shows sends that seek's key again. (A text watcher makes
		// the text an Editable, which never equals the string the tuner compares it with.)
		((TextView) tuner.findViewById(R.id.curRadioTV)).removeTextChangedListener(watcher);
		tuner.findViewById(R.id.seekJianBtn).performClick();
		waitFor(() -> "SEEK-".equals(text(tuner, R.id.curRadioTV)));
		tuner.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		HeadUnitHost.run(500);
		// Checksum 5+0x14+0x13+1 = 45, that is 0x2d; the two identical frames come from the button
		// and from the back key.
		assertEquals("00 05 14 13 00 01 2d|00 05 14 13 00 01 2d", hex(at(-2)) + "|" + hex(last()));
		// After the back key the frequency must not move, so that seek has stopped too.
		stopped = headUnit.get(0x14);
		HeadUnitHost.run(500);
		assertEquals(stopped, headUnit.get(0x14));
	}

	@Test
	public void longPressFineTunesStepByStepUntilTheFingerLifts() {
		RadioMainActivity tuner = tuner();
		View plus = tuner.findViewById(R.id.seekJiaBtn);
		// Both an up and a cancel must end the stepping.
		for (int lift : new int[] { MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL }) {
			int from = headUnit.get(0x14);
			touch(plus, MotionEvent.ACTION_DOWN);
			HeadUnitHost.run(2000); // long press, then a step every 80 ms after 1 s
			touch(plus, lift);
			int to = headUnit.get(0x14);
			// One step is 10 in hundredths of a MHz, so 30 asks for at least three steps; on
			// failure the message shows both ends.
			assertTrue(from + " -> " + to, to - from >= 30);
			// Half a second after the lift the frequency must not have moved, and the display must
			// match it.
			HeadUnitHost.run(500);
			assertEquals(to, headUnit.get(0x14));
			assertEquals(mhz(to), text(tuner, R.id.curRadioTV));
		}
		plus.performClick(); // a tap within 5 s of a long press is one step
		HeadUnitHost.run(300);
		assertEquals(mhz(headUnit.get(0x14)), text(tuner, R.id.curRadioTV));
		// The tap sends id 0x14 with data 00 00; the checksum is 5+0x14+0x14 = 45, that is 0x2d.
		assertEquals("00 05 14 14 00 00 2d", hex(last()));
	}

	@Test
	public void presetsPageSwipeSelectsBandTapTunesLongPressStoresWithTheRdsName() throws Exception {
		RadioMainActivity tuner = tuner();
		// The seek first reaches 88.10, so there is an RDS name to store.
		tuner.findViewById(R.id.seekJiaBtn).performClick();
		waitFor(() -> "NEWS 88".equals(text(tuner, R.id.curRdsTv)));
		tuner.findViewById(R.id.startBtn).performClick();
		RadioListActivity list = next(RadioListActivity.class).get();
		assertEquals(label(R.string.radio_title) + " " + label(R.string.radio_fm1), text(list, R.id.titleTv));
		assertEquals("[87.50, 90.00, 98.00, 100.00, 106.00, 108.00]", presets(list, 0).toString());

		GridView fm1 = grid(list, 0);
		// Long-pressing slot 1, the second button, stores the current 8810 there; the slot then
		// shows the RDS name and the pressed background.
		fm1.getOnItemLongClickListener().onItemLongClick(fm1, button(fm1, 1), 1, 0);
		HeadUnitHost.run(1000);
		assertEquals(8810, headUnit.preset(0, 1));
		assertEquals("NEWS 88", presets(list, 0).get(1));
		assertTrue(checked(button(fm1, 1)));

		// Page 1 selects band 1, which the title shows as FM2.
		swipe(list, 1);
		assertEquals(1, headUnit.get(0x12));
		assertEquals(label(R.string.radio_title) + " " + label(R.string.radio_fm2), text(list, R.id.titleTv));
		GridView fm2 = grid(list, 1);
		// Slots count from 0, so slot 2 holds the third preset, 98.00, and the tuner shows it as
		// P3.
		fm2.performItemClick(button(fm2, 2), 2, 0);
		HeadUnitHost.run(1000);
		assertEquals(9800, headUnit.get(0x14));
		assertTrue(checked(button(fm2, 2)));
		assertTuner(tuner, "98.00", "MHz", "FM2", "P3");

		// Page 3 is band 3, AM1, whose values show in kHz without decimals; the tuner moves to its
		// first preset.
		swipe(list, 3);
		assertEquals(3, headUnit.get(0x12));
		assertEquals("[531, 603, 999, 1404, 1503, 1602]", presets(list, 3).toString());
		assertTuner(tuner, "531", "kHz", "AM1", "P1");
	}

	@Test
	public void autoStoreSendsTheNewListAndAddToPresetStoresTheStation() throws Exception {
		RadioMainActivity tuner = tuner();
		List<String> seen = watch(tuner.findViewById(R.id.curRadioTV));
		RadioSettingActivity options = options(tuner);
		// Setting button 1 starts the auto store and closes the options screen at once.
		click(options, 1);
		assertTrue(options.isFinishing());
		waitFor(() -> "NEWS 88".equals(text(tuner, R.id.curRdsTv)));
		// The auto-store label shows on the tuner while it runs.
		assertTrue(seen.contains(label(R.string.radio_auto_store)));
		assertFalse(tuner.findViewById(R.id.seekProgressBar).isShown());
		assertTuner(tuner, "88.10", "MHz", "FM1", "P1");
		tuner.findViewById(R.id.startBtn).performClick();
		RadioListActivity list = next(RadioListActivity.class).get();
		// The five stations on the air fill slots 0 to 4 in frequency order, with the tuned one
		// named by RDS; the sixth slot shows 87.50.
		assertEquals("[NEWS 88, 91.50, 95.80, 101.10, 104.70, 87.50]", presets(list, 0).toString());
		list.finish();

		click(options(tuner), 0); // add to preset: the list in store mode
		RadioListActivity store = next(RadioListActivity.class).get();
		GridView fm1 = grid(store, 0);
		// In store mode a plain tap, not a long press, stores the current station in the slot.
		fm1.performItemClick(button(fm1, 3), 3, 0);
		HeadUnitHost.run(1000);
		assertEquals(8810, headUnit.preset(0, 3));
		assertEquals("NEWS 88", presets(store, 0).get(3));
	}

	@Test
	public void localDistantAfTaAndPtySearchGoToTheHeadUnit() {
		RadioMainActivity tuner = tuner();
		RadioSettingActivity options = options(tuner);
		RadioSettingButton[] b = ReflectionHelpers.getField(options, "radioSettingButton");
		// The local/distant button reads local until a tap sets id 0x1B to 1, after which it reads
		// distant.
		assertEquals(label(R.string.radio_setting_local), ReflectionHelpers.getField(b[2], "iconText"));
		click(options, 2);
		assertEquals(1, headUnit.get(0x1B));
		assertEquals(label(R.string.radio_setting_distant), ReflectionHelpers.getField(b[2], "iconText"));

		// Buttons 4 and 5 start checked and unchecked; tapping both sends id 0x1c with 00 00
		// (checksum 0x35), then 01 01 (0x37), and their icons swap.
		assertEquals(R.drawable.radio_setting_checked, icon(b[4]));
		assertEquals(R.drawable.radio_setting_normal, icon(b[5]));
		click(options, 4);
		click(options, 5);
		assertEquals("00 05 14 1c 00 00 35|00 05 14 1c 01 01 37", hex(at(-2)) + "|" + hex(last()));
		assertEquals(R.drawable.radio_setting_normal, icon(b[4]));
		assertEquals(R.drawable.radio_setting_checked, icon(b[5]));

		click(options, 3);
		pick(10); // Rock music, PTY 11
		press(R.id.ok);
		// The PTY search tunes to 101.10, the only station on the air with that type, and closes
		// the options.
		HeadUnitHost.run(1000);
		assertTrue(options.isFinishing());
		assertTuner(tuner, "101.10", "MHz", "FM1", "");
		assertEquals("ROCK 101", text(tuner, R.id.curRdsTv));

		click(options(tuner), 3);
		pick(1); // Current affairs: none on the air
		press(R.id.ok);
		HeadUnitHost.run(500);
		// With no match, the tuner shows the not-found label for a while, then returns to the
		// station it was on.
		assertEquals(label(R.string.pty_no_found), text(tuner, R.id.curRadioTV));
		HeadUnitHost.run(2000);
		assertEquals("101.10", text(tuner, R.id.curRadioTV));
	}

	@Test
	public void ptyAfAndTaFollowBandAreaAndTheRdsSetting() {
		RadioMainActivity tuner = tuner();
		RadioSettingActivity options = options(tuner);
		// The frame count is recorded so the two clicks below can be shown to send nothing.
		int sent = headUnit.received().size();
		fromHeadUnit(0x13, 0x12, 2); // FM3
		fromHeadUnit(0x13, 0x29, 0, 3); // area Russia (OIRT): no RDS on FM3
		click(options, 4);
		fromHeadUnit(0x13, 0x12, 3); // AM1
		fromHeadUnit(0x13, 0x29, 0, 0);
		click(options, 5);
		// Neither the FM3 tap under that area nor the AM1 tap sent a frame.
		assertEquals(sent, headUnit.received().size());
		fromHeadUnit(0x13, 0x12, 2); // FM3 in Europe
		// On FM3 with area 0 the same button does send.
		click(options, 5);
		assertEquals("00 05 14 1c 01 01 37", hex(last()));

		RadioSettingButton[] b = ReflectionHelpers.getField(options, "radioSettingButton");
		fromHeadUnit(0x13, 0x28, 0, 0); // RDS switched off on the head unit
		// Buttons 3 to 5 stop taking clicks, so click sends nothing; they take clicks again once
		// RDS is reported on.
		for (int i = 3; i < 6; i++) assertFalse(b[i].isClickable());
		sent = headUnit.received().size();
		click(options, 4);
		assertEquals(sent, headUnit.received().size());
		fromHeadUnit(0x13, 0x28, 0, 1);
		for (int i = 3; i < 6; i++) assertTrue(b[i].isClickable());
	}

	// --- helpers ---

	private RadioMainActivity tuner() {
		return tunerOf(connectedHome()).get();
	}

	/** Taps the radio tile; the head unit answers the mode request, the tuner opens and asks for the station. */
	private ActivityController<RadioMainActivity> tunerOf(HomeMainActivity2 home) {
		// Page 0, item 0 is the radio tile; 3.5 s lets the mode request be answered and the tuner
		// start, and 500 ms more lets its station requests come back.
		tap(page(home, 0), 0);
		HeadUnitHost.run(3500);
		ActivityController<RadioMainActivity> tuner = next(RadioMainActivity.class);
		HeadUnitHost.run(500);
		return tuner;
	}

	private RadioSettingActivity options(RadioMainActivity tuner) {
		tuner.findViewById(R.id.endBtn).performClick();
		return next(RadioSettingActivity.class).get();
	}

	/**
	 * Fails unless the activity the app started is of the given type; setup runs the new screen up
	 * to visible, and the controller is kept for close.
	 */
	private <T extends Activity> ActivityController<T> next(Class<T> type) {
		Intent i = startedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, i).setup();
		screens.add(c);
		return c;
	}

	/** A finger taps setting button i: only a clickable button takes it. */
	private static void click(RadioSettingActivity options, int i) {
		// The setting buttons are looked up by the id i.
		View b = options.findViewById(i);
		touch(b, MotionEvent.ACTION_DOWN);
		// The looper idles for a 150 ms hold between down and up.
		idle(150);
		touch(b, MotionEvent.ACTION_UP);
		HeadUnitHost.run(500);
	}

	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now, at point (1, 1), with no meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	/** Lets the app and the head unit run until done, for 5 s of real time at most. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Each round checks the condition, fails once 5 s of wall-clock time have passed, advances
		// the main looper 10 ms and sleeps 2 ms.
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(2)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** Each text the view shows from now on, until the returned list's watcher is removed. */
	private static List<String> watch(TextView t) {
		List<String> seen = new ArrayList<>();
		// Kept in the static field so a test can remove it later; a later watch call replaces it.
		watcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
			public void onTextChanged(CharSequence s, int a, int b, int c) {}
			public void afterTextChanged(Editable s) {
				seen.add(s.toString());
			}
		};
		t.addTextChangedListener(watcher);
		return seen;
	}

	private static TextWatcher watcher;

	private static void assertTuner(Activity a, String frequency, String unit, String band, String preset) {
		// The four views are joined with spaces, so an empty preset leaves a trailing space, as in
		// "88.10 MHz FM1 ".
		assertEquals(frequency + " " + unit + " " + band + " " + preset, text(a, R.id.curRadioTV) + " "
				+ text(a, R.id.mhzTv) + " " + text(a, R.id.radioBandTv) + " " + text(a, R.id.radioPTv));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String label(int res) {
		return RuntimeEnvironment.getApplication().getString(res);
	}

	private static String mhz(int f) {
		// 8810 / 100.0 formats as 88.10; the US locale keeps the decimal point a dot.
		return String.format(Locale.US, "%.2f", f / 100.0);
	}

	private static GridView grid(RadioListActivity list, int page) {
		// The list screen's private grids field holds one GridView per page, indexed by page.
		List<GridView> grids = ReflectionHelpers.getField(list, "grids");
		return grids.get(page);
	}

	private static RadioButton button(GridView grid, int slot) {
		// The adapter's items are the RadioButton views themselves.
		return (RadioButton) grid.getAdapter().getItem(slot);
	}

	private static List<String> presets(RadioListActivity list, int page) {
		List<String> texts = new ArrayList<>();
		// Six slots per page, each read from its button's curRadioText field.
		for (int i = 0; i < 6; i++) texts.add(ReflectionHelpers.getField(button(grid(list, page), i), "curRadioText"));
		return texts;
	}

	private static boolean checked(View v) {
		// A button counts as checked when its background was built from the pressed drawable.
		return shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.mbutton_bg_press;
	}

	private static void swipe(RadioListActivity list, int page) {
		android.support.v4.view.ViewPager pager = list.findViewById(R.id.viewPager);
		// The pager index is 1000 plus the page; 1 s lets the band change reach the head unit.
		pager.setCurrentItem(1000 + page);
		HeadUnitHost.run(1000);
	}

	private static int icon(RadioSettingButton b) {
		// The icon is identified by the resource its addIcon bitmap was built from.
		return shadowOf((android.graphics.Bitmap) ReflectionHelpers.getField(b, "addIcon")).getCreatedFromResId();
	}

	private static byte[] last() {
		return at(-1);
	}

	private static byte[] at(int fromEnd) {
		List<byte[]> got = headUnit.received();
		// fromEnd counts back from the size: -1 is the newest frame, -2 the one before it; with
		// fewer frames than that, get throws.
		return got.get(got.size() + fromEnd);
	}

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		// Masking with 0xFF prints a byte such as -1 as ff, not sign-extended; the first byte gets
		// no leading space.
		for (byte x : b) s.append(s.length() == 0 ? "" : " ").append(String.format("%02x", x & 0xFF));
		return s.toString();
	}
}
