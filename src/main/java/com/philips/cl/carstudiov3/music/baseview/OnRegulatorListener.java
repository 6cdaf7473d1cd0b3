/*
 * RegulatorView reports a touch-down inside the dial, each new step value, and a release or
 * cancel.
 */
package com.philips.cl.carstudiov3.music.baseview;

public interface OnRegulatorListener {
	
	public void onStartRegulator(RegulatorView view);
	public void onRegulatorChange(RegulatorView view, int value);
	public void onStopRegulator(RegulatorView view);

}
