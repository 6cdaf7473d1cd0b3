/*
 * Shows and adjusts two tone settings, bass and treble, each with a RegulatorView slider and a
 * value label, and forwards slider moves to the car device over Bluetooth. Start-up values come
 * from PhilipsCarDeviceInteraction.setToGetMap. Later device updates arrive as broadcasts and
 * reach the views as Message codes on the static handler. A touchFlag, set while the user drags,
 * makes the receiver drop those updates. It is cleared 1–2 seconds after the last drag or
 * broadcast, so values coming back from the device do not fight the slider. initLayout moves the
 * four label views between portrait and landscape containers.
 */
package com.philips.cl.carstudiov3.music.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.bluetooth.PhilipsCarDeviceInteraction;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.music.baseview.OnRegulatorListener;
import com.philips.cl.carstudiov3.music.baseview.RegulatorView;

public class MusicToneActivity extends Activity implements View.OnClickListener, OnRegulatorListener {
	private LinearLayout layoutBass,layoutTreble;
	private LinearLayout bassPort;
	private LinearLayout treblePort;
	private TextView bassText;
	private TextView trebText;
	private TextView trebleValue;
	private TextView bassValue;
	private RegulatorView bassView,trebleView;
	private LinearLayout layoutLand;  
	/**
	 * Static, so it is reachable without an instance of this activity. onStop and onDestroy set it
	 * to null, and onCreate and onRestart rebuild it; while it is null the receiver does nothing.
	 */
	public static Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_tone_temp);
		layoutBass = (LinearLayout) findViewById(R.id.layout_bass);
		layoutTreble = (LinearLayout) findViewById(R.id.layout_treble);
		bassPort = (LinearLayout) findViewById(R.id.bass_port);
		treblePort = (LinearLayout) findViewById(R.id.treble_port);
		layoutLand = (LinearLayout) findViewById(R.id.layout_land); 
		
		
		// The value and caption TextViews are built in code rather than in the layout XML, because
		// initLayout moves them between containers on each orientation change.
		bassValue = new TextView(this);
		bassValue.setText("+7");
		bassValue.setGravity(Gravity.CENTER);
		bassValue.setBackgroundResource(R.drawable.board_faderbalance_nor);
		bassValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, CaradioApp.getSize(this, 30.0f));
		
		
		trebleValue = new TextView(this);
		trebleValue.setText("+7");
		trebleValue.setGravity(Gravity.CENTER);
		trebleValue.setBackgroundResource(R.drawable.board_faderbalance_nor);
		trebleValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, CaradioApp.getSize(this, 30.0f));
		
		bassText = new TextView(this);
		bassText.setText(getString(R.string.music_eq_bass));
		bassText.setEms(3);
		bassText.setTextSize(25.0f);
		bassText.setGravity(Gravity.CENTER);
		bassText.setTextColor(Color.parseColor("#18A0E2"));
		
		trebText = new TextView(this);
		trebText.setText(getString(R.string.music_eq_treble));
		trebText.setTextSize(25.0f);
		trebText.setEms(3);
		trebText.setGravity(Gravity.CENTER);
		trebText.setTextColor(Color.parseColor("#18A0E2"));
		bassView = (RegulatorView) findViewById(R.id.bassview);
		bassView.setOnRegulatorListener(this);
		
		trebleView = (RegulatorView) findViewById(R.id.trebleview);
		trebleView.setOnRegulatorListener(this);
		
		// A type of 6 preselects treble; any other value, including the default 5, preselects
		// bass. These match the handler's select codes 5 and 6.
		int type = getIntent().getIntExtra("type", 5);
		if (type == 6) {
			bassView.setSelectedState(false);
			trebleView.setSelectedState(true);
			trebleValue.setBackgroundResource(R.drawable.i_tone3);
		} else {
			bassView.setSelectedState(true);
			trebleView.setSelectedState(false);
			bassValue.setBackgroundResource(R.drawable.i_tone3);
		}
		
		initHandler();
		
		// Stored device values are 1-based with 8 as the centre. For example, a stored 8 gives the
		// label 0 and slider progress 7, and a stored 15 gives the label +7 and progress 14. A
		// missing key leaves the "+7" placeholder text.
		Integer TrebleInt = PhilipsCarDeviceInteraction.setToGetMap.get("Treble");
		if (TrebleInt != null) {
			trebleValue.setText("" + (TrebleInt - 8));
			trebleView.setProgress(TrebleInt - 1);
		}
			
		
		Integer BassInt = PhilipsCarDeviceInteraction.setToGetMap.get("Bass");
		if (BassInt != null) {
			bassValue.setText("" + (BassInt - 8));
			bassView.setProgress(BassInt - 1);
		}
		
		initLayout();
		
		// The receiver stays registered until onDestroy, so broadcasts can still arrive while the
		// activity is stopped; they are dropped there because handler is null.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.philip.audio.trable");
		mFilter.addAction("com.philip.audio.bass");
		registerReceiver(mReceiver, mFilter);
	}
	
	
	/**
	 * Message codes: 1 is a new treble value and 2 a new bass value, each in arg1 using the device
	 * scale; 5 selects bass; 6 selects treble; 0 ends the touch guard. A value update also moves
	 * the highlight to the slider that changed.
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:	// treble改变
					trebleValue.setText("" + (msg.arg1 - 8));
					trebleView.setProgress(msg.arg1 - 1);
					bassValue.setBackgroundResource(R.drawable.board_faderbalance_nor);
					trebleValue.setBackgroundResource(R.drawable.i_tone3);
					break;
				case 2:	// bass改变
					bassValue.setText("" + (msg.arg1 - 8));
					bassView.setProgress(msg.arg1 - 1);
					bassValue.setBackgroundResource(R.drawable.i_tone3);
					trebleValue.setBackgroundResource(R.drawable.board_faderbalance_nor);
					break;
				case 5:	// 切换成Bass
					bassView.setSelectedState(true);
					trebleView.setSelectedState(false);
					bassValue.setBackgroundResource(R.drawable.i_tone3);
					trebleValue.setBackgroundResource(R.drawable.board_faderbalance_nor);
					break;
				case 6:	// 切换成Treble
					bassView.setSelectedState(false);
					trebleView.setSelectedState(true);
					bassValue.setBackgroundResource(R.drawable.board_faderbalance_nor);
					trebleValue.setBackgroundResource(R.drawable.i_tone3);
					break;
				// Posted with a delay by onStopRegulator and by the receiver. Each poster first
				// removes pending 0 messages, so only the newest timer fires.
				case 0:
					touchFlag = false;
					break;

				default:
					break;
				}
			}
		};
	}
	
	/**
	 * True from the first slider change until a delayed message 0 clears it.
	 */
	private boolean touchFlag = false;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(handler != null) {
				// While the user is dragging, the broadcast is discarded and the 1-second clear
				// timer restarts. A steady stream of broadcasts therefore keeps the guard up until
				// they stop.
				if (touchFlag) {
					handler.removeMessages(0);
					handler.sendEmptyMessageDelayed(0, 1000);
				} else {
					String action = intent.getAction();
					if("com.philip.audio.trable".equals(action)) {
						int value = intent.getIntExtra("Treble", 0);
						// The raw device value goes in arg1 unchanged; the handler applies the -8
						// label and -1 progress offsets.
						handler.obtainMessage(1, value, 0).sendToTarget();
					} else if("com.philip.audio.bass".equals(action)) {
						int value =  intent.getIntExtra("Bass", 0);
						handler.obtainMessage(2, value, 0).sendToTarget();
					}
				}
			}
		}
	};
	
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initLayout();
	}
	
	/**
	 * Rebuilds positions from scratch so it can run both at creation and on every rotation. In
	 * landscape the slider blocks go to the left and right, vertically centred, and all four
	 * labels go in layoutLand. In portrait they go to the top and bottom, horizontally centred,
	 * and each pair of labels sits in its own container.
	 */
	private void initLayout() {
		RelativeLayout.LayoutParams bassPa = (RelativeLayout.LayoutParams) layoutBass.getLayoutParams();
		RelativeLayout.LayoutParams treblePa = (RelativeLayout.LayoutParams) layoutTreble.getLayoutParams();
		// Every container is emptied first, because adding a view that already has a parent throws
		// IllegalStateException.
		bassPort.removeAllViews();
		treblePort.removeAllViews();
		layoutLand.removeAllViews();
		if (CaradioApp.isLandscape(this)) {
			//bass layout
			bassPa.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			bassPa.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			bassPa.addRule(RelativeLayout.CENTER_VERTICAL);
			bassPa.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);

			//treble layout
			treblePa.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			treblePa.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);	
			treblePa.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			treblePa.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutTreble.setPadding(0, 0, 0, 0);
			//root layout
			layoutLand.addView(bassValue);
			layoutLand.addView(bassText);
			layoutLand.addView(trebleValue);
			layoutLand.addView(trebText);

		} else {
			//bass layout
			bassPa.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			bassPa.addRule(RelativeLayout.CENTER_HORIZONTAL);
			bassPa.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			bassPa.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			
			//treble layout
			
			treblePa.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			treblePa.addRule(RelativeLayout.CENTER_HORIZONTAL);	
			treblePa.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			treblePa.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			// Bottom padding, scaled by CaradioApp.getSize, is applied only in portrait; landscape
			// sets it back to zero.
			layoutTreble.setPadding(0, 0, 0, (int) CaradioApp.getSize(this, 65));
			//root layout
			bassPort.addView(bassValue);
			bassPort.addView(bassText);
			treblePort.addView(trebleValue);
			treblePort.addView(trebText);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	@Override
	public void onRegulatorChange(RegulatorView regulatorView, int percent) {
		touchFlag = true;
		MusicEQRootActivity.quitOnTime();
		if (regulatorView.getId() == R.id.bassview) {
			bassValue.setText("" + (percent - 7));
			CarBluetoothConnUtils.setBass(this, percent + 1);
		} else if (regulatorView.getId() == R.id.trebleview) {
			trebleValue.setText("" + (percent - 7));
			CarBluetoothConnUtils.setTreble(this, percent + 1);
		}
	}

	@Override
	public void onStartRegulator(RegulatorView regulatorView) {
		if (regulatorView.getId() == R.id.bassview) {
			bassView.setSelectedState(true);
			trebleView.setSelectedState(false);
			bassValue.setBackgroundResource(R.drawable.i_tone3);
			trebleValue.setBackgroundResource(R.drawable.board_faderbalance_nor);
		} else if (regulatorView.getId() == R.id.trebleview) {
			bassView.setSelectedState(false);
			trebleView.setSelectedState(true);
			trebleValue.setBackgroundResource(R.drawable.i_tone3);
			bassValue.setBackgroundResource(R.drawable.board_faderbalance_nor);
		}
	}

	@Override
	public void onStopRegulator(RegulatorView regulatorView) {
		// Clears the touch guard 2 seconds after the finger lifts, unless a broadcast pushes the
		// timer back.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop set handler to null, so a new one is needed before broadcasts are handled again.
		initHandler();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// With handler null, incoming tone broadcasts are ignored until onRestart.
		handler = null;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		handler = null;
	}
}
