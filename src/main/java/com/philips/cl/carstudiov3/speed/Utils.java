package com.philips.cl.carstudiov3.speed;

import android.os.SystemClock;

/**
 * Helpers for the speed alert screens.
 */
public class Utils {

	/** Clicks closer together than this count as one. */
	private static final long FAST_CLICK_INTERVAL = 500;

	private static long lastClickTime;

	/**
	 * True when called again within FAST_CLICK_INTERVAL ms of the last click that was let through,
	 * so a double tap runs a button's action only once.
	 */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		if (lastClickTime != 0 && time - lastClickTime < FAST_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
