/*
 * Shows one tone slider that edits bass, middle or treble, chosen with three tab buttons. Each
 * setting has a type code: 6, 7 or 8. changeType restyles the tabs and loads the stored value from
 * setToGetMap. Slider moves go to the device through CarBluetoothConnUtils, and device broadcasts
 * come back as Message codes on the static handler. A touchFlag suppresses those broadcasts while
 * the user drags. Taps, drags and broadcasts also ask MusicEQRootActivity to hide its bottom bar
 * briefly in landscape.
 */
package com.philips.cl.carstudiov3.music.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.bluetooth.PhilipsCarDeviceInteraction;
import com.philips.cl.carstudiov3.common.BitmapCache;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.music.baseview.OnRegulatorListener;
import com.philips.cl.carstudiov3.music.baseview.RegulatorView;

public class MusicToneActivity2 extends CaradioActivity implements OnRegulatorListener {
	private LinearLayout layout;
	private TextView numberText;
	private TextView typeText;
	private TextView bass;
	private TextView middle;
	private TextView treble;
	private RegulatorView regulatorView;
	/**
	 * The setting currently shown: 6 is bass, 7 is middle and 8 is treble. changeType is the only
	 * place it changes.
	 */
	private int type = 6;
	private LinearLayout layoutLand;
	private LinearLayout layoutPort;
	/**
	 * Static, so code holding no instance can post to it; onDestroy sets it to null.
	 */
	public static Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_tone);

		// 各视图赋值
		RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
		root.setOnClickListener(this);

		bass = (TextView) findViewById(R.id.bass);
		bass.setOnClickListener(this);
		
		middle = (TextView) findViewById(R.id.middle);
		middle.setOnClickListener(this);
		
		treble = (TextView) findViewById(R.id.treble);
		treble.setOnClickListener(this);

		typeText = (TextView) findViewById(R.id.type_text);

		layout = (LinearLayout) findViewById(R.id.layout_bass);
		numberText = (TextView) findViewById(R.id.numberText);
		Typeface face = Typeface.createFromAsset(getAssets(),
				"font/Digital-7Mono.TTF");
		numberText.setTypeface(face);

		layoutLand = (LinearLayout) findViewById(R.id.layout_land);
		layoutPort = (LinearLayout) findViewById(R.id.layout_port);
		
		regulatorView = (RegulatorView) findViewById(R.id.bassview);
		regulatorView.setOnRegulatorListener(this);

		initHandler();
		
		// Any code outside 6–8 falls back to bass. changeType gets isInit true, so the stored
		// value is shown straight away.
		type = getIntent().getIntExtra("type", 6);
		if (type < 6 || type > 8) {
			type = 6;
		}
		changeType(type, true);
	}
	
	/**
	 * The receiver is registered here and unregistered in onStop. initLayout2 also runs on each
	 * resume, so the background bitmap matches the current orientation.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.philip.audio.trable");
		mFilter.addAction("com.philip.audio.bass");
		mFilter.addAction("com.quanevio.nakamichi.middle");
		registerReceiver(mReceiver, mFilter);
		
		initLayout2();
	}
	
	
	/**
	 * Message codes: 6, 7 and 8 switch to that setting and show its stored value; 0 ends the touch
	 * guard; 1 carries a device value in arg1 and the type code of that setting in arg2.
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 6:
				case 7:
				case 8:
					if (type != msg.what) {
						changeType(msg.what, true);
					}
					break;
				case 0:
					touchFlag = false;
					break;
				case 1:	//改变值
					// isInit is false here, so the switch does not show the stored map value; the
					// incoming arg1 is shown instead. For example, arg1 = 10 shows 2 and sets
					// progress 9.
					if (type != msg.arg2) {
						changeType(msg.arg2, false);
					}
					displayValue(msg.arg1 - 8);
					regulatorView.setProgress(msg.arg1 - 1);
					break;

				default:
					break;
				}
			}
		};
	}
	
	private boolean touchFlag = false;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(handler != null) {
				// While dragging, incoming values are dropped, and the 1-second timer that clears
				// touchFlag restarts.
				if (touchFlag) {
					handler.removeMessages(0);
					handler.sendEmptyMessageDelayed(0, 1000);
				} else {
					String action = intent.getAction();
					timeOutHideBottomBar();
					if("com.philip.audio.trable".equals(action)) {
						int value = intent.getIntExtra("Treble", 0);
						// The action decides the type code in arg2: treble is 8, middle is 7 and
						// bass is 6.
						handler.obtainMessage(1, value, 8).sendToTarget();
					} else if("com.quanevio.nakamichi.middle".equals(action)) {
						int value = intent.getIntExtra("middle", 0);
						handler.obtainMessage(1, value, 7).sendToTarget();
					} else if("com.philip.audio.bass".equals(action)) {
						int value =  intent.getIntExtra("Bass", 0);
						handler.obtainMessage(1, value, 6).sendToTarget();
					}
				}
			}
		}
	};
	/**
	 * Landscape only. It hides the root activity's bottom bar now and schedules it to reappear
	 * after 1500 ms. Removing any pending show first means that repeated calls keep pushing the
	 * reappearance back.
	 */
	private void timeOutHideBottomBar() {
		if(MusicEQRootActivity.eqHandler != null && CaradioApp.isLandscape(this)) {
			MusicEQRootActivity.eqHandler.sendEmptyMessage(MusicEQRootActivity.HIDE_BOTTOM_BAR);
			// hide bottom bar
			MusicEQRootActivity.eqHandler.removeMessages(MusicEQRootActivity.SHOW_BOTTOM_BAR);
			MusicEQRootActivity.eqHandler.sendEmptyMessageDelayed(MusicEQRootActivity.SHOW_BOTTOM_BAR, 1500);
		}
	}
	/**
	 * Highlights the tab for temp and sets the title and type. When isInit is true and the map
	 * holds a value, the label and slider are updated from it, using -8 and -1 like the handler.
	 * Any temp other than 6–8 changes nothing.
	 */
	private void changeType(int temp, boolean isInit) {
		Integer value = null;	//要显示的值
		switch (temp) {
		case 6:	//Bass
			typeText.setText(getString(R.string.music_eq_bass));
			bass.setBackgroundResource(R.drawable.music_btn_on);
			bass.setTextColor(Color.parseColor("#18A0E2"));
			middle.setBackgroundResource(R.drawable.music_btn_off);
			middle.setTextColor(Color.parseColor("#FFFFFF"));
			treble.setBackgroundResource(R.drawable.music_btn_off);
			treble.setTextColor(Color.parseColor("#FFFFFF"));
			type = 6;
			value = PhilipsCarDeviceInteraction.setToGetMap.get("Bass");
			break;
		case 7:	//Middle
			typeText.setText(getString(R.string.music_eq_middle));
			bass.setBackgroundResource(R.drawable.music_btn_off);
			bass.setTextColor(Color.parseColor("#FFFFFF"));
			middle.setBackgroundResource(R.drawable.music_btn_on);
			middle.setTextColor(Color.parseColor("#18A0E2"));
			treble.setBackgroundResource(R.drawable.music_btn_off);
			treble.setTextColor(Color.parseColor("#FFFFFF"));
			type = 7;
			value = PhilipsCarDeviceInteraction.setToGetMap.get("middle");
			break;
		case 8:	//Treble
			typeText.setText(getString(R.string.music_eq_treble));
			middle.setBackgroundResource(R.drawable.music_btn_off);
			middle.setTextColor(Color.parseColor("#FFFFFF"));
			bass.setBackgroundResource(R.drawable.music_btn_off);
			bass.setTextColor(Color.parseColor("#FFFFFF"));
			treble.setBackgroundResource(R.drawable.music_btn_on);
			treble.setTextColor(Color.parseColor("#18A0E2"));
			type = 8;
			value = PhilipsCarDeviceInteraction.setToGetMap.get("Treble");
			break;
		default:
			break;
		}
		
		if (value != null && isInit) {
			displayValue(value - 8);
			regulatorView.setProgress(value - 1);
		}
	}
	
	
	/**
	 * Values outside -7 to 7 leave the previous number on screen; for example, a device value of 0
	 * gives -8 and is not shown.
	 */
	private void displayValue(int percent) {
		if (percent >= -7 && percent <= 7) {
			numberText.setText("" + percent);
		}
	}
	
	
	
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initLayout2();
	}

	/**
	 * Landscape stacks layoutLand vertically and makes layoutPort a full-height strip with the
	 * grey_bar_2 background. Portrait does the opposite: a full-width strip with grey_bar. Each
	 * call creates a new BitmapDrawable around the cached bitmap.
	 */
	private void initLayout2() {	
		if (CaradioApp.isLandscape(this)) {	//横屏初始化
			layoutLand.setOrientation(LinearLayout.VERTICAL);
			Bitmap bm = BitmapCache.getInstance().getBitmap2(getResources(), R.drawable.grey_bar_2);
			BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
			layoutPort.setBackgroundDrawable(bd);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutPort.setLayoutParams(params);
			
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setPadding(0, 0, 0, 0);

		} else {	//竖屏初始化
			layoutLand.setOrientation(LinearLayout.HORIZONTAL);
			Bitmap bm = BitmapCache.getInstance().getBitmap2(getResources(), R.drawable.grey_bar);
			BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
			layoutPort.setBackgroundDrawable(bd);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutPort.setLayoutParams(params);
			
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * Every click gives vibration and sound feedback and pushes back the bottom bar. A tab tells
	 * the device which setting is selected, then switches locally, but only if it is not already
	 * the current one. A click on the root gets only the feedback.
	 */
	@Override
	public void onClick(View v) {
		CaradioApp.philipsVobrator(this);
		CaradioApp.playClickVoice(this);
		timeOutHideBottomBar();
		switch (v.getId()) {
		case R.id.bass:
			if (type != 6) {
				CarBluetoothConnUtils.setAudioTitle(this, 6);
				changeType(6, true);
			}
			break;
		case R.id.middle:
			if (type != 7) {
				CarBluetoothConnUtils.setAudioTitle(this, 7);
				changeType(7, true);
			}
			break;
		case R.id.treble:
			if (type != 8) {
				CarBluetoothConnUtils.setAudioTitle(this, 8);
				changeType(8, true);
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onRegulatorChange(RegulatorView regulatorView, int percent) {
		touchFlag = true;
		MusicEQRootActivity.quitOnTime();
		displayValue(percent - 7);
		if (type == 6) {
			CarBluetoothConnUtils.setBass(this, percent + 1);
		} else if (type == 7) {
			CarBluetoothConnUtils.setMiddle(this, percent + 1);
		} else if (type == 8) {
			CarBluetoothConnUtils.setTreble(this, percent + 1);
		}
	}

	@Override
	public void onStartRegulator(RegulatorView regulatorView) {
		timeOutHideBottomBar();
	}

	@Override
	public void onStopRegulator(RegulatorView regulatorView) {
		// Clears the touch guard 2 seconds after the drag ends, unless a broadcast restarts the
		// timer.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 2000);
	}

	
	@Override
	protected void onDestroy() {
		// Detaching the background drawable and clearing its callback drop the drawable's link to
		// the view once the activity is destroyed.
		super.onDestroy();
		handler = null;
		//layoutPort释放
		BitmapDrawable bd = (BitmapDrawable) layoutPort.getBackground();
		layoutPort.setBackgroundDrawable(null);
		bd.setCallback(null);
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the registration in onResume, so no tone broadcasts are handled while the
		// activity is stopped.
		unregisterReceiver(mReceiver);
	}
}
