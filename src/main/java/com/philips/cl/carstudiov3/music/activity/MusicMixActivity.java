/*
 * Lets the user turn the mix on or off with a button and set the mix volume with a RegulatorView,
 * sending both to the car device through CarBluetoothConnUtils. Changes reported by the device
 * arrive as MIX_MODE and MIX_VOLUME broadcasts. The receiver turns them into MSG_MODE and MSG_VOL
 * messages, and the handler redraws the button and the dial. The initial state comes from
 * PhilipsCarDeviceInteraction.setToGetMap. The handler exists only from onResume to onStop, so
 * broadcasts received while the activity is stopped are dropped.
 */
package com.philips.cl.carstudiov3.music.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.bluetooth.PhilipsCarDeviceInteraction;
import com.philips.cl.carstudiov3.common.BitmapCache;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.common.MAlertDialog;
import com.philips.cl.carstudiov3.music.baseview.OnRegulatorListener;
import com.philips.cl.carstudiov3.music.baseview.RegulatorView;

public class MusicMixActivity extends Activity implements View.OnClickListener,OnRegulatorListener {

	/**
	 * True for mix modes 0 to 2 and false for mode 3; it decides which mode a tap on mixBtn sends.
	 */
	private boolean mixONOFF = true;
	private ImageView mixBtn;
	private TextView numberText;
	private RegulatorView mix;
	private LinearLayout body;
	/**
	 * Null until the first onResume and again after onStop; the receiver checks it before posting.
	 */
	public Handler handler;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (handler != null) {
				String action = intent.getAction();
				System.out.println(action);
				// Every device report also hides the EQ screen's bottom bar for a moment, as a
				// touch on this screen does.
				timeOutHideBottomBar();
				if ("com.philips.firmwera.MIX_MODE".equals(action)) {
					int m_mix = intent.getIntExtra("mixmode", 0);
					// The mode travels in arg1; handleMessage reads only what and arg1, so the
					// second argument has no effect.
					handler.obtainMessage(MSG_MODE, m_mix, 0x08).sendToTarget();

				} else if ("com.philips.firmwera.MIX_VOLUME".equals(action)) {
					// While the user is dragging the dial, device volume reports are ignored so
					// that the dial does not jump under the user's finger.
					if(mix.isTouching()){
						return;
					}
					int mixVolume = intent.getIntExtra("mixvolume", 0);
					handler.obtainMessage(MSG_VOL, mixVolume, 0x07).sendToTarget();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_mix);
		body = (LinearLayout) findViewById(R.id.body);
		body.setOnClickListener(this);
		mixBtn = (ImageView) findViewById(R.id.mixBtn);
		mixBtn.setOnClickListener(this);
		// mixBtn is sized from the screen's shorter side; for example, screenMin 720 gives 240 by
		// 102 px, because 1440 / 14 is truncated to 102.
		android.widget.RelativeLayout.LayoutParams rp = new android.widget.RelativeLayout.LayoutParams(
				CaradioApp.screenMin * 4 / 12, CaradioApp.screenMin * 2 / 14);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mixBtn.setLayoutParams(rp);
		numberText = (TextView) findViewById(R.id.numberText);
		Typeface dialFont = Typeface.createFromAsset(getAssets(),"font/Digital-7Mono.TTF");
		numberText.setTypeface(dialFont);
		mix = (RegulatorView) findViewById(R.id.mix);
		mix.setMix();
		mix.setOnRegulatorListener(this);
		// The dial starts disabled and is enabled only when initUI receives mode 0, 1 or 2.
		mix.setNotAvailable();
		mix.setShowMask(false);
		Bitmap bm = BitmapCache.getInstance().getBitmap2(getResources(),
				R.drawable.i_mix_bg);
		BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
		mix.setBackgroundDrawable(bd);

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.philips.firmwera.MIX_MODE");
		mFilter.addAction("com.philips.firmwera.MIX_VOLUME");
		registerReceiver(mReceiver, mFilter);

		Integer mixmode = PhilipsCarDeviceInteraction.setToGetMap.get("mixmode");
		// A missing mode is treated as 0, so the mix shows as on.
		initUI(mixmode == null ? 0 : mixmode);
		Integer mixvolume = PhilipsCarDeviceInteraction.setToGetMap
				.get("mixvolume");
		// Dial progress is the volume plus one; if no volume is stored, the dial sits at 1 and
		// displayValue leaves the text unchanged.
		mix.setProgress((mixvolume == null ? 1 : (mixvolume + 1)));
		displayValue(mixvolume);
	}

	protected void onResume() {
		super.onResume();
		// The handler is recreated on every resume because onStop discards it.
		initHandler();
		initLayout();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initLayout();
	}

	private static final int MSG_MODE = 0;
	private static final int MSG_VOL = 1;

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_MODE:
					initUI(msg.arg1);
					break;
				case MSG_VOL:
					mix.setProgress(msg.arg1 + 1);
					displayValue(msg.arg1);
					break;
				}
			}
		};
	}

	private void timeOutHideBottomBar() {
		// Runs only in landscape and only while the EQ root screen's handler exists. It hides the
		// bar now, cancels any pending show, and schedules a show 1500 ms later, so repeated calls
		// keep pushing back the moment the bar reappears.
		if (MusicEQRootActivity.eqHandler != null
				&& CaradioApp.isLandscape(this)) {
			MusicEQRootActivity.eqHandler.sendEmptyMessage(MusicEQRootActivity.HIDE_BOTTOM_BAR);
			MusicEQRootActivity.eqHandler.removeMessages(MusicEQRootActivity.SHOW_BOTTOM_BAR);
			MusicEQRootActivity.eqHandler.sendEmptyMessageDelayed(MusicEQRootActivity.SHOW_BOTTOM_BAR, 1500);
		}
	}

	private void initUI(int mm) {
		// Modes outside 0 to 3 are ignored and leave the button and dial as they were.
		if (mm < 0 || mm > 3) {
			return;
		}
		switch (mm) {
		case 0:
			mixBtn.setImageResource(R.drawable.gps_voice_on);
			mixBtn.setBackgroundResource(R.drawable.on_block_bg);
			mixONOFF = true;
			mix.setAvailable();
			break;
		case 1:
			mixBtn.setImageResource(R.drawable.gps_voice_on);
			mixBtn.setBackgroundResource(R.drawable.on_block_bg);
			mixONOFF = true;
			mix.setAvailable();
			break;
		case 2:
			mixBtn.setImageResource(R.drawable.gps_voice_on);
			mixBtn.setBackgroundResource(R.drawable.on_block_bg);
			mixONOFF = true;
			mix.setAvailable();
			break;
		case 3:
			mixBtn.setImageResource(R.drawable.gps_voice_off);
			mixBtn.setBackgroundResource(R.drawable.off_block_bg);
			mixONOFF = false;
			mix.setNotAvailable();
			break;
		}
	}

	private void displayValue(Integer number) {
		if (number == null) {
			return;
		}
		numberText.setText(number + "");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initLayout();
	}

	/**
	 * Both orientations set zero padding, so only the orientation of the body actually changes.
	 */
	private void initLayout() {
		if (CaradioApp.isLandscape(this)) {
			body.setOrientation(LinearLayout.HORIZONTAL);
			body.setPadding(0, 0,
					0, 0);
		} else {
			body.setOrientation(LinearLayout.VERTICAL);
			body.setPadding(0, 0,
					0, 0);
		}

	}

	@Override
	public void onClick(View v) {
		CaradioApp.philipsVobrator(MusicMixActivity.this);
		CaradioApp.playClickVoice(MusicMixActivity.this);
		timeOutHideBottomBar();
		switch (v.getId()) {
		case R.id.mixBtn:
			// The UI switches at once to the mode just sent, without waiting for the device's
			// MIX_MODE broadcast; turning the mix on also shows an explanatory dialog.
			if (mixONOFF) {
				CarBluetoothConnUtils.setMix_mode(this, 3);
				initUI(3);
			} else {
				CarBluetoothConnUtils.setMix_mode(MusicMixActivity.this, 0);
				initUI(0);
				final MAlertDialog mixMessageDialog = new MAlertDialog(
						MusicMixActivity.this,
						3);
				mixMessageDialog.setTitle(R.string.music_title_mix);
				mixMessageDialog.setMessage(R.string.mix_message);
				mixMessageDialog.setNegativeButton(R.string.ok,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mixMessageDialog.dismiss();
							}
						});
				mixMessageDialog.show();
			}
			break;
		}
	}

	@Override
	public void onRegulatorChange(RegulatorView regulatorView, int progress) {
		//-1表示mix的index是从0开始的
		progress--;
		// For example, dial progress 1 is shown and sent as volume 0.
		displayValue(progress);
		CarBluetoothConnUtils.setMix_Volume(this, progress);
	}

	@Override
	public void onStartRegulator(RegulatorView regulatorView) {
		timeOutHideBottomBar();
	}

	@Override
	public void onStopRegulator(RegulatorView regulatorView) {
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// From now on the receiver drops broadcasts until onResume creates a new handler.
		handler = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
		// mix
		BitmapDrawable bd = (BitmapDrawable) mix.getBackground();
		// The cast relies on the background still being the BitmapDrawable set in onCreate;
		// detaching it and clearing its callback releases the drawable's link to the view.
		mix.setBackgroundDrawable(null);
		bd.setCallback(null);
	}

}
