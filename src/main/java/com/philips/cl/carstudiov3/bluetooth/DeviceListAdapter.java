/*
 * Supplies ListView rows from a list of Bluetooth devices, showing each device's name, a
 * bond-status label and its address. The constructor measures the display once and picks two text
 * sizes from it, and getView applies them to every row. Rows are recycled through a Device holder
 * stored as the view tag, so the row layout must contain the deviceName, Connect and deviceAdderss
 * views. The list is held by reference, so whoever changes it must call notifyDataSetChanged
 * before rows update.
 */
package com.philips.cl.carstudiov3.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.philips.cl.carstudiov3.R;

import java.util.List;

@SuppressWarnings("deprecation")
public class DeviceListAdapter extends BaseAdapter {

	private List<BluetoothDevice> mDeviceList;
	private LayoutInflater mLayoutInflater;
	private int mLayoutId;
	private static final String PHILIPS_CMD305A = "Philips CMD305A";
	private String pairInfo;
	/**
	 * lin is the device-name text size and linNot, always 5 smaller, is the status-label size.
	 */
	private int lin, linNot;
	private int min;
	private int max;

	public DeviceListAdapter(Context context, List<BluetoothDevice> list,
			int layout) {
		this.mDeviceList = list;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mLayoutId = layout;

		// The context must be an Activity, or this cast throws ClassCastException.
		DisplayMetrics outMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(outMetrics);
		// Taking min and max makes the result independent of orientation: 1080x1920 and 1920x1080
		// both give min 1080 and max 1920.
		min = outMetrics.widthPixels < outMetrics.heightPixels ? outMetrics.widthPixels : outMetrics.heightPixels;
		max = outMetrics.widthPixels > outMetrics.heightPixels ? outMetrics.widthPixels : outMetrics.heightPixels;
		Log.i("CaradioBluetoothDevicesActivity", "min:" + min + " max:" + max);
		
		// text size depends on the shorter screen side
		if (min <= 480) {
			lin = 0x14;
		} else if (min <= 720) {
			// Example: a 720x1280 display gives min 720, so lin is 0x19 = 25 and linNot 20;
			// 1080x1920 gives 0x1e = 30 and 25.
			lin = 0x19;
		} else if(min > 720){
			lin = 0x1e;
		}
		linNot = lin - 0x5;

		Log.i("ControlBluetoothCarConn","lin:"+lin);
	
	}

	@Override
	public int getCount() {
		return mDeviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDeviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the device object's hashCode, not from its position.
		return mDeviceList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BluetoothDevice btDevice = mDeviceList.get(position);
		Device deviceList;

		// A null convertView means a fresh row, so its child views are looked up once and cached
		// in the tag.
		if (convertView == null) {
			deviceList = new Device();
			convertView = mLayoutInflater.inflate(mLayoutId, null);
			deviceList.mDeviceName = (TextView) convertView
					.findViewById(R.id.deviceName);
			deviceList.mIsPair = (TextView) convertView.findViewById(R.id.Connect);
			deviceList.mMacAddress = (TextView) convertView
					.findViewById(R.id.deviceAdderss);
			convertView.setTag(deviceList);
		} else {
			deviceList = (Device) convertView.getTag();
		}

		try {

			// A device that reports no name is shown under the fixed label.
			if (btDevice.getName() == null) {
				deviceList.mDeviceName.setText(PHILIPS_CMD305A);
			} else {
				deviceList.mDeviceName.setText(btDevice.getName());
			}
			// TextView.setTextSize treats this value as scaled pixels.
			deviceList.mDeviceName.setTextSize(lin);
		} catch (Exception e) {

		}

		// Only BOND_BONDED selects the first label; BOND_BONDING and BOND_NONE both get the
		// second.
		if(btDevice.getBondState() == BluetoothDevice.BOND_BONDED){
			pairInfo = "Not Connected";
		}else{
			pairInfo = "Not paired";
		}
		
		deviceList.mIsPair.setText(pairInfo);
		deviceList.mIsPair.setTextSize(linNot);
		deviceList.mMacAddress.setText("MAC: " + btDevice.getAddress());

		return convertView;
	}

}
