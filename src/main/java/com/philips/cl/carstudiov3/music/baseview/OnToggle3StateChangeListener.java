package com.philips.cl.carstudiov3.music.baseview;

import android.widget.TextView;

public interface OnToggle3StateChangeListener {
	
	/**
	 * ToggleView3 and ToggleView4 pass 1 for on and 0 for off, only on release.
	 */
	public void onStateChange(TextView view, int value);

}
