/*
 * One callback that reports a tab change by its integer index.
 */
package com.philips.cl.carstudiov3.music.baseview;

public interface OnTabViewChangeListener {
	
	public void onTabChanged(int index);

}
