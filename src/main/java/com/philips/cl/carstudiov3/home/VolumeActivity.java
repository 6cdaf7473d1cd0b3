/*
 * Shows a volume slider and mute toggle that act on the car host over Bluetooth when
 * HomeMainActivity2.btConnectState is true, and on the phone's STREAM_MUSIC otherwise. The static
 * isMute is shared with other classes; the slider listener, muteBtnClick and updataState all
 * change it, and updataState also broadcasts caradio_main_activity_MUTE_ACTION. A static handler
 * receives host volume (60) and mute (58) reports and runs a self-closing timer: the screen
 * finishes QUIT_TIME after the last interaction, and each slider move, mute tap or host report
 * restarts that countdown.
 */
package com.philips.cl.carstudiov3.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.bluetooth.CarBluetoothConnUtils;
import com.philips.cl.carstudiov3.bluetooth.PhilipsCarDeviceInteraction;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.CaradioApp;
import com.philips.cl.carstudiov3.home.baseview.OnVolumeListener;
import com.philips.cl.carstudiov3.home.baseview.VolumeView;

public class VolumeActivity extends CaradioActivity implements View.OnClickListener {

	private static final int CANCEL_TOUCH = 1;
	private static final int QUIT_WHAT = 0;
	/**
	 * Idle time in milliseconds before the screen closes itself.
	 */
	private static final int QUIT_TIME = 5000;
	private static final String TAG = "VolumeActivity";
	public static boolean isMute = false;
	private TextView volumeTitle = null;

	private VolumeView volumeView;

	private RelativeLayout root;
	private static AudioManager audioManager;
	/**
	 * True while the user drags the slider and for 3 s after release, so host volume reports do
	 * not move the slider under the user's finger.
	 */
	private boolean isTouching = false;
	/**
	 * Public and static so other code can post messages 60 and 58 here. It is null after
	 * onDestroy, unless a newer instance has replaced it, so senders must check for null.
	 */
	public static Handler handler;
	/**
	 * The handler this instance created, kept so onDestroy can tell whether the shared static
	 * still belongs to this instance.
	 */
	private Handler ownHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.volume_activity);
		if (audioManager == null) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		// The handler has to exist before the delayed quit message at the end of onCreate is
		// posted, and ownHandler captures it straight away.
		initHandler();
		ownHandler = handler;
		root = (RelativeLayout) findViewById(R.id.root);
		root.setOnClickListener(this);
		root.addView(getFooterInstance(2));
		root.addView(getHeaderInstance(0,
				getString(R.string.music_vol_text)));
		volumeView = (VolumeView) findViewById(R.id.volumeView);
		volumeView.setOnVolumeViewListener(onVolumeListener);
		volumeTitle = (TextView) root.findViewById(R.id.titleTv);
		if (HomeMainActivity2.btConnectState) {
			// 连接主机成功,初始化主机的音量
			Integer vloume = PhilipsCarDeviceInteraction.setToGetMap.get("vloume");
			// Host volume comes from setToGetMap and may be absent, in which case the slider keeps
			// its default position. The stored value is scaled by 56/50 with integer division: a
			// host volume of 25 gives 25 * 56 / 50 = 28.
			volumeView.setMax(50);
			if (vloume != null) {
				volumeView.setProgress(vloume * 56 / 50);
			}
		}else{
			int streamVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);// 当前媒体音量
			int streamMaxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 媒体最大音量
			volumeView.setMax(streamMaxVolume);
			// Same integer scaling against the stream maximum: volume 7 of a maximum of 15 gives 7
			// * 56 / 15 = 26.
			volumeView.setProgress(streamVolume * 56 / streamMaxVolume);
		}
		// Applies the shared mute flag to the title and slider on every creation, which also sends
		// the mute broadcast.
		updataState(isMute);
		handler.sendEmptyMessageDelayed(QUIT_WHAT, QUIT_TIME);

		initLayout();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case QUIT_WHAT:
					VolumeActivity.this.finish();
					overridePendingTransition(R.anim.alpha_out, R.anim.alpha_out);
					break;
				case CANCEL_TOUCH:
					isTouching = false;
					break;
				case 60: {// 主机音量

					// Host reports are dropped while isTouching is set, and in that case the quit
					// timer is not restarted either.
					if (!isTouching) {
						if (volumeView != null) {
							volumeView.setProgress(msg.arg1 * 56 / 50);
						}
						if (handler != null) {
							handler.removeMessages(QUIT_WHAT);
							handler.sendEmptyMessageDelayed(QUIT_WHAT, QUIT_TIME);
						}
					}
					break;
				}

				// The host sends 1 for mute off and 0 for mute on, so updataState receives true
				// only for 0.
				case 58: {// 主机静音状态
					Log.v(TAG, "1表示mute off ，0表示mute on。 mute state:" + msg.arg1);
					int mute_state = msg.arg1;
					updataState( mute_state == 0 );
					if (handler != null) {
						handler.removeMessages(QUIT_WHAT);
						handler.sendEmptyMessageDelayed(QUIT_WHAT, QUIT_TIME);
					}
					break;
				}

				}
			}
		};
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initLayout();
	};

	private void initLayout() {
		// Landscape uses the smaller slider size; initLayout runs in onCreate and again on each
		// configuration change.
		if (CaradioApp.isLandscape(this)) {
			volumeView.setSmallSize();
		} else {
			volumeView.setDefaultSize();
		}
	}

	/**
	 * 音量滑动条的事件监听
	 */
	private OnVolumeListener onVolumeListener = new OnVolumeListener() {

		@Override
		public void onVolumeChange(VolumeView volume, int progress) {
			// Moving the slider always ends mute: the view leaves its mute look, and isMute is
			// cleared in both branches, in the local branch together with unmuting the stream.
			if (isMute) {
				volume.cancelMute();
			}
			if (HomeMainActivity2.btConnectState) {
				// 蓝牙模式下音量变化，取消静音状态
				isMute = false;
				CarBluetoothConnUtils.setCaradioVloume(VolumeActivity.this, progress);
			}else {
				if (isMute) {
					audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
					isMute = false;
				}
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
			if (handler != null) {
				handler.removeMessages(QUIT_WHAT);
				handler.sendEmptyMessageDelayed(QUIT_WHAT, QUIT_TIME);
			}
		}

		@Override
		public void onStartVolume(VolumeView volume) {
			// 音量滑动启动
			isTouching = true;
			if (handler != null) {
				handler.removeMessages(CANCEL_TOUCH);
			}
		}

		@Override
		public void onStopVolume(VolumeView volume) {
			// 停止滑动，延时取消触摸状态
			if (handler != null) {
				// Keeps isTouching set for 3 s after release; a new drag within that time removes
				// the pending CANCEL_TOUCH.
				handler.sendEmptyMessageDelayed(CANCEL_TOUCH, 3000);
			}
		}

		@Override
		public void onMuteState(VolumeView volume) {
			muteBtnClick();
			// muteBtnClick has just toggled the shared isMute, which receivers of this broadcast
			// can read.
			sendBroadcast(new Intent("caradio_main_activity_MUTE_ACTION"));
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			// The key event is still handed to super after finishing.
			overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.root:
			this.finish();
			overridePendingTransition(R.anim.alpha_out, R.anim.alpha_out);
			break;

		}
	}

	/**
	 * 控制静音的开关
	 */
	private void muteBtnClick() {
		// The whole toggle, including the Bluetooth command and the timer restart, runs only while
		// a handler exists.
		if (handler != null) {
			handler.removeMessages(QUIT_WHAT);
			handler.sendEmptyMessageDelayed(QUIT_WHAT, QUIT_TIME);
			if (HomeMainActivity2.btConnectState) {
				if (isMute) {// 当前为静音状态，通知主机关闭静音
					// Command values follow the host's mute report: 1 turns mute off, 0 turns it
					// on.
					CarBluetoothConnUtils.setMute(VolumeActivity.this, 1);
					isMute = false;
				} else {
					// 当前为非静音状态，所以下发静音指令
					CarBluetoothConnUtils.setMute(VolumeActivity.this, 0);
					isMute = true;
				}
			}else{
			if (isMute) {// 取消静音
				volumeView.cancelMute();
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
				isMute = false;
				// After unmuting, the slider is refilled from the stream with the same 56-based
				// scaling as in onCreate.
				int streamVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);// 当前媒体音量
				int streamMaxVolume = audioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 媒体最大音量
				volumeView.setMax(streamMaxVolume);
				volumeView.setProgress(streamVolume * 56 / streamMaxVolume);
			} else {
				volumeView.setToMute();
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
				isMute = true;
			}
		  }
		}
	}

	private void updataState(boolean isMute_in) {
		if (isMute_in) {// 机子上时静音状态
			volumeTitle.setText(R.string.music_mute_text);
			volumeView.setToMute();
			isMute = true;
		} else {
			volumeTitle.setText(R.string.music_vol_text);
			volumeView.cancelMute();
			isMute = false;
		}
		// Broadcasts on every call, even when the state did not change, for example on a repeated
		// host report.
		sendBroadcast(new Intent("caradio_main_activity_MUTE_ACTION"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler == ownHandler) {
			handler = null;
		}
	}
}
