/*
 * Shows and edits the car's fader (front/rear) and balance (left/right) settings on a seat
 * diagram, and keeps that display in step with the device. Stored values from
 * PhilipsCarDeviceInteraction.setToGetMap seed the labels and the ZoneView in onCreate. The four
 * step buttons move the ZoneView, relabel, and send the new value through CarBluetoothConnUtils,
 * and device broadcasts update the same views the other way. touchFlag is shared by onClick, the
 * handler and the receiver, and it holds off device broadcasts after a tap so they do not
 * overwrite what the user just set. The handler is built in onCreate and onRestart and nulled in
 * onStop and onDestroy.
 */
package com.philips.cl.carstudiov3.music.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.bluetooth.PhilipsCarDeviceInteraction;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.music.baseview.ZoneView;
import com.philips.cl.carstudiov3.phone.baseview.NumberButton;

public class MusicCarSeatActivity extends Activity implements
		View.OnClickListener {

	private LinearLayout layoutFader;
	private LinearLayout layoutBalance;

	/**
	 * Set on every click and cleared by handler message 0; while it is true, the receiver holds
	 * off incoming device values instead of showing them.
	 */
	private boolean touchFlag = false;

	private ZoneView carSeatView;
	private NumberButton balanceF;
	private NumberButton balanceR;
	private NumberButton faderL;
	private NumberButton faderR;
	private TextView faderValue;
	private TextView balanceValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.music_car_seat);
		layoutFader = (LinearLayout) findViewById(R.id.layout_fader);
		layoutFader.setOnClickListener(this);
		layoutBalance = (LinearLayout) findViewById(R.id.layout_balance);
		layoutBalance.setOnClickListener(this);

		carSeatView = (ZoneView) findViewById(R.id.zone_view);
		carSeatView.doInit(25, 25);
		balanceF = (NumberButton) findViewById(R.id.balancef);
		balanceF.setOnClickListener(this);
		balanceF.initData(this, R.drawable.fader_w1, "", 1, 5, 1, 10, false);
		balanceR = (NumberButton) findViewById(R.id.balancer);
		balanceR.setOnClickListener(this);
		balanceR.initData(this, R.drawable.fader_w2, "", 1, 5, 1, 10, false);
		faderL = (NumberButton) findViewById(R.id.faderl);
		faderL.setOnClickListener(this);
		faderL.initData(this, R.drawable.balanc_w1, "", 1, 5, 1, 10, false);
		faderR = (NumberButton) findViewById(R.id.faderr);
		faderR.setOnClickListener(this);
		faderR.initData(this, R.drawable.balanc_w2, "", 1, 5, 1, 10, false);

		faderValue = (TextView) findViewById(R.id.fader_value);
		faderValue.setSingleLine();
		balanceValue = (TextView) findViewById(R.id.balance_value);
		balanceValue.setSingleLine();
		{
			Integer in = PhilipsCarDeviceInteraction.setToGetMap.get("fader");
			if (in != null) {
				// The offset from the centre value 12 picks the label: 15 gives 3, shown as "3F";
				// 9 gives -3, shown as "3R"; 12 shows "F=R".
				int value = in - 12;
				if (value == 0) {
					faderValue.setText("F=R");
				} else if (value > 0) {
					faderValue.setText(value + "F");
				} else {
					faderValue.setText(-value + "R");
				}
				// The view takes the fader mirrored, so a stored 15 is set as 10, while balance
				// below is passed unchanged.
				carSeatView.setFader(25 - in);
			}
		}
		{
			// The key is "Balance" with a capital B, matching the extra the receiver reads; a
			// missing entry leaves the label and the view as the layout made them.
			Integer in = PhilipsCarDeviceInteraction.setToGetMap.get("Balance");
			if (in != null) {
				int value = in - 12;
				if (value == 0) {
					balanceValue.setText("L=R");
				} else if (value > 0) {
					balanceValue.setText(value + "R");
				} else {
					balanceValue.setText(-value + "L");
				}
				carSeatView.setBalance(in);
			}
		}

		// Extra "type" picks the highlighted panel: 4 or no extra highlights fader, any other
		// value highlights balance; onNewIntent repeats this when the activity is reused.
		int fromFlag = getIntent().getIntExtra("type", 4);
		if (fromFlag == 4) {
			updateState(false);
		} else {
			updateState(true);
		}
		initLayout();
		initHandler();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.philip.audio.balance");
		mFilter.addAction("com.philip.audio.fader");
		// Unregistered only in onDestroy, so broadcasts still arrive while the activity is
		// stopped, but the receiver drops them then because handler is null.
		registerReceiver(mReceiver, mFilter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int fromFlag = intent.getIntExtra("type", 4);
		if (fromFlag == 4) {
			updateState(false);
		} else {
			updateState(true);
		}
	}

	/**
	 * Rebuilt here because onStop nulls the field; message 0 ends the touch hold, 4 highlights the
	 * fader panel and 5 the balance panel.
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// touch period is over, device updates are shown again
					touchFlag = false;
					break;
				case 4:
					updateState(false);
					break;
				case 5:
					updateState(true);
					break;
				default:
					break;
				}

			}

		};
	}

	public Handler handler;

	@Override
	public void onClick(View v) {
		CaradioApp.philipsVobrator(this);
		CaradioApp.playClickVoice(this);
		// Each tap reports user activity to MusicFBSActivity and starts the touch hold before the
		// clicked id is checked.
		MusicFBSActivity.handler.sendEmptyMessage(MusicFBSActivity.USER_OPERATION);
		touchFlag = true;
		int i = v.getId();
		switch (i) {
		case 0:
			touchFlag = false;
			break;
		case R.id.layout_fader:
			updateState(false);
			break;
		case R.id.layout_balance:
			updateState(true);
			break;
		case R.id.balancef:
			// Moves the view one step up and then reads the fader back from it, so the label and
			// the value sent both come from the view rather than from a counter kept here.
			carSeatView.moveToTop();
			int value3 = carSeatView.getFader() - 12;
			if (value3 == 0) {
				faderValue.setText("F=R");
			} else if (value3 > 0) {
				faderValue.setText(value3 + "F");
			} else {
				faderValue.setText(-value3 + "R");
			}
			CarBluetoothConnUtils.setFader(this, carSeatView.getFader());
			updateState(false);
			MusicEQRootActivity.quitOnTime();
			break;
		case R.id.balancer:
			carSeatView.moveToBottom();
			int value4 = carSeatView.getFader() - 12;
			if (value4 == 0) {
				faderValue.setText("F=R");
			} else if (value4 > 0) {
				faderValue.setText(value4 + "F");
			} else {
				faderValue.setText(-value4 + "R");
			}
			CarBluetoothConnUtils.setFader(this, carSeatView.getFader());
			updateState(false);
			MusicEQRootActivity.quitOnTime();
			break;
		case R.id.faderl:
			// Steps the balance left; the label (for example "2L" for 10) and SetBalance both use
			// the balance read back from the view.
			carSeatView.moveToLeft();
			int value1 = carSeatView.getBalance() - 12;
			if (value1 == 0) {
				balanceValue.setText("L=R");
			} else if (value1 > 0) {
				balanceValue.setText(value1 + "R");
			} else {
				balanceValue.setText(-value1 + "L");
			}
			CarBluetoothConnUtils.SetBalance(this, carSeatView.getBalance());
			updateState(true);
			MusicEQRootActivity.quitOnTime();
			break;
		case R.id.faderr:
			carSeatView.moveToRight();
			int value2 = carSeatView.getBalance() - 12;
			if (value2 == 0) {
				balanceValue.setText("L=R");
			} else if (value2 > 0) {
				balanceValue.setText(value2 + "R");
			} else {
				balanceValue.setText(-value2 + "L");
			}
			CarBluetoothConnUtils.SetBalance(this, carSeatView.getBalance());
			updateState(true);
			MusicEQRootActivity.quitOnTime();
			break;
		default:
			break;
		}
		// Queues message 0 to end the touch hold 2 s after the tap; a broadcast arriving meanwhile
		// replaces it with a 500 ms one.
		if (handler != null) {
			handler.sendEmptyMessageDelayed(0, 2000);
		}
	}

	/**
	 * true highlights the balance panel and false the fader panel; only the backgrounds change.
	 */
	private void updateState(boolean state) {
		if (state) {
			layoutBalance.setBackgroundResource(R.drawable.board_faderbalance_on);
			layoutFader.setBackgroundResource(R.drawable.board_faderbalance_nor);
		} else {
			layoutFader.setBackgroundResource(R.drawable.board_faderbalance_on);
			layoutBalance.setBackgroundResource(R.drawable.board_faderbalance_nor);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initLayout();
	}

	private void initLayout() {
	}

	private float getSize(float size) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources()
				.getDisplayMetrics());
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		initHandler();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// While the handler is null, broadcasts are ignored and taps queue no reset; onRestart
		// builds a new handler.
		handler = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (carSeatView != null) {
			carSeatView.destroyView();
		}
		unregisterReceiver(mReceiver);
		handler = null;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (handler != null) {
				// During the touch hold the broadcast value is not applied or kept; only the end
				// of the hold is moved to 500 ms from now.
				if (touchFlag) {
					handler.removeMessages(0);
					handler.sendEmptyMessageDelayed(0, 500);
				} else {
					MusicFBSActivity.handler.sendEmptyMessage(MusicFBSActivity.USER_OPERATION);
					String action = intent.getAction();
					if ("com.philip.audio.fader".equals(action)) {
						int value = intent.getIntExtra("fader", 0);
						int va = value - 12;
						if (va == 0) {
							faderValue.setText("F=R");
						} else if (va > 0) {
							faderValue.setText(va + "F");
						} else {
							faderValue.setText(-va + "R");
						}
						// Mirrored as in onCreate: a broadcast fader of 20 is labelled "8F" and
						// sets the view to 5.
						carSeatView.setFader(25 - value);
						updateState(false);
					} else if ("com.philip.audio.balance".equals(action)) {
						// A missing extra defaults to 0, which is labelled "12L".
						int value = intent.getIntExtra("Balance", 0);
						int va = value - 12;
						if (va == 0) {
							balanceValue.setText("L=R");
						} else if (va > 0) {
							balanceValue.setText(va + "R");
						} else {
							balanceValue.setText(-va + "L");
						}
						carSeatView.setBalance(value);
						updateState(true);
					}
				}
			}
		}
	};
}
