package com.philips.cl.carstudiov3.music.baseview;

public interface OnToggle3StateChangeListener {
	
	/**
	 * ToggleView3 passes 1 for on and 0 for off, only on release.
	 */
	public void onStateChange(ToggleView3 view, int value);

}
