/*
 * Runs as a service that keeps HomeMainActivity2.isPhoneIn in step with the phone's call state by
 * listening to telephony broadcasts, and runs in the foreground only when
 * HomeMainActivity2.notification is already set. The receiver is registered in onCreate and
 * unregistered in onDestroy, so call tracking lasts exactly as long as the service. On each call
 * event while the Bluetooth host is connected it also clears VolumeActivity.isMute, the static
 * mute flag that VolumeActivity reads.
 */
package com.philips.cl.carstudiov3.home;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

public class GuardService extends Service {
	private static final String TAG = "GuardService";
	public static int mode = 0;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes this a start-only service; nothing can bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "GuardService is running");
		if (HomeMainActivity2.notification != null) {
			// Without a notification the service still runs, just not in the foreground.
			startForeground(101, HomeMainActivity2.notification);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		registerReceiver(exceptionReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Clears the flag so it does not stay true once call tracking stops.
		HomeMainActivity2.isPhoneIn = false;
		stopForeground(true);
		unregisterReceiver(exceptionReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver exceptionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {// 通话状态变化广播
				if (HomeMainActivity2.btConnectState) {
					VolumeActivity.isMute = false;
				}
				TelephonyManager tmgr = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				Log.v(TAG, "phone state :" + tmgr.getCallState());
				// RINGING and OFFHOOK both count as a call in progress; only IDLE clears the flag,
				// and any other value leaves it unchanged.
				switch (tmgr.getCallState()) {
				case TelephonyManager.CALL_STATE_IDLE: {
					HomeMainActivity2.isPhoneIn = false;

					break;
				}

				case TelephonyManager.CALL_STATE_RINGING:
				case TelephonyManager.CALL_STATE_OFFHOOK: {
					HomeMainActivity2.isPhoneIn = true;
					break;
				}
				default: {
				}
				}
			} else if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				// 监听去电
				if (HomeMainActivity2.btConnectState) {
					VolumeActivity.isMute = false;
				}
				// An outgoing call marks the phone busy at once, without querying the call state.
				HomeMainActivity2.isPhoneIn = true;
			}
		}

	};
}
