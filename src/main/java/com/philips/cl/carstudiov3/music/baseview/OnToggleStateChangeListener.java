/*
 * One callback reporting an id, a checked state and an integer length.
 */
package com.philips.cl.carstudiov3.music.baseview;

public interface OnToggleStateChangeListener {
	public void onStateChange(int id, boolean checked, int length);

}
