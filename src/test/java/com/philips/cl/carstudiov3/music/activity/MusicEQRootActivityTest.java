package com.philips.cl.carstudiov3.music.activity;

import static com.philips.cl.carstudiov3.music.MusicRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.PhilipsCarDeviceInteraction;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.home.Screens;
import com.philips.cl.carstudiov3.home.VolumeActivity;
import com.philips.cl.carstudiov3.home.baseview.HomeBottomButton;
import com.philips.cl.carstudiov3.music.baseview.RegulatorView;
import com.quanevio.nakamichi.caradio.ShadowHeadUnitDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.ShadowSdkSandbox;

/** Sound settings, from the volume screen's audio button with the head unit connected. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowHeadUnitDevice.class, ShadowSdkSandbox.class })
public class MusicEQRootActivityTest {

	@After
	public void close() {
		stop();
	}

	@Test
	public void presetXBassZoneAndSubwooferSendAndFollowTheHeadUnit() throws Exception {
		MusicEQRootActivity root = soundSettings();
		ListView eq = find(page(root), ListView.class);
		// click uses the on-screen row if one is laid out, or else builds one from the adapter,
		// then runs 100 ms.
		click(eq, 3);
		assertEquals(3, headUnit.get(0x01));
		assertTrue(highlighted(eq, 3));
		// The head unit changing the value itself must move the highlight to the reported row.
		headUnit.adjust(0x01, 6);
		run(300);
		assertTrue(highlighted(eq, 6));

		root.findViewById(R.id.xbass_icon).performClick();
		run(300);
		View xbass = page(root).findViewById(R.id.xbass_img);
		xbass.performClick();
		run(300);
		assertEquals(1, headUnit.get(0x02));
		assertEquals(1, xbass.getTag()); // shown on once the head unit reports it
		headUnit.adjust(0x02, 0);
		run(300);
		assertEquals(0, xbass.getTag());

		root.findViewById(R.id.balance_icon).performClick();
		run(300);
		MusicFBSActivity zone = (MusicFBSActivity) page(root);
		Activity subw = page(zone);
		subw.findViewById(R.id.subwSwitchBtn).performClick();
		subw.findViewById(R.id.lpfBtn2).performClick();
		turn(subw.findViewById(R.id.subView), 8);
		run(300);
		assertEquals(1, headUnit.get(0x07));
		assertEquals(2, headUnit.get(0x31));
		assertEquals(7, headUnit.get(0x32));
		run(3000); // the page waits 3 s after a tap before it shows reports again
		headUnit.adjust(0x32, 4);
		run(300);
		assertEquals("4", text(subw, R.id.numberText));

		zone.findViewById(R.id.fb).performClick();
		run(300);
		Activity seat = page(zone);
		seat.findViewById(R.id.faderr).performClick();
		run(300);
		assertEquals(1, headUnit.get(0x05));
		assertEquals("1R", text(seat, R.id.balance_value));
		// Lets time pass after the tap before the head unit reports a change.
		run(2000);
		headUnit.adjust(0x05, -3);
		run(300);
		assertEquals("3L", text(seat, R.id.balance_value));
	}

	@Test
	public void toneAndMixSendAndFollowAndTheScreenStaysOpenWhenLeftAlone() throws Exception {
		MusicEQRootActivity root = soundSettings();
		root.findViewById(R.id.eq_user).performClick();
		run(300);
		Activity tone = page(root);
		turn(tone.findViewById(R.id.bassview), 10);
		run(300);
		assertEquals(3, headUnit.get(0x04));
		assertEquals("3", text(tone, R.id.numberText));
		// Waits past the quiet spell after a drag, so the report below is shown.
		run(2500);
		headUnit.adjust(0x04, -2);
		run(300);
		assertEquals("-2", text(tone, R.id.numberText));

		root.findViewById(R.id.mix_icon).performClick();
		run(300);
		Activity mix = page(root);
		turn(mix.findViewById(R.id.mix), 5); // mix is on: the volume can be set
		run(300);
		assertEquals(4, headUnit.get(0x34));
		// After mix is reported off, turning the dial to 9 must send nothing, so the stored value
		// stays at 4.
		headUnit.adjust(0x33, 3); // mix turned off at the head unit
		run(300);
		turn(mix.findViewById(R.id.mix), 9);
		run(300);
		assertEquals(4, headUnit.get(0x34));

		root.findViewById(R.id.eq_icon).performClick();
		// Six seconds is longer than the 5 s after which the volume screen closed itself in its
		// own test.
		run(6000);
		assertFalse(root.isFinishing()); // no timer closes the settings under the finger
	}

	@Test
	public void theTonePageTakesHeadUnitValuesAgainAfterADrag() {
		// These pages are built on their own, without start, so there is no head unit; the static
		// screen sizes are set here before building.
		CaradioApp.screenMin = 480;
		CaradioApp.screenMax = 800;
		ActivityController<MusicToneActivity2> page = Robolectric.buildActivity(MusicToneActivity2.class, new Intent().putExtra("type", 6)).setup();
		MusicToneActivity2 tone = page.get();
		Screens.idle(100);
		turn(tone.findViewById(R.id.bassview), 10); // no answer from the head unit to this one
		assertEquals("3", text(tone, R.id.numberText));
		Screens.idle(2500);
		tone.sendBroadcast(new Intent("com.philip.audio.bass").putExtra("Bass", 6)); // what the head unit reports
		Screens.idle(100);
		assertEquals("-2", text(tone, R.id.numberText));
		// Controllers built here are not tracked by Screens, so closeAll would not destroy them.
		page.pause().stop().destroy();
	}

	@Test
	public void theSeatPageFollowsTheHeadUnitAgainWhenItComesBackAndAnEarlyXBassTapIsLeft() {
		CaradioApp.screenMin = 480;
		CaradioApp.screenMax = 800;
		ActivityController<MusicFBSActivity> zone = Robolectric.buildActivity(MusicFBSActivity.class, new Intent().putExtra("type", 4)).setup();
		Screens.idle(100);
		// Runs the page back through the background and into the foreground before the report
		// arrives.
		zone.pause().stop().restart().start().resume(); // another screen was in front for a while
		Activity seat = page(zone.get());
		seat.sendBroadcast(new Intent("com.philip.audio.balance").putExtra("Balance", 15));
		Screens.idle(100);
		assertEquals("3R", text(seat, R.id.balance_value));
		zone.pause().stop().destroy();

		PhilipsCarDeviceInteraction.setToGetMap.remove("DBB"); // the head unit has not said whether X-Bass is on
		ActivityController<MusicXBassActivity> page = Robolectric.buildActivity(MusicXBassActivity.class).setup();
		View xbass = page.get().findViewById(R.id.xbass_img);
		xbass.performClick();
		// With no stored X-Bass state, the tap leaves the tag unset; in the linked test, the tag
		// followed the head unit's report.
		assertNull(xbass.getTag());
		page.pause().stop().destroy();
	}

	/** Home's volume button, then the volume screen's audio button. */
	private static MusicEQRootActivity soundSettings() {
		start(0);
		List<HomeBottomButton> buttons = new ArrayList<>();
		Screens.find(home.getWindow().getDecorView(), HomeBottomButton.class, buttons);
		// Matches the footer button by its id 1, among all HomeBottomButton views in the home
		// window.
		for (View b : buttons) if (b.getId() == 1) b.performClick();
		run(200);
		VolumeActivity volume = Screens.next(VolumeActivity.class);
		// View id 1 on the volume screen is its audio button, which starts the settings screen.
		volume.findViewById(1).performClick();
		run(200);
		MusicEQRootActivity root = Screens.next(MusicEQRootActivity.class);
		run(300);
		return root;
	}

	private static Activity page(android.app.ActivityGroup group) {
		// The settings screen and the zone page are ActivityGroups; their current local activity
		// is the page on show.
		return group.getLocalActivityManager().getCurrentActivity();
	}

	private static <T extends View> T find(Activity a, Class<T> type) {
		List<T> out = new ArrayList<>();
		Screens.find(a.getWindow().getDecorView(), type, out);
		// Returns the first match in a depth-first walk from the decor view; if nothing matches,
		// get(0) throws.
		return out.get(0);
	}

	private static boolean highlighted(ListView list, int row) {
		// A new row is built with no convertView, so the background reflects the adapter's state
		// now, not an old row on screen.
		return shadowOf(list.getAdapter().getView(row, null, list).getBackground()).getCreatedFromResId() == R.drawable.eq_item_bg;
	}

	/** A finger on the regulator's ring at this position (0..14, 7 at the top), then lifted. */
	private static void turn(RegulatorView reg, int position) {
		// The touch point lies at r = c / 2, a quarter of the width, from the centre.
		float c = reg.getWidth() / 2f, r = c / 2;
		// Angles are measured from straight down. Positions 0..6 go up the left side from 40° in
		// 20° steps, 8..14 come back down the right side, and 7 uses 175°, just off the top;
		// position 8, for example, gives 40 + 20 × 6 = 160°.
		double a = Math.toRadians(position == 7 ? 175 : 40 + 20 * (position < 7 ? position : 14 - position));
		// For position 8, x ≈ c + 0.34r and y ≈ c − 0.94r, which is upper right.
		float x = (float) (c + (position < 7 ? -1 : 1) * r * Math.sin(a)), y = (float) (c + r * Math.cos(a));
		long t = SystemClock.uptimeMillis();
		reg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		reg.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
