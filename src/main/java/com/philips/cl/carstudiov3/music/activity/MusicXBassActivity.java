/*
 * Shows two toggle images for bass settings and keeps them in step with values from the car
 * device. On create, each image is seeded from the shared setToGetMap values under "DBB" and
 * "dbss", and later values arrive by broadcast. xbassState and dbassState turn a value into an
 * image plus a 0/1 tag, and a click sends that current tag through CarBluetoothConnUtils. The
 * image therefore reflects the last value received, not the one just requested. Layout orientation
 * follows the screen on resume and on configuration change, and the receiver registered in
 * onCreate is unregistered in onDestroy.
 */
package com.philips.cl.carstudiov3.music.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.bluetooth.PhilipsCarDeviceInteraction;
import com.philips.cl.carstudiov3.common.BitmapCache;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.home.baseview.CarstudioImageView;

public class MusicXBassActivity extends CaradioActivity{
	
	private LinearLayout body;
	private CarstudioImageView xbassImage;
	private CarstudioImageView dbassImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.music_xbass);
		
		body = (LinearLayout) findViewById(R.id.body);
		
		xbassImage = (CarstudioImageView) findViewById(R.id.xbass_img);
		xbassImage.setOnClickListener(this);
		// Starts with the on image but no tag, so a click does nothing until a value from the map
		// or a broadcast sets the tag.
		xbassImage.setImageResource(R.drawable.xbass_on);
		
		
		dbassImage = (CarstudioImageView) findViewById(R.id.dbass_img);
		dbassImage.setOnClickListener(this);
		dbassImage.setImageResource(R.drawable.dbass_off);
		
		
		// The map may be null or lack the key; then the image keeps its initial resource and stays
		// untagged.
		if (PhilipsCarDeviceInteraction.setToGetMap != null && PhilipsCarDeviceInteraction.setToGetMap.containsKey("DBB")) {
			int state = PhilipsCarDeviceInteraction.setToGetMap.get("DBB");
			xbassState(state);
		}
		
		if (PhilipsCarDeviceInteraction.setToGetMap != null && PhilipsCarDeviceInteraction.setToGetMap.containsKey("dbss")) {
			int state = PhilipsCarDeviceInteraction.setToGetMap.get("dbss");
			dbassState(state);
		}
		
		// Both actions share one receiver, which onReceive tells apart by action string.
		IntentFilter mFilter = new IntentFilter() ;
		mFilter.addAction("com.philip.audio.DBSS");
		mFilter.addAction("com.philip.audio.dbb");
		
		registerReceiver(mReceiver, mFilter) ;
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Each received value also hides the bottom bar briefly, just as a click does.
			timeOutHideBottomBar();
			if("com.philip.audio.DBSS".equals(action)){
	        	// A missing extra defaults to 0, which shows the off image.
	        	int dbb = intent.getIntExtra("dbss", 0);
	        	dbassState(dbb);
	        	System.out.println("----------" + action + ":" + dbb);
	        }else if("com.philip.audio.dbb".equals(action)){
	        	int max = intent.getIntExtra("DBB", 0);
	        	xbassState(max);
	        	System.out.println("----------" + action + ":" + max);
	        }
		}
	} ;
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		intent.getIntExtra("type", -1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		initLayout();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		initLayout();
	}
	
	/**
	 * Acts only when the EQ root handler exists and the screen is landscape. It hides the bar now
	 * and shows it again after 1500 ms (3000/2). Removing any pending SHOW first means repeated
	 * calls restart the delay rather than stacking show messages.
	 */
	private void timeOutHideBottomBar() {
		if (MusicEQRootActivity.eqHandler != null && CaradioApp.isLandscape(this)) {
			MusicEQRootActivity.eqHandler.sendEmptyMessage(MusicEQRootActivity.HIDE_BOTTOM_BAR);
			
			MusicEQRootActivity.eqHandler.removeMessages(MusicEQRootActivity.SHOW_BOTTOM_BAR);
			MusicEQRootActivity.eqHandler.sendEmptyMessageDelayed(MusicEQRootActivity.SHOW_BOTTOM_BAR, 3000/2);
		}
	}

	@Override
	public void onClick(View v) {
		timeOutHideBottomBar();
		
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.xbass_img:
			// The tag is null until xbassState has run at least once.
			if (xbassImage.getTag() == null) break;
			int tag = (Integer) xbassImage.getTag();
			// Sends the current tag, 1 or 0; the image itself changes only when a later broadcast
			// calls xbassState.
			CarBluetoothConnUtils.setDynamicBassBoost(this, tag);
			break;
			
		case R.id.dbass_img:
			if (dbassImage.getTag() == null) break;
			int tag2 = (Integer) dbassImage.getTag();
			CarBluetoothConnUtils.setDBass(this, tag2);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Only 1 means on; any other value, such as 2 or -1, shows the off image and sets tag 0.
	 */
	private void xbassState(int state){
		if(state == 1){
			xbassImage.setImageBitmap(BitmapCache.getInstance().getBitmap3(getResources(), R.drawable.xbass_on));
			xbassImage.setTag(1);
		}else{
			xbassImage.setImageBitmap(BitmapCache.getInstance().getBitmap3(getResources(), R.drawable.xbass_off));
			xbassImage.setTag(0);
		}
	}
	
	private void dbassState(int state){
		if(state == 1){
			dbassImage.setImageBitmap(BitmapCache.getInstance().getBitmap3(getResources(), R.drawable.dbass_on));
			dbassImage.setTag(1);
		}else{
			dbassImage.setImageBitmap(BitmapCache.getInstance().getBitmap3(getResources(), R.drawable.dbass_off));
			dbassImage.setTag(0);
		}
	}
	
	/**
	 * Called from onResume and onConfigurationChanged so rotation re-lays the two images side by
	 * side or stacked.
	 */
	private void initLayout() {
		if (CaradioApp.isLandscape(this)) {
			body.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			body.setOrientation(LinearLayout.VERTICAL);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver) ;
	}
}
