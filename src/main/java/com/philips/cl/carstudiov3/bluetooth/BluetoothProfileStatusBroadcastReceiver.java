/*
 * Listens for headset (HFP) and A2DP connection-state broadcasts and takes a state value from each
 * one. For devices whose address starts with "10:43:69:", it writes that value into the shared
 * ControlBluetoothCarConn.BluetoothProfileStatus map under "hfp_state" or "a2dp_state". An A2DP
 * state of 2 or 4 also compares the device address with the one stored through MusicSharePre,
 * saving it if none is stored or it differs. MusicSharePre is initialised with the context on
 * every broadcast before it is read.
 */
package com.philips.cl.carstudiov3.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.philips.cl.carstudiov3.db.MusicSharePre;

public class BluetoothProfileStatusBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "BTProfilesStatus";

	/**
	 * Last state seen per profile on this receiver instance; the same value is also pushed to the
	 * shared map.
	 */
	private int hfpStatus;
	private int a2dpStatus;

	private static final String BLUETOOTH_HEADSET_STATUS = "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED";
	private static final String CONNECTION_STATE_CHANGED_A2DP = "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED";

	private static final String EXTRA_HEADSET_STATE = "android.bluetooth.headset.extra.STATE";
	private static final String EXTRA_STATE = "android.bluetooth.profile.extra.STATE";
	private static final String EXTRA_SINK_STATE = "android.bluetooth.a2dp.extra.SINK_STATE";

	private static final String SINK_STATE_CHANGED = "android.bluetooth.a2dp.action.SINK_STATE_CHANGED";
	private static final String ACTION_STATE_CHANGED = "android.bluetooth.headset.action.STATE_CHANGED";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			MusicSharePre.initSharePre(context);
			String action = intent.getAction();
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			Log.v(TAG, "BroadcastReceiver action: <" + action + ">" + "device: <" + device + ">");

			if (action.equals(ACTION_STATE_CHANGED) || action.equals(BLUETOOTH_HEADSET_STATUS)) {
				int headsetState = 0;
				int state = intent.getIntExtra(EXTRA_HEADSET_STATE, 0);
				int profile = intent.getIntExtra(EXTRA_STATE, 0);
				// The legacy headset extra wins when non-zero; otherwise EXTRA_STATE is used, and
				// it defaults to 0 when absent. Example: headset extra 0 and profile extra 2 give
				// hfpStatus 2.
				if (state != 0) {
					headsetState = state;
				} else {
					headsetState = profile;
				}
				hfpStatus = headsetState;
				Log.v(TAG, "hfp status: <" + hfpStatus + ">");

				saveDeviceProfileStatus(device, true, hfpStatus);
			} else if (action.equals(SINK_STATE_CHANGED) || action.equals(CONNECTION_STATE_CHANGED_A2DP)) {
				int a2dpState = 0;
				int a2dpSinkState = intent.getIntExtra(EXTRA_SINK_STATE, 0);
				int profile = intent.getIntExtra(EXTRA_STATE, 0);
				// Same fallback as for HFP, with the legacy sink-state extra taking precedence
				// over EXTRA_STATE.
				if (a2dpSinkState != 0) {
					a2dpState = a2dpSinkState;
				} else {
					a2dpState = profile;
				}
				a2dpStatus = a2dpState;
				Log.v(TAG, "a2dp status: <" + a2dpStatus + ">");

				saveDeviceProfileStatus(device, false, a2dpStatus);

				// Only states 2 and 4 can change the stored address; a device matching the stored
				// address is only logged.
				if (a2dpStatus == 2 || a2dpStatus == 4) {
					if (MusicSharePre.getBlurtoothAddress() != null) {
						if (MusicSharePre.getBlurtoothAddress().equals(device.getAddress())) {
							Log.v(TAG, "save Bluetooth devcie:<" + MusicSharePre.getBlurtoothAddress() + "> new device:<" + device
									+ ">");
						} else {
							Log.v(TAG, "new device: " + device.getAddress());
							saveBluetoothDevice(device);
						}
					} else {
						Log.v(TAG, "device: " + device.getAddress());
						saveBluetoothDevice(device);
					}
				}
			}
		}
	}

	// Only devices with this address prefix are tracked.
	private void saveBluetoothDevice(BluetoothDevice device) {
		if (device.getAddress().startsWith("10:43:69:")) {
			Log.v(TAG, "device: " + device.getAddress());
			MusicSharePre.saveBluetoothAddress(device.getAddress());
		}
	}

	/**
	 * Overwrites the previous value for the profile key, so the last broadcast from any matching
	 * device wins; other addresses leave the map untouched.
	 */
	private void saveDeviceProfileStatus(BluetoothDevice device, boolean isHFP, int status) {
		if (device.getAddress().startsWith("10:43:69:")) {
			if (isHFP) {
				ControlBluetoothCarConn.BluetoothProfileStatus.put("hfp_state", status);
			} else {
				ControlBluetoothCarConn.BluetoothProfileStatus.put("a2dp_state", status);
			}
		}
	}
}
