/*
 * Contract for a custom view that can be started, stopped, checked for running and destroyed,
 * keeps a click flag, and switches between small and large sizes; subclasses supply all behaviour.
 */
package com.philips.cl.carstudiov3.music.baseview;

import android.content.Context;
import android.view.View;

public abstract class AbsBaseView extends View {
	
	public AbsBaseView(Context context) {
		super(context);
	}
	public abstract boolean isRunning();
	public abstract void startView();
	public abstract void stopView();
	public abstract void destroyView();
	
	public abstract boolean getClickFlag();
	public abstract void setClickFlag(boolean value);
	
	public abstract void changeSmallSize();
	public abstract void changeLargeSize();
	

}
