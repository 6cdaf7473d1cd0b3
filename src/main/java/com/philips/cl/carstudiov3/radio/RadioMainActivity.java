/*
 * Shows and controls a car radio tuner from the phone. Button taps and long presses become command
 * byte arrays sent by broadcast, and broadcasts coming back update the station, RDS name, preset
 * number, band and progress views. The station, RDS, band, preset and seek views exist twice, once
 * in a portrait and once in a landscape layout, and each update is written to both, so a rotation
 * only toggles which layout is visible. Two handlers split the work: mRadioHandler turns request
 * codes into commands through radioDataCommand, while myHandler runs the delayed timers. The
 * static FM and AM preset arrays are shared across instances and patched as preset names arrive.
 */
package com.philips.cl.carstudiov3.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.bluetooth.CarDataNumber;
import com.philips.cl.carstudiov3.bluetooth.PhilipsCarDeviceInteraction;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.db.MusicSharePre;

import java.util.Timer;

public class RadioMainActivity extends CaradioActivity implements View.OnClickListener, View.OnLongClickListener{

	private static final int LONG_PRESS_RADIO_UP_DOWN = 3;
	/**
	 * RADIO_GET_CURRENT and RADIO_GET_BAND are mRadioHandler codes. They may share values with
	 * myHandler codes such as LONG_PRESS_RADIO_UP_DOWN and LISTERN_AUTOSTORE, because each handler
	 * switches only on its own messages.
	 */
	private static final int RADIO_GET_CURRENT = 3;
	private static final int RADIO_GET_BAND = 4;
	private static final int CLOSEATRIM = 1;
	private static final int CANCEL_PTY_NOT_FOUND = 5;
	private static final int LISTERN_AUTOSTORE = 4;
	private static final int SAVE_PRESET = 6;
	/**
	 * Set while the PTY failure text is shown; RADIO_SHOW_RADIO updates then leave the station
	 * text alone until CANCEL_PTY_NOT_FOUND clears this 2 s later.
	 */
	private boolean pty_not_found = false;
	
	private RelativeLayout root,portLayout,landLayout;
	private View head_view,bottom_view;
	private TextView mhzTv,curRadioTV,curRdsTv,radioBandTv,radioPTv;
	private ProgressBar seekProgressBar;
	private ImageButton seekJiaBtn,seekJianBtn;
	private TextView mhzTv_L,curRadioTV_L,curRdsTv_L,radioBandTv_L,radioPTv_L;
	private ProgressBar seekProgressBar_L;
	private ImageButton seekJiaBtn_L,seekJianBtn_L;
	
	/**
	 * Request codes for mRadioHandler, consumed by radioDataCommand.
	 */
	private static final int SET_RADIO_MODE = 0;
	private static final int SET_RADIO_UP = 1;
	private static final int SET_RADIO_DOWN = 2;
	private static final int RADIO_SET_FM01 = 5;
	private static final int RADIO_SET_FM02 = 6;
	private static final int RADIO_SET_FM03 = 7;
	private static final int RADIO_SET_AM01 = 8;
	private static final int RADIO_SET_AM02 = 9;
	private static final int RADIO_SET_AUTOSTORE = 10;
	private static final int RADIO_SET_CURRENT_LIST = 11;
	private static final int RADIO_GET_CURRENT_LIST = 12;
	private static final int CLOSE_AUTO_SEEK = 7;
	
	private Handler mRadioHandler;
	private String[] mRadioListStr;
	
	public static final String RADIO_RECEIVED_LIST = "radio_received_list";
	/**
	 * Preset names, static so they outlive this activity: 18 FM slots as three groups of six and
	 * 12 AM slots as two groups of six, matching the offsets in saveCurPreset. List broadcasts may
	 * replace them with arrays of another length.
	 */
	public static String[] mRadioFmList = new String[18];
	public static String[] mRadioAmList = new String[12];
	/**
	 * Last band from a RADIO_BAND broadcast; -1 when the extra is missing, which freshBand
	 * ignores.
	 */
	private int mRadioBandNum = -1;
	/**
	 * True for 5 s after a long press or a tap in that mode; while true, taps send setFindRadio
	 * instead of seek commands.
	 */
	private boolean isTrim = false;
	/**
	 * Carries only myRunnable, so removeCallbacks on it stops the stepping without touching
	 * myHandler's timers.
	 */
	private Handler longPressHandler  = new Handler();
	/**
	 * Direction passed to setRadioUpToDown on each repeat: true for the seekJian buttons, false
	 * for the seekJia buttons.
	 */
	private boolean isLongPressUp = true;
	/**
	 * While false, a cancel broadcast leaves the progress bar up. An auto-store broadcast sets it
	 * false, and LISTERN_AUTOSTORE sets it back after 1 s or on tuner mode 1.
	 */
	private boolean closeAutoStore = true;
	private final Timer mRadioTimer = new Timer();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.radio_main2);
        
        init();
        
        // The receiver is registered before the first request goes out, so replies to the band and
        // station queries below are not missed; onDestroy unregisters it.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.philips.sound.RADIO_SHOW_RADIO");
        mFilter.addAction("com.philips.sound.RADIO_BAND");
        mFilter.addAction("com.philips.CAR_RADIO_TUNER_MODE");
        mFilter.addAction("com.philip.radio.long.numdler");
        mFilter.addAction("com.philips.RADIO_PTY_SEARCH");
		mFilter.addAction("com.philips.sound.RADIO_LIST_FM");
		mFilter.addAction("com.philips.sound.RADIO_LIST_AM");
		mFilter.addAction("com.philip.radio.get.seek");
		mFilter.addAction("com.philip.radio.exit");
		mFilter.addAction("com.philip.radio.rds");
		mFilter.addAction("com.philip.radio.auto.store");
		mFilter.addAction("com.philip.radio.list");
		mFilter.addAction("com.philips.cancel");
		mFilter.addAction("com.philip.radio.pty");
		mFilter.addAction("com.philip.radio.p.numdler");
		mFilter.addAction("com.philips.sound.RADIO_LIST");
        registerReceiver(mRadioReceiver, mFilter);
        // Fills the static arrays before any preset save can write into them.
        initRadioList();
        // Starts the startup chain: SET_RADIO_MODE queues RADIO_GET_BAND, which sends the band
        // query and then queues RADIO_GET_CURRENT for the station query.
        mRadioHandler.obtainMessage(SET_RADIO_MODE).sendToTarget();
        
	}
	
	private void init(){
		
		root = (RelativeLayout) findViewById(R.id.root);
		
		// Footer and header go into root and are then sized to a sixth of the smaller screen side
		// each, with the footer pinned to the bottom.
		root.addView(getFooterInstance(3));
		root.addView(getHeaderInstance(6, getResources().getString(R.string.radio_title)));
		
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
		
		head_view = findViewById(R.id.head_view);
		bottom_view = findViewById(R.id.bottom_view);
		
		RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CaradioApp.screenMin / 6);
		head_view.setLayoutParams(headParams);
		RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CaradioApp.screenMin / 6);
		bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottom_view.setLayoutParams(bottomParams);
		
		portLayout = (RelativeLayout) findViewById(R.id.portLayout);
		landLayout = (RelativeLayout) findViewById(R.id.landLayout);
		
		curRadioTV = (TextView) findViewById(R.id.curRadioTV);
		// getSize turns sp into pixels, which is why the px unit is used here; large screens get
		// 28 sp, others 38 sp.
		if(CaradioApp.isLargeScreen()){
			curRadioTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(28));
		}else{
		curRadioTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(38));
		}
		// Shows the last saved station until the first RADIO_SHOW_RADIO broadcast arrives.
		curRadioTV.setText(MusicSharePre.getRadioRadioCurrent());
		curRdsTv = (TextView) findViewById(R.id.curRdsTv);
		radioBandTv = (TextView) findViewById(R.id.radioBandTv);
		radioPTv = (TextView) findViewById(R.id.radioPTv);
		seekProgressBar = (ProgressBar)findViewById(R.id.seekProgressBar);
		mhzTv = (TextView) findViewById(R.id.mhzTv);
		mhzTv_L = (TextView) findViewById(R.id.mhzTv_L);
		seekJianBtn = (ImageButton) findViewById(R.id.seekJianBtn);
		seekJianBtn.setOnClickListener(this);
		seekJianBtn.setOnLongClickListener(this);
		// On release or cancel, both the pending long-press start and the 80 ms repeat are
		// dropped, which ends continuous stepping. Returning false lets the click and long-click
		// listeners still see the touch.
		seekJianBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch(action) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					cancelLongPress();
					longPressHandler.removeCallbacks(myRunnable);
					break;
				}
				return false;
			}
		});
		
		seekJiaBtn = (ImageButton) findViewById(R.id.seekJiaBtn);
		seekJiaBtn.setOnClickListener(this);
		seekJiaBtn.setOnLongClickListener(this);
		
		// Same release handling as the other three seek buttons.
		seekJiaBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch(action) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					cancelLongPress();
					longPressHandler.removeCallbacks(myRunnable);
					break;
				}
				return false;
			}
		});
		
		
		//For LandScape
		curRadioTV_L = (TextView) findViewById(R.id.curRadioTV_L);
		curRadioTV_L.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(38));
		curRadioTV_L.setText(MusicSharePre.getRadioRadioCurrent());
		curRdsTv_L = (TextView) findViewById(R.id.curRdsTv_L);
		radioBandTv_L = (TextView) findViewById(R.id.radioBandTv_L);
		radioPTv_L = (TextView) findViewById(R.id.radioPTv_L);
		seekProgressBar_L = (ProgressBar)findViewById(R.id.seekProgressBar_L);
		seekJianBtn_L = (ImageButton) findViewById(R.id.seekJianBtn_L);
		seekJianBtn_L.setOnClickListener(this);
		seekJianBtn_L.setOnLongClickListener(this);
		seekJianBtn_L.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch(action) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					cancelLongPress();
					longPressHandler.removeCallbacks(myRunnable);
					break;
				}
				return false;
			}
		});
		seekJiaBtn_L = (ImageButton) findViewById(R.id.seekJiaBtn_L);
		seekJiaBtn_L.setOnClickListener(this);
		seekJiaBtn_L.setOnLongClickListener(this);
		seekJiaBtn_L.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch(action) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					cancelLongPress();
					longPressHandler.removeCallbacks(myRunnable);
					break;
				}
				return false;
			}
		});
		
		//Init Data
		mRadioHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				radioDataCommand(msg);
			}
		};
		
		// Band and preset labels start from saved values; a preset of 0 means none is selected and
		// leaves the P label empty.
		freshBand(MusicSharePre.getRadioBand());
		if(MusicSharePre.getRadioRadioP() != 0 ){
			radioPTv.setText(getString(R.string.radio_p)+MusicSharePre.getRadioRadioP());
			radioPTv_L.setText(getString(R.string.radio_p)+MusicSharePre.getRadioRadioP());
		}else{
			radioPTv.setText("");
			radioPTv_L.setText("");
		}
		// Only one of the two layouts is visible at a time; onConfigurationChanged repeats this
		// choice.
		if(CaradioApp.isLandscape(this)){
			portLayout.setVisibility(View.GONE);
			landLayout.setVisibility(View.VISIBLE);
		}else{
			portLayout.setVisibility(View.VISIBLE);
			landLayout.setVisibility(View.GONE);
		}
		  
		// Restores the progress state when a search is already running as this screen opens: 1 and
		// 2 are the two seek directions, 3 is auto store and 4 is PTY.
		if(PhilipsCarDeviceInteraction.RADIO_MODE != 0){
			switch (PhilipsCarDeviceInteraction.RADIO_MODE) {
			case 1://SEEK-
				curRadioTV.setText("SEEK-");
				curRadioTV_L.setText("SEEK-");
				messageRadioSeekDialog();
				break;
			case 2://SEEK+
				curRadioTV.setText("SEEK+");
				curRadioTV_L.setText("SEEK+");
				messageRadioSeekDialog();
				break;
			case 3:
				showAutoStore();
				break;
			case 4:
				showPty();
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * Takes the lists from the shared map only when slot 0 is empty, so names already patched here
	 * are kept. If a lookup yields null, the array becomes null, and the null checks in
	 * saveCurPreset and the list handlers then skip it.
	 */
	private void initRadioList(){
		if(mRadioFmList != null && mRadioAmList != null){
			if(mRadioFmList[0] == null){
				mRadioFmList = PhilipsCarDeviceInteraction.setToGetMapRadioList.get("RadioFmList");
			}
			if(mRadioAmList[0] == null){
				mRadioAmList = PhilipsCarDeviceInteraction.setToGetMapRadioList.get("RadioAmList");
			}
		}
	}
	
	/**
	 * Each action updates both layouts. The progress bar is shown by seek, auto-store and PTY
	 * starts, and it is hidden by station, RDS, list, PTY-failure and cancel replies.
	 */
	private BroadcastReceiver mRadioReceiver = new BroadcastReceiver() {
		public void onReceive(android.content.Context context, Intent intent) {
			
			String action = intent.getAction();
			if ("com.philips.sound.RADIO_SHOW_RADIO".equals(action)) {
				if(seekProgressBar.getVisibility() == View.VISIBLE){
					seekProgressBar.setVisibility(View.GONE);
					seekProgressBar_L.setVisibility(View.GONE);
				}
				
				if(mhzTv.getVisibility() == View.GONE){
					mhzTv.setVisibility(View.VISIBLE);
					mhzTv_L.setVisibility(View.VISIBLE);
				}
				
				final String mCurrentRadio = intent.getStringExtra("currentRadio");
				Log.i("<--->", "--mCurrentRadio--"+mCurrentRadio);
				
				// A new station name clears the RDS text, so the old station's RDS name is not
				// shown with it.
				if(!mCurrentRadio.equals(curRadioTV.getText())){
					curRdsTv.setText("");
					curRdsTv_L.setText("");
				}
				// While the PTY failure message is up, the station text stays until
				// CANCEL_PTY_NOT_FOUND restores it.
				if(!pty_not_found){
					curRadioTV.setText(mCurrentRadio);
					curRadioTV_L.setText(mCurrentRadio);
				}
			} else if ("com.philip.radio.long.numdler".equals(action)) {

				String radioNumlder = intent.getStringExtra("radioNumdler");
				Log.i("CarStudio_Receiver", "显示电台：" + radioNumlder);
				
				curRadioTV.setText(radioNumlder);
				curRadioTV_L.setText(radioNumlder);
				curRdsTv.setText("");
				curRdsTv_L.setText("");

			} else if ("com.philip.radio.rds".equals(action)){
				final String radioRds = intent.getStringExtra("RdsRadio");
				Log.i("<--->", "收到RDS电台："+radioRds);
				curRdsTv.setText(radioRds);
				curRdsTv_L.setText(radioRds);
				// With a preset selected, the RDS name is stored in that preset's slot 200 ms
				// later. Removing the pending SAVE_PRESET first means a burst of updates stores
				// only the last one. Example: preset 3 gives arg1 2.
				if(MusicSharePre.getRadioRadioP() != 0){
					myHandler.removeMessages(SAVE_PRESET);
					
					Message msg = new Message();
					msg.what = SAVE_PRESET;
					msg.arg1 = MusicSharePre.getRadioRadioP() - 1;
					Bundle bundle = new Bundle();
					bundle.putString("curRadio", radioRds);
					msg.setData(bundle);
					myHandler.sendMessageDelayed(msg, 200);
					
				}
				seekProgressBar.setVisibility(View.GONE);
				seekProgressBar_L.setVisibility(View.GONE);
				
			}else if("com.philip.radio.p.numdler".equals(action)){
				int p = intent.getIntExtra("PNumbler", 0);
				Log.i("<--->", "获取p.................");
				// A preset of 0 clears the label and saves nothing. Otherwise the saved current
				// station is written to slot p - 1 after the same 200 ms coalescing delay.
				if(p != 0){
					radioPTv.setText(getString(R.string.radio_p)+p);
					radioPTv_L.setText(getString(R.string.radio_p)+p);
					myHandler.removeMessages(SAVE_PRESET);
					
					Message msg = new Message();
					msg.what = SAVE_PRESET;
					msg.arg1 = p-1;
					Bundle bundle = new Bundle();
					bundle.putString("curRadio", MusicSharePre.getRadioRadioCurrent());
					msg.setData(bundle);
					myHandler.sendMessageDelayed(msg, 200);
					
				}else {
					radioPTv.setText("");
					radioPTv_L.setText("");

				}
				
			} else if ("com.philips.sound.RADIO_BAND".equals(action)) {
				
				mRadioBandNum = intent.getIntExtra("BandMode",-1);
				freshBand(mRadioBandNum);
				
			} else if("com.philips.CAR_RADIO_TUNER_MODE".equals(action)){
				final int radioMode = intent.getIntExtra("RadioMode", 0);
				// Tuner mode 1 ends the auto-store guard at once instead of waiting for the 1 s
				// timer.
				if(radioMode == 1){
					mRadioTimer.cancel();
					myHandler.obtainMessage(LISTERN_AUTOSTORE).sendToTarget();
				}
			}else if("com.philips.RADIO_PTY_SEARCH".equals(action)){
				seekProgressBar.setVisibility(View.GONE);
				seekProgressBar_L.setVisibility(View.GONE);
				pty_not_found = true;
				curRadioTV.setText(R.string.pty_no_found);
				curRadioTV_L.setText(R.string.pty_no_found);
				// The failure text stays for 2 s, then CANCEL_PTY_NOT_FOUND puts back the saved
				// station.
				cancelPtyNotFound();
			}else if("com.philip.radio.get.seek".equals(action)){
				String seek = intent.getStringExtra("seek");
				curRadioTV.setText(seek);
				curRadioTV_L.setText(seek);
				messageRadioSeekDialog();
			}else if("com.philip.radio.exit".equals(action)){
				RadioMainActivity.this.finish();
			}else if("com.philip.radio.auto.store".equals(action)){
				PhilipsCarDeviceInteraction.DLALOG_CANCEL = true;
				// closeAutoStore stays false for 1 s, so a cancel broadcast right after the
				// auto-store start cannot hide its progress bar.
				closeAutoStore = false;//控制退出  false 时显示
				startListernAutoStore();
				showAutoStore();
				
			}else if("com.philip.radio.list".equals(action)){
				PhilipsCarDeviceInteraction.DLALOG_CANCEL = false;
				seekProgressBar.setVisibility(View.GONE);
				seekProgressBar_L.setVisibility(View.GONE);
			}else if("com.philips.cancel".equals(action)){
				// Ignored while the auto-store guard is active.
				if(closeAutoStore){
					seekProgressBar.setVisibility(View.GONE);
					seekProgressBar_L.setVisibility(View.GONE);
					PhilipsCarDeviceInteraction.DLALOG_CANCEL = false;
				}
			}else if ("com.philip.radio.pty".equals(action)){
				showPty();
				
			}else if ("com.philips.sound.RADIO_LIST_FM".equals(action)) {
				String[] mRadioList = intent.getStringArrayExtra("radioListFm");
				// A missing extra keeps the current array.
				if (mRadioList != null)
				{
					mRadioFmList = mRadioList;
				} 
				
			}else if ("com.philips.sound.RADIO_LIST_AM".equals(action)) {
				String[] mRadioList = intent.getStringArrayExtra("radioListAm");
				if (mRadioList != null)
				{
					mRadioAmList = mRadioList;
				} 
				
			}else if("com.philips.sound.RADIO_LIST".equals(action)){
				// Reloads both lists from the shared map and broadcasts RADIO_RECEIVED_LIST so
				// listeners can refresh; this is skipped if either array is already null.
				if(mRadioFmList != null && mRadioAmList != null){
					mRadioFmList = PhilipsCarDeviceInteraction.setToGetMapRadioList.get("RadioFmList");
					mRadioAmList = PhilipsCarDeviceInteraction.setToGetMapRadioList.get("RadioAmList");
					RadioMainActivity.this.sendBroadcast(new Intent(RADIO_RECEIVED_LIST));
				}
			}
		}
	};
	
	/**
	 * Every tap gives vibration and click feedback. Outside the trim window, the seekJian buttons
	 * send SET_RADIO_UP and the seekJia buttons send SET_RADIO_DOWN. Inside it, they send
	 * setFindRadio with 1 or 0 and restart the 5 s window, so a string of taps keeps trim mode on.
	 */
	@Override
	public void onClick(View v) {
		CaradioApp.philipsVobrator(RadioMainActivity.this);
		CaradioApp.playClickVoice(RadioMainActivity.this);
		switch(v.getId()){
		case R.id.seekJianBtn:
			if(isTrim){
				cancelFinish();
				startFinish();
				CarBluetoothConnUtils.setFindRadio(RadioMainActivity.this,1);
			}else{
				mRadioHandler.obtainMessage(SET_RADIO_UP).sendToTarget();
			}
			break;
		case R.id.seekJiaBtn:
			if(isTrim){
				cancelFinish();
				startFinish();
				CarBluetoothConnUtils.setFindRadio(RadioMainActivity.this,0);
			}else{
				mRadioHandler.obtainMessage(SET_RADIO_DOWN).sendToTarget();
			}
			break;
		case R.id.seekJianBtn_L:
			if(isTrim){
				cancelFinish();
				startFinish();
				CarBluetoothConnUtils.setFindRadio(RadioMainActivity.this,1);
			}else{
				mRadioHandler.obtainMessage(SET_RADIO_UP).sendToTarget();
			}
			break;
		case R.id.seekJiaBtn_L:
			if(isTrim){
				cancelFinish();
				startFinish();
				CarBluetoothConnUtils.setFindRadio(RadioMainActivity.this,0);
			}else{
				mRadioHandler.obtainMessage(SET_RADIO_DOWN).sendToTarget();
			}
			
			break;
		}
	}
	
	/**
	 * Runs the activity's timers on the main thread; onDestroy drops all its pending messages so
	 * none of them touches views afterwards.
	 */
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case CLOSEATRIM:
				isTrim = false;
				break;
			case CANCEL_PTY_NOT_FOUND:
				pty_not_found = false;
				curRadioTV.setText(MusicSharePre.getRadioRadioCurrent());
				curRadioTV_L.setText(MusicSharePre.getRadioRadioCurrent());
				if(mhzTv.getVisibility() == View.GONE){
					mhzTv.setVisibility(View.VISIBLE);
					mhzTv_L.setVisibility(View.VISIBLE);
				}
				break;
			// Fires 1 s into a long press if the finger is still down. It restarts the 5 s trim
			// window and begins the 80 ms repeat.
			case LONG_PRESS_RADIO_UP_DOWN:
				cancelFinish();
				startFinish();
				longPressHandler.post(myRunnable);
				break;
			case LISTERN_AUTOSTORE:
				closeAutoStore = true;
				break;
			case SAVE_PRESET:
				// arg1 is the zero-based preset index within the current band; the name travels in
				// the bundle under curRadio.
				saveCurPreset(msg.arg1, msg.getData().getString("curRadio"));
				break;
			// Seek timeout: 20 s after the last messageRadioSeekDialog, the progress is hidden and
			// the saved station is shown again.
			case CLOSE_AUTO_SEEK:
				seekProgressBar.setVisibility(View.GONE);
				seekProgressBar_L.setVisibility(View.GONE);
				curRadioTV.setText(MusicSharePre.getRadioRadioCurrent());
				curRadioTV_L.setText(MusicSharePre.getRadioRadioCurrent());
				break;
			default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	
		// Repeats the tuning step every 80 ms while a seek button is held
		Runnable myRunnable = new Runnable() {
			
			@Override
			public void run() {
				CarBluetoothConnUtils.setRadioUpToDown(RadioMainActivity.this, isLongPressUp);
				// Reposts itself, so only the touch listeners and onDestroy stop this loop, by
				// removing the callback.
				longPressHandler.postDelayed(myRunnable, 80);
			}
		};
	
	
	@Override
	public boolean onLongClick(View v) {
		switch(v.getId()){
		case R.id.seekJianBtn:
			curRdsTv.setText("");//长按时，清空RDS信息
			curRdsTv_L.setText("");
			isTrim = true;
			cancelFinish();
			startFinish();
			isLongPressUp = true;
			startLongPress();
			break;
		case R.id.seekJiaBtn:
			curRdsTv.setText("");//长按时，清空RDS信息
			curRdsTv_L.setText("");

			isTrim = true;
			cancelFinish();
			startFinish();
			isLongPressUp = false;
			startLongPress();
			break;
		case R.id.seekJianBtn_L:
			curRdsTv.setText("");//长按时，清空RDS信息
			curRdsTv_L.setText("");
			isTrim = true;
			cancelFinish();
			startFinish();
			isLongPressUp = true;
			startLongPress();
			break;
		case R.id.seekJiaBtn_L:
			curRdsTv.setText("");//长按时，清空RDS信息
			curRdsTv_L.setText("");
			isTrim = true;
			cancelFinish();
			startFinish();
			isLongPressUp = false;
			startLongPress();
			break;
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		root.setBackgroundDrawable(CaradioApp.getCaradioBg(this));
		if(CaradioApp.isLandscape(RadioMainActivity.this)){
			portLayout.setVisibility(View.GONE);
			landLayout.setVisibility(View.VISIBLE);
		}else{
			portLayout.setVisibility(View.VISIBLE);
			landLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * cancelFinish followed by startFinish restarts the 5 s trim window; without the removal, an
	 * older timer could end trim mode early.
	 */
	private void cancelFinish(){
		myHandler.removeMessages(CLOSEATRIM);
	}
	
	private void startFinish(){
		myHandler.sendEmptyMessageDelayed(CLOSEATRIM, 5000);
	}
	
	private void cancelPtyNotFound(){
		myHandler.sendEmptyMessageDelayed(CANCEL_PTY_NOT_FOUND, 2000);
	}
	
	/**
	 * Which progress state is showing, read when leaving: 1 is seek, 2 is auto store, 3 is PTY
	 * search.
	 */
	private int flag = 1;
	/**
	 * Enters the seek state: it hides the unit label, shows the progress bar, saves NULL as the
	 * RDS name and restarts the 20 s seek timeout.
	 */
	private void messageRadioSeekDialog(){
		flag =1;
		curRdsTv.setText("");
		curRdsTv_L.setText("");
		seekProgressBar.setVisibility(View.VISIBLE);
		seekProgressBar_L.setVisibility(View.VISIBLE);
		mhzTv.setVisibility(View.GONE);
		mhzTv_L.setVisibility(View.GONE);
		MusicSharePre.saveRadioRdsName("NULL");
		myHandler.removeMessages(CLOSE_AUTO_SEEK);
		cancelAutoSeek();
	}
	
	private void cancelAutoSeek() {
		myHandler.sendEmptyMessageDelayed(CLOSE_AUTO_SEEK, 20000);
	}
	
	private void startListernAutoStore(){
		myHandler.sendEmptyMessageDelayed(LISTERN_AUTOSTORE, 1000);
	}
	
	private void showAutoStore(){
		flag = 2;
		curRdsTv.setText("");
		curRdsTv_L.setText("");
		seekProgressBar.setVisibility(View.VISIBLE);
		seekProgressBar_L.setVisibility(View.VISIBLE);
		curRadioTV.setText(R.string.radio_auto_store);
		curRadioTV_L.setText(R.string.radio_auto_store);
		mhzTv.setVisibility(View.GONE);
		mhzTv_L.setVisibility(View.GONE);
	}
	
	private void showPty(){
		flag = 3;
		curRdsTv.setText("");
		curRdsTv_L.setText("");
		seekProgressBar.setVisibility(View.VISIBLE);
		seekProgressBar_L.setVisibility(View.VISIBLE);
		curRadioTV.setText(R.string.pty_search);
		curRadioTV_L.setText(R.string.pty_search);
		mhzTv.setVisibility(View.GONE);
		mhzTv_L.setVisibility(View.GONE);
	}
	
	/**
	 * Long stepping begins 1 s after the long click, and only if no release has removed this
	 * message first.
	 */
	private void startLongPress(){
		myHandler.sendEmptyMessageDelayed(LONG_PRESS_RADIO_UP_DOWN, 1000);
	}
	
	private void cancelLongPress(){
		myHandler.removeMessages(LONG_PRESS_RADIO_UP_DOWN);
	}
	
	/**
	 * Bands 0 to 2 are FM groups shown with the MHz unit, and 3 and 4 are AM groups shown with
	 * kHz. Any other value, such as -1 from a missing extra, leaves the labels as they are.
	 */
	private void freshBand(int band){
		switch (band) {
		case 0:
			radioBandTv.setText(R.string.radio_fm1);
			radioBandTv_L.setText(R.string.radio_fm1);
			mhzTv.setText(R.string.radio_mhz);
			mhzTv_L.setText(R.string.radio_mhz);
			break;
		case 1:
			radioBandTv.setText(R.string.radio_fm2);
			radioBandTv_L.setText(R.string.radio_fm2);
			mhzTv.setText(R.string.radio_mhz);
			mhzTv_L.setText(R.string.radio_mhz);
			break;
		case 2:
			radioBandTv.setText(R.string.radio_fm3);
			radioBandTv_L.setText(R.string.radio_fm3);
			mhzTv.setText(R.string.radio_mhz);
			mhzTv_L.setText(R.string.radio_mhz);
			break;
		case 3:
			radioBandTv.setText(R.string.radio_am1);
			radioBandTv_L.setText(R.string.radio_am1);
			mhzTv.setText(R.string.radio_khz);
			mhzTv_L.setText(R.string.radio_khz);
			break;
		case 4:
			radioBandTv.setText(R.string.radio_am2);
			radioBandTv_L.setText(R.string.radio_am2);
			mhzTv.setText(R.string.radio_khz);
			mhzTv_L.setText(R.string.radio_khz);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Maps the preset index into the flat array by band: FM groups start at 0, 6 and 12, and AM
	 * groups at 0 and 6. Example: band 1 with whichButton 2 writes mRadioFmList[8]. The band comes
	 * from saved settings, not mRadioBandNum, and out-of-range indexes or null arrays are skipped.
	 */
	private void saveCurPreset(int whichButton, String curRadio){
		switch (MusicSharePre.getRadioBand()) {
		case 0://FM1组
			if(mRadioFmList != null)
				if(whichButton >= 0 && whichButton < mRadioFmList.length)
				mRadioFmList[whichButton] = curRadio;
			break;
		case 1://FM2组
			if(mRadioFmList != null)
				if(whichButton >= 0 && whichButton + 6 < mRadioFmList.length)
				mRadioFmList[whichButton+6] = curRadio;
			break;
		case 2://FM3组
			if(mRadioFmList != null)
				if(whichButton >= 0 && whichButton + 12 < mRadioFmList.length)
				mRadioFmList[whichButton+12] = curRadio;
			break;
		case 3://AM1组
			if(mRadioAmList != null)
				if(whichButton >= 0 && whichButton < mRadioAmList.length)
				mRadioAmList[whichButton] = curRadio;
			break;
		case 4://AM2组
			if(mRadioAmList != null)
				if(whichButton >= 0 && whichButton + 6 < mRadioAmList.length)
				mRadioAmList[whichButton+6] = curRadio;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Turns a request code into a command array. The band and station queries chain through the
	 * handler, so they go out in that order.
	 */
	private void radioDataCommand(Message msg) {
		switch (msg.what) {
		case SET_RADIO_UP:
			sendRadioControl(this, CarDataNumber.CMD_SET_RADIO_UP);
			break;
		case SET_RADIO_DOWN:
			sendRadioControl(this, CarDataNumber.CMD_SET_RADIO_DOWN);
			break;
		case SET_RADIO_MODE:
			mRadioHandler.obtainMessage(RADIO_GET_BAND).sendToTarget();
			break;
		case RADIO_SET_FM01:
			sendRadioControl(this, CarDataNumber.CMD_SET_RADIO_radioFM01);
			break;
		case RADIO_SET_FM02:
			sendRadioControl(this, CarDataNumber.CMD_SET_RADIO_radioFM02);
			break;
		case RADIO_SET_FM03:
			sendRadioControl(this, CarDataNumber.CMD_SET_RADIO_radioFM03);
			break;
		case RADIO_SET_AM01:
			sendRadioControl(this, CarDataNumber.CMD_SET_RADIO_AM01);
			break;
		case RADIO_SET_AM02:
			sendRadioControl(this, CarDataNumber.CMD_SET_RADIO_AM02);
			break;
		case RADIO_SET_AUTOSTORE:
			sendRadioControl(this, CarDataNumber.CMD_SET_AUTO_SEARCH);
			break;
		case RADIO_SET_CURRENT_LIST:
			sendRadioControl(this, CarDataNumber.RADIO_CURRENT_LIST);
			break;
		case RADIO_GET_CURRENT_LIST:
			if(mRadioListStr[0] == null){
				sendRadioControl(this, CarDataNumber.RADIO_GET_DEFAULT_LIST);
			}
			break;
		case RADIO_GET_BAND:
			sendRadioControl(this, CarDataNumber.RADIO_GET_BAND);
			mRadioHandler.obtainMessage(RADIO_GET_CURRENT).sendToTarget();
			break;

		case RADIO_GET_CURRENT:
			sendRadioControl(this, CarDataNumber.RADIO_CURRENT);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Copies the instruction so the caller's array keeps its value, raises the two leading bytes
	 * by one, and appends a checksum made of the low 8 bits of the byte sum. The result is
	 * broadcast as the CMD extra. Instructions need at least two bytes.
	 */
	private static void sendRadioControl(Context context, byte mInstruction[]) {
		// add packetnum
		byte receiveData[] = new byte[mInstruction.length];
		for (int i = 0; i < mInstruction.length; i++) {
			receiveData[i] = mInstruction[i];
		}

		// Bytes 0 and 1 act as one 16-bit number: byte 1 rises unless it is 0xff, in which case it
		// becomes 0 and byte 0 carries. Example: {0x00, 0xff, 0x10} becomes {0x01, 0x00, 0x10}.
		if ((receiveData[1] & 0xff) < 0xff) {
			receiveData[1]++;
		} else {
			receiveData[1] = 0;
			receiveData[0]++;
		}

		byte sendByte[] = new byte[receiveData.length + 1];
		// Bytes are added as signed values, yet masking with 0xff keeps the same low 8 bits as an
		// unsigned sum. Continuing the example, 1 + 0 + 16 = 17 gives a final byte of 0x11.
		int sum = 0;
		for (int i = 0; i < receiveData.length; i++) {
			sendByte[i] = receiveData[i];
			sum += receiveData[i];
		}

		sendByte[receiveData.length] = (byte) (sum & 0xff);
		Intent intent = new Intent("com.coordiwise.BtMedia.CONTROL_REQ");
		intent.putExtra("CMD",
				sendByte);
		context.sendBroadcast(intent);
	}
	
	@Override
	public float getSize(float unit) {
		// Converts a size in sp to pixels for this display.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, unit, getResources().getDisplayMetrics()); 
	}
	
	@Override
	protected void onDestroy() {
		// If a search is still showing its progress, a stop command matching flag is sent before
		// teardown. Then the receiver, the repeat runnable and all myHandler timers are removed.
		// mRadioHandler is not cleared, so a seek command queued here is still delivered.
		super.onDestroy();
		
		if(seekProgressBar.getVisibility() == View.VISIBLE){
			seekProgressBar.setVisibility(View.GONE);
			switch (flag) {
			case 1:
			// The seek text is matched against auto_seek_add and auto_seek_sub: the first sends
			// SET_RADIO_DOWN, the second SET_RADIO_UP, and any other text SET_RADIO_DOWN.
			if(curRadioTV.getText().equals(getResources().getString(R.string.auto_seek_add))){
				mRadioHandler.obtainMessage(SET_RADIO_DOWN).sendToTarget();
			}else if(curRadioTV.getText().equals(getResources().getString(R.string.auto_seek_sub))){
				mRadioHandler.obtainMessage(SET_RADIO_UP).sendToTarget();
			}else{
				mRadioHandler.obtainMessage(SET_RADIO_DOWN).sendToTarget();//异常情况
			}
			curRadioTV.setText(MusicSharePre.getRadioRadioCurrent());
			break;
			case 2:
				PhilipsCarDeviceInteraction.DLALOG_CANCEL = false;
				byte[] data = {0x00, 0x04, 0x14, 0x15, 0x01, (byte)0xff};
				// This fixed array goes through sendRadioControl like any other command, so its
				// leading bytes are raised and its checksum is added there.
				sendRadioControl(this, data);
				break;
			case 3:
				CarBluetoothConnUtils.setPtyList(this, 1);
				break;
			}
		}
		
		unregisterReceiver(mRadioReceiver);
		longPressHandler.removeCallbacks(myRunnable);
		myHandler.removeCallbacksAndMessages(null);
		mRadioTimer.cancel();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Back with a progress showing sends the same stop command as onDestroy, and it hides
			// the portrait bar first. If back then closes the activity, onDestroy finds the bar
			// hidden and does not send the command again.
			if(seekProgressBar.getVisibility() == View.VISIBLE){
				seekProgressBar.setVisibility(View.GONE);
				switch (flag) {
				case 1:
				if(curRadioTV.getText().equals(getResources().getString(R.string.auto_seek_add))){
					mRadioHandler.obtainMessage(SET_RADIO_DOWN).sendToTarget();
				}else if(curRadioTV.getText().equals(getResources().getString(R.string.auto_seek_sub))){
					mRadioHandler.obtainMessage(SET_RADIO_UP).sendToTarget();
				}else{
					mRadioHandler.obtainMessage(SET_RADIO_DOWN).sendToTarget();//异常情况
				}
				curRadioTV.setText(MusicSharePre.getRadioRadioCurrent());
				break;
				case 2:
					PhilipsCarDeviceInteraction.DLALOG_CANCEL = false;
					byte[] data = {0x00, 0x04, 0x14, 0x15, 0x01, (byte)0xff};
					sendRadioControl(this, data);
					break;
				case 3:
					CarBluetoothConnUtils.setPtyList(this, 1);
					break;
				}
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
