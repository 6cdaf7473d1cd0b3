/*
 * Slides a ToggleView4 by feeding it raw touch sequences and records the values its listener
 * reports.
 */
package com.philips.cl.carstudiov3.music.baseview;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.philips.cl.carstudiov3.common.CaradioApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToggleView4Test {

	@Test
	public void slidingTheSwitchTellsItsListenerOnRelease() {
		// This is a static field, so it is set before the view is built and holds for the whole
		// test.
		CaradioApp.screenMin = 720;
		ToggleView4 toggle = new ToggleView4(RuntimeEnvironment.getApplication(), null);
		List<Integer> states = new ArrayList<Integer>();
		toggle.setOnToggle3Listener((view, value) -> states.add(value));
		slide(toggle, 350);
		slide(toggle, 0);
		// Releasing at x 350 reports 1 and releasing at x 0 reports 0. Two values from six events
		// means each three-event slide reports once.
		assertEquals(List.of(1, 0), states);
	}

	private static void slide(ToggleView4 toggle, float x) {
		toggle.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 0, 0));
		toggle.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 0, 0));
		toggle.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 0, 0));
	}
}
