/*
 * Holds three public TextView references for one list row, named for device name, address and
 * pairing state.
 */
package com.philips.cl.carstudiov3.bluetooth;

import android.widget.TextView;

public class Device {
	public TextView mDeviceName;
	public TextView mMacAddress;
	public TextView mIsPair;
}
