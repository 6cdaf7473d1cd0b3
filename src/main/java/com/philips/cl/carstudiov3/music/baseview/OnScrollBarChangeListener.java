/*
 * ScrollBar reports a press near its thumb, progress on each drag move, and release; it sends
 * nothing after setNoItem.
 */
package com.philips.cl.carstudiov3.music.baseview;

public interface OnScrollBarChangeListener {
	
	public void onStartTrackingScrollBar(ScrollBar view);
	public void onProgressChanged(ScrollBar view, int value);
	public void onStopTrackingScrollBar(ScrollBar view);

}
