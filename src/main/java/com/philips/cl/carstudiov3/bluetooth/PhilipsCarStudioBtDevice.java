/*
 * Activity that lists Bluetooth devices whose address starts with a fixed prefix, lets the user
 * pair, unpair or connect one, then closes. onCreate first loads matching bonded devices. It then
 * registers a receiver for found, bond-change, discovery-finished and a custom finish action, and
 * starts discovery, and the receiver adds each new match. An address list and a device list are
 * appended together and cleared together; the device list backs DeviceListAdapter, so a row
 * position indexes it directly. Item clicks pass the outcome to ControlBluetoothCarConn through
 * its static fields, handler or startCearBond, then finish.
 */
package com.philips.cl.carstudiov3.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.philips.cl.carstudiov3.R;
import com.philips.cl.carstudiov3.common.MToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("deprecation")
public class PhilipsCarStudioBtDevice extends Activity implements
		View.OnClickListener {

	private BluetoothAdapter mBluetoothAdapter;
	private ListView mBtDeviceList;
	private Button mSearchDeviceBtn;
	/**
	 * Addresses of listed devices in the same order as mDevicesList; addDevice searches it to skip
	 * duplicates.
	 */
	private List<String> mListBtAdderss;

	private RelativeLayout mRelativeLayout;
	private TextView mSearchTextView;
	private ProgressBar mProgressBar;
	private TextView mDividingLine;

	/**
	 * This same instance is given to the adapter, so adding here and then calling
	 * notifyDataSetChanged updates the ListView.
	 */
	private List<BluetoothDevice> mDevicesList;
	private int mListId;

	/**
	 * The names of BluetoothDevice methods that pairedBtConnection looks up by reflection.
	 */
	private static final String CREATE_BOND = "createBond";

	private static final String REMOVE_BOND = "removeBond";

	/**
	 * Prefix a device address must have to be listed, applied to both bonded devices and discovery
	 * results.
	 */
	private static final String BLUETOOTH_DEVICE_ADDERSS = "10:43:69:";

	public static final String PHILIPS_CMD305A = "Philips";
	
	private DeviceListAdapter mListAdapter;

	public static final String TAG = "device";

	/**
	 * Custom broadcast action; when the receiver gets it, this activity finishes.
	 */
	public static final String FIN_STRING = "Philips.CarStudio.Bt.Device";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this call has to come first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setResult(RESULT_CANCELED);
		
		setContentView(R.layout.device_list);

		mDividingLine = (TextView) findViewById(R.id.TextView);
		mSearchDeviceBtn = (Button) findViewById(R.id.button_scan);
		mBtDeviceList = (ListView) findViewById(R.id.paired_devices);

		mRelativeLayout = (RelativeLayout) findViewById(R.id.Searching);

		mSearchTextView = (TextView) findViewById(R.id.search);
		mProgressBar = (ProgressBar) findViewById(R.id.proGressBar);

		mSearchDeviceBtn.setOnClickListener(this);

		mBtDeviceList.setOnItemClickListener(mDeviceListener);
		mBtDeviceList.setOnItemLongClickListener(mDeviceLongClickListener);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		mDevicesList = new ArrayList<BluetoothDevice>();

		mListBtAdderss = new ArrayList<String>();

		mListAdapter = new DeviceListAdapter(this, mDevicesList, R.layout.device_name_connect);

		mBtDeviceList.setAdapter(mListAdapter);

		// Bonded matches are added before discovery starts, so later ACTION_FOUND results with the
		// same address are skipped by addDevice.
		btPairedConn();

		IntentFilter mDeviceFilter = new IntentFilter();

		mDeviceFilter.addAction(BluetoothDevice.ACTION_FOUND);
		mDeviceFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		mDeviceFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

		mDeviceFilter.addAction(FIN_STRING);
		
		// Registered here and unregistered in onDestroy.
		registerReceiver(receiver, mDeviceFilter);

		// A discovery that is already running is cancelled, and after a 500 ms sleep on this
		// thread a new one is started; only the else branch turns on the title-bar spinner.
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

	/**
	 * Returns true whenever any bonded device exists, even if none matches; each bonded device
	 * with a name and the address prefix is appended to both lists.
	 */
	private boolean btPairedConn() {

		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
				.getBondedDevices();

		if (pairedDevices.size() > 0) {

			for (BluetoothDevice device : pairedDevices) {

				String mBtPairedAdderss = device.getAddress();

				if (device.getName() != null
						&& mBtPairedAdderss.startsWith(BLUETOOTH_DEVICE_ADDERSS)) {

					// The first match hides the searching panel. A second match finds the panel
					// gone and hides the dividing line and scan button instead, so two bonded
					// matches hide all three.
					if (mRelativeLayout.getVisibility() == View.VISIBLE) {

						mRelativeLayout.setVisibility(View.GONE);

					} else if (mDividingLine.getVisibility() == View.VISIBLE) {

						mDividingLine.setVisibility(View.GONE);
						mSearchDeviceBtn.setVisibility(View.GONE);
					}

					mListBtAdderss.add(device.getAddress());

					mDevicesList.add(device);
				}
			}
			return true;

		} else {
			return false;
		}

	}

	private void btConnection() {

		Log.i("ControlBluetoothCarConn", "<--connection SPP-->");
		// Posts the reconnect message to the shared handler; the caller sets
		// ControlBluetoothCarConn.BtAddress before calling this.
		ControlBluetoothCarConn.mHandler.obtainMessage(ControlBluetoothCarConn.CAR_BTUETOOTH_RECONNECT).sendToTarget();

	}

	private void addDevice(BluetoothDevice device) {

		// isEmpty reflects mDevicesList through getCount; with no rows there is nothing to
		// compare, so the device is appended directly.
		if (!mListAdapter.isEmpty()) {

			boolean flag = true;

			// A linear scan by address string; a match leaves both lists unchanged. The adapter is
			// not notified here, because the receiver does that.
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

	/**
	 * Handles discovery results, the end of discovery, bond changes (only logged) and the custom
	 * finish action; it runs on the main thread, so it can change views directly.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(BluetoothDevice.ACTION_FOUND)) {

				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				
				String btAdderss = device.getAddress();
				// Both branches apply the same prefix test, so a found device is added by its
				// address whether or not it reports a name.
				if (device.getName() != null) {
					if (btAdderss.startsWith(BLUETOOTH_DEVICE_ADDERSS)) {
						
						addDevice(device);
					}
				} else if (device.getName() == null) {					
					if (btAdderss.startsWith(BLUETOOTH_DEVICE_ADDERSS)) {
						addDevice(device);
					}
				}
				
				// Once anything is listed, every ACTION_FOUND refreshes the rows and applies the
				// same panel-hiding steps as btPairedConn.
				if (!mListBtAdderss.isEmpty()) {

					mListAdapter.notifyDataSetChanged();

					if (mRelativeLayout.getVisibility() == View.VISIBLE) {

						mRelativeLayout.setVisibility(View.GONE);

					} else if (mDividingLine.getVisibility() == View.VISIBLE) {

						mDividingLine.setVisibility(View.GONE);
						mSearchDeviceBtn.setVisibility(View.GONE);
					}
				}

			} else if (action
					.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
				Log.i(TAG, "covery");
				setProgressBarIndeterminateVisibility(false);
				// If discovery ends with nothing listed, the progress bar is replaced by the
				// unknown-device text; if devices are listed, only the title spinner stops.
				if (mListBtAdderss.isEmpty()) {
					if (mProgressBar.getVisibility() == View.VISIBLE) {
						mProgressBar.setVisibility(View.GONE);
						mSearchTextView.setText(R.string.unknow_device);
					}
				}

			}else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				
				BluetoothDevice mBluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				
				switch (mBluetoothDevice.getBondState()) {
				case BluetoothDevice.BOND_BONDED:

					Log.i(TAG, "is paired");
					
					break;

				case BluetoothDevice.BOND_NONE:
					Log.i(TAG, " no paired");
			
					
					break;

				}
				
			}else if(FIN_STRING.equals(action)){				
				finish();
			}
		}
	};
	
	
	/**
	 * Cancels discovery first, then pairs or connects. A BOND_BONDING device matches neither
	 * branch, so tapping it does nothing.
	 */
	private AdapterView.OnItemClickListener mDeviceListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mBluetoothAdapter.isDiscovering()) {
				mBluetoothAdapter.cancelDiscovery();
			}

			BluetoothDevice mDevice = mDevicesList.get(position);

			// The reflective bond call is made on the adapter's device object for the same
			// address, not on the listed instance.
			BluetoothDevice mDeviceDlist = mBluetoothAdapter
					.getRemoteDevice(mDevice.getAddress());

			Log.i(TAG, mDevice.getAddress());

			if (mDevice.getBondState() == BluetoothDevice.BOND_NONE) {
				Log.i(TAG, "no pair" + mDevice.getAddress());
				// On success the static flags are set and startCearBond is called before
				// finishing; on failure the activity stays open and shows the not-paired message.
				boolean cearBond = pairedBtConnection(CREATE_BOND, mDeviceDlist);

				if (cearBond) {
					ControlBluetoothCarConn.mCearBond = true;
					ControlBluetoothCarConn.mPairSuess = true;
					
					MToast.makeText(PhilipsCarStudioBtDevice.this, 1,
							getString(R.string.paireding), Toast.LENGTH_SHORT)
							.show();
					
					ControlBluetoothCarConn.startCearBond();
					
					finish();
				} else {
					MToast.makeText(PhilipsCarStudioBtDevice.this, 1, getString(R.string.not_pair),
							Toast.LENGTH_SHORT).show();
				}

			} else if (mDevice.getBondState() == BluetoothDevice.BOND_BONDED) {

				Log.i(TAG, "is pair" + mDevice.getAddress());
				// The address is stored before btConnection posts the reconnect message.
				ControlBluetoothCarConn.BtAddress = mDevice.getAddress();
				
				btConnection();
				finish();
			}

		}

	};

	/**
	 * Same pairing path as a normal click for unbonded devices. A bonded device is unbonded with
	 * removeBond, whose result is not checked, and the activity then finishes.
	 */
	private AdapterView.OnItemLongClickListener mDeviceLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {

			mListId = position;

			if (mBluetoothAdapter.isDiscovering()) {
				mBluetoothAdapter.cancelDiscovery();
			}

			BluetoothDevice mDeviceLong = mDevicesList.get(position);

			BluetoothDevice mBtDeviceLong = mBluetoothAdapter
					.getRemoteDevice(mDeviceLong.getAddress());

			Log.i(TAG, "Long:" + mDeviceLong.getAddress());

			if (mDeviceLong.getBondState() == BluetoothDevice.BOND_NONE) {

				boolean cearBond = pairedBtConnection(CREATE_BOND, mBtDeviceLong);

				if (cearBond) {
					ControlBluetoothCarConn.mCearBond = true;
					ControlBluetoothCarConn.mPairSuess = true;
					
					MToast.makeText(PhilipsCarStudioBtDevice.this, 1,
							getString(R.string.paireding), Toast.LENGTH_SHORT)
							.show();
					
					ControlBluetoothCarConn.startCearBond();

					finish();
				} else {
					MToast.makeText(PhilipsCarStudioBtDevice.this, 1, getString(R.string.not_pair),
							Toast.LENGTH_SHORT).show();
				}

			} else if (mDeviceLong.getBondState() == BluetoothDevice.BOND_BONDED) {

				pairedBtConnection(REMOVE_BOND, mBtDeviceLong);

				MToast.makeText(PhilipsCarStudioBtDevice.this, 1,
						getString(R.string.Unpairing), Toast.LENGTH_SHORT)
						.show();

				finish();
			}

			// Returning true consumes the long press, so onItemClick does not also fire for the
			// same touch.
			return true;
		}

	};

	/**
	 * Calls the hidden no-argument BluetoothDevice method of the given name
	 * (createBond / removeBond) via reflection.
	 */
	private boolean pairedBtConnection(String methodName,
			BluetoothDevice mBluetoothDevice) {

		// Stays false if the lookup or the call throws, for example when no such public method
		// exists, so callers treat that as a failed request.
		boolean value = false;

		try {
			Method createBondMethod = BluetoothDevice.class.getMethod(methodName);
			
			Boolean returnValue = (Boolean) createBondMethod.invoke(mBluetoothDevice);
			
			value = returnValue.booleanValue();
			

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return value;
	}

	@Override
	public void onClick(View v) {

		// While discovery is running, the scan button only shows a toast. Otherwise it empties
		// both lists and the rows, restarts discovery and shows the search UI again.
		if (v.getId() == R.id.button_scan) {

			setProgressBarIndeterminateVisibility(true);

			if (mBluetoothAdapter.isDiscovering()) {

				MToast.makeText(PhilipsCarStudioBtDevice.this, 1, getString(R.string.scanned),
						Toast.LENGTH_SHORT).show();

			} else {

				mDevicesList.clear();
				mListBtAdderss.clear();
				mListAdapter.notifyDataSetChanged();

				mBluetoothAdapter.startDiscovery();

				// The panel is hidden once devices appear, and the progress bar is hidden when a
				// search found nothing; whichever is hidden is shown again, and the searching text
				// replaces the unknown-device text.
				if (mRelativeLayout.getVisibility() == View.GONE) {

					mRelativeLayout.setVisibility(View.VISIBLE);

				} else if (mProgressBar.getVisibility() == View.GONE) {
					mProgressBar.setVisibility(View.VISIBLE);
					mSearchTextView.setText(R.string.Serching_device);
				}
			}

		}

	}

	private boolean createBond(BluetoothDevice mBluetoothDevice) {

		boolean value = false;

		try {
			// Uses reflection to look up a createBond overload that takes a String and passes the
			// device's own address; any exception leaves the result false.
			Method createBondMethod = mBluetoothDevice.getClass().getMethod(
					"createBond", new Class[] { String.class });
			Object returnValue = createBondMethod.invoke(mBluetoothDevice,
					mBluetoothDevice.getAddress());

			value = ((Boolean) returnValue).booleanValue();
		} catch (Exception e) {

		}
		return value;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregistering here balances the registerReceiver call in onCreate, and any running
		// discovery is stopped along with the activity.
		unregisterReceiver(receiver);

		if (mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}
	}

}
