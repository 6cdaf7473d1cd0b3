/*
 * Shows a dialog listing Bluetooth devices whose address carries a fixed prefix, filling it first
 * from bonded devices and then from discovery broadcasts handled by the receiver through
 * addDevice. Two lists grow in step: mDevicesList backs the dialog's adapter, and mListBtAdderss
 * serves duplicate checks and empty tests. A tap on an unbonded device calls createBond by
 * reflection and hands off to ControlBluetoothCarConn, while a tap on a bonded one stores its
 * address and posts a reconnect message; a long press bonds or unbonds. The receiver is registered
 * in onCreate and unregistered in onDestroy, and a FIN_STRING broadcast closes the activity.
 */
package com.philips.cl.carstudiov3.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.CaradioActivity;
import com.philips.cl.carstudiov3.common.MAlertDialogBT;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CaradioBluetoothDevicesActivity extends CaradioActivity {

	public static final String TAG = "CaradioBluetoothDevicesActivity";

	/**
	 * Names of BluetoothDevice methods invoked by reflection in pairedBtConnection; each must name
	 * a public no-argument method returning a Boolean, or the call yields false.
	 */
	private static final String REMOVE_BOND = "removeBond";
	private static final String CREATE_BOND = "createBond";

	// only devices whose address starts with this prefix are listed
	private static final String BLUETOOTH_DEVICE_ADDERSS = "10:43:69:";
	/**
	 * Custom broadcast action that the receiver answers by finishing this activity.
	 */
	public static final String FIN_STRING = "Philips.CarStudio.Bt.Device";

	private MAlertDialogBT btDialog;
	private DeviceListAdapter mListAdapter;
	private int mListId;
	/**
	 * Kept parallel with mDevicesList: every add in btPairedConn and addDevice appends to both, so
	 * index i of one matches index i of the other.
	 */
	private List<BluetoothDevice> mDevicesList;
	private List<String> mListBtAdderss;

	private BluetoothAdapter mBluetoothAdapter;

	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mDevicesList = new ArrayList<BluetoothDevice>();
		mListBtAdderss = new ArrayList<String>();
		// The adapter is handed mDevicesList, which later code appends to before calling
		// notifyDataSetChanged.
		mListAdapter = new DeviceListAdapter(this,mDevicesList, R.layout.device_name_connect);

		btDialog = new MAlertDialogBT(this);
		btDialog.setTitle(getString(R.string.Serching_device));
		btDialog.setCancelable(false);
		btDialog.setAdapter(mListAdapter, this, this);
		btDialog.setPositiveButton(R.string.searching_stop,new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's current text serves as the scan state: the scan label restarts
				// discovery and relabels the button to stop, and the stop label cancels discovery
				// and makes the dialog dismissable.
				if (btDialog.getButtonAndFrash() == getString(R.string.scan_bluetooth)) {
					btDialog.setButtonAndFrash(R.string.searching_stop);
					btDialog.setTitleAndFrash(R.string.Serching_device);
					btDialog.setToScanning();
					mBluetoothAdapter.startDiscovery();
				} else if (btDialog.getButtonAndFrash() == getString(R.string.searching_stop)) {
					mBluetoothAdapter.cancelDiscovery();
					btDialog.setToPair();
					btDialog.setCancelable(true);
					btDialog.setTitleAndFrash(R.string.unknow_device);
					btDialog.setButtonAndFrash(R.string.scan_bluetooth);
				}

			}
		});

		btDialog.setCancelButton(R.string.exit_carstudio_cancel,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btDialog.dismiss();
				finish();
			}
		});
		btDialog.show();
		// Bonded devices are listed before discovery begins, so a later discovery hit with the
		// same address is skipped by addDevice.
		btPairedConn();


		IntentFilter mDeviceFilter = new IntentFilter();
		mDeviceFilter.addAction(BluetoothDevice.ACTION_FOUND);
		mDeviceFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		mDeviceFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		mDeviceFilter.addAction(FIN_STRING);

		// Registration happens before discovery starts, so no ACTION_FOUND or
		// ACTION_DISCOVERY_FINISHED from this scan is missed.
		registerReceiver(receiver, mDeviceFilter);
		// A scan already running is cancelled, the calling thread sleeps 500 ms, and a new scan
		// starts only if cancellation has taken effect by then.
		if (mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
			try {
				Thread.sleep(500);
				if (!mBluetoothAdapter.isDiscovering()) {
					mBluetoothAdapter.startDiscovery();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			setProgressBarIndeterminateVisibility(true);
			mBluetoothAdapter.startDiscovery();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		super.onItemClick(parent, view, position, id);
		if (mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}

		// position is used directly as an index into mDevicesList.
		BluetoothDevice mDevice = mDevicesList.get(position);
		BluetoothDevice mDeviceDlist = mBluetoothAdapter.getRemoteDevice(mDevice.getAddress());
		Log.i(TAG, mDevice.getAddress());
		// Only BOND_NONE and BOND_BONDED are handled; a device still in BOND_BONDING does nothing
		// and the activity stays open.
		if (mDevice.getBondState() == BluetoothDevice.BOND_NONE) {
			Log.i(TAG, "no pair" + mDevice.getAddress());

			// Only when createBond returns true are the two static flags set before startCearBond
			// and the activity closed; on false it stays open.
			boolean cearBond = pairedBtConnection(CREATE_BOND, mDeviceDlist);
			if (cearBond) {
				ControlBluetoothCarConn.mCearBond = true;
				ControlBluetoothCarConn.mPairSuess = true;
				ControlBluetoothCarConn.startCearBond();
				finish();
			}
		} else if (mDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
			Log.i(TAG, "is pair" + mDevice.getAddress());
			// The address goes into the static BtAddress before btConnection posts the reconnect
			// message.
			ControlBluetoothCarConn.BtAddress = mDevice.getAddress();
			btConnection();
			finish();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		super.onItemLongClick(parent, view, position, id);
		mListId = position;
		if (mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}

		BluetoothDevice mDeviceLong = mDevicesList.get(position);
		BluetoothDevice mBtDeviceLong = mBluetoothAdapter.getRemoteDevice(mDeviceLong.getAddress());
		Log.i(TAG, "Long:" + mDeviceLong.getAddress());

		if (mDeviceLong.getBondState() == BluetoothDevice.BOND_NONE) {
			boolean cearBond = pairedBtConnection(CREATE_BOND, mBtDeviceLong);
			if (cearBond) {
				ControlBluetoothCarConn.mCearBond = true;
				ControlBluetoothCarConn.mPairSuess = true;
				ControlBluetoothCarConn.startCearBond();
				finish();
			}
		} else if (mDeviceLong.getBondState() == BluetoothDevice.BOND_BONDED) {
			// A long press on a bonded device removes the bond, ignores the result, and closes the
			// activity either way.
			pairedBtConnection(REMOVE_BOND, mBtDeviceLong);
			finish();
		}

		// Returning true consumes the long press, so a normal click is not also delivered.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		if (btDialog != null) {
			btDialog.dismiss();
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BluetoothDevice.ACTION_FOUND)) {
				BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String address = mDevice.getAddress();
				// Any found device with the address prefix is added, named or not.
				if (mDevice.getName() != null && address.startsWith(BLUETOOTH_DEVICE_ADDERSS)) {
					addDevice(mDevice);
				} else if (mDevice.getName() == null && address.startsWith(BLUETOOTH_DEVICE_ADDERSS)) {
					addDevice(mDevice);
				}
				// The adapter is refreshed only once at least one address is known.
				if (!mListBtAdderss.isEmpty()) { mListAdapter.notifyDataSetChanged(); }
				} else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
					Log.i(TAG, "covery");
					setProgressBarIndeterminateVisibility(false);
					// When discovery ends with devices listed, the dialog switches to pair mode
					// with a scan-again button; with none, it also becomes cancelable and shows
					// the unknown-device title.
					if (!mListBtAdderss.isEmpty()) {
						if (btDialog != null) {
							btDialog.setToPair();
							btDialog.setButtonAndFrash(R.string.scan_bluetooth);
						}
					} else {
						if (btDialog != null) {
							btDialog.setToPair();
							btDialog.setCancelable(true);
							btDialog.setTitleAndFrash(R.string.unknow_device);
							btDialog.setButtonAndFrash(R.string.scan_bluetooth);
						}
					}

				} else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
					BluetoothDevice mDeviceBondStatus = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// Bond changes are only logged here; BOND_BONDING falls through the switch.
					switch (mDeviceBondStatus.getBondState()) {
					case BluetoothDevice.BOND_NONE:
						Log.i(TAG, " no paired");

						break;
					case BluetoothDevice.BOND_BONDED:
						Log.i(TAG, "is paired");
						break;
					}

				} else if (FIN_STRING.equals(action)) {
					finish();
				}
			}
		};

	/**
	 * Returns true whenever any bonded device exists, whether or not one matched the prefix.
	 */
	private boolean btPairedConn() {
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

		if (pairedDevices.size() > 0) {

			for (BluetoothDevice device : pairedDevices) {
				String address = device.getAddress();
				if (device.getName() != null && address.startsWith(BLUETOOTH_DEVICE_ADDERSS)) {
					mListBtAdderss.add(device.getAddress());
					mDevicesList.add(device);
				}
			}
			return true;
		} else
			return false;
	}

	private void btConnection() {
		Log.i("ControlBluetoothCarConn", "<--connection SPP-->");
		// Posts CAR_BTUETOOTH_RECONNECT to the static handler in ControlBluetoothCarConn, so
		// mHandler must already be set.
		ControlBluetoothCarConn.mHandler.obtainMessage(ControlBluetoothCarConn.CAR_BTUETOOTH_RECONNECT).sendToTarget();
	}

	/**
	 * Looks up the named public method on BluetoothDevice and invokes it on btDevice; any
	 * exception, such as a missing method or a null result, is printed and yields false.
	 */
	private boolean pairedBtConnection(String methodName, BluetoothDevice btDevice) {

		boolean bool = false;
		try {
			Method createBondMethod = BluetoothDevice.class.getMethod(methodName);
			Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
			bool = returnValue.booleanValue();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bool;

	}

	private void addDevice(BluetoothDevice device) {
		// With an empty adapter the device is added without a check; otherwise a linear scan of
		// the address list skips a repeat, for example a bonded device from btPairedConn found
		// again during discovery.
		if (!(mListAdapter.isEmpty())) {
			boolean flag = true;
			for (int i = 0; i < mListBtAdderss.size(); i++) {
				if (mListBtAdderss.get(i).equals(device.getAddress())) {
					flag = false;
					break;
				}
			}
			if (flag) {
				mListBtAdderss.add(device.getAddress());
				mDevicesList.add(device);
			}

		} else {
			mListBtAdderss.add(device.getAddress());
			mDevicesList.add(device);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, but the method returns false for every key, so no key is
		// reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
