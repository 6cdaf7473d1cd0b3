package com.philips.cl.carstudiov3.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Answers the system pairing request by reflection on the device class. Missing methods and
 * failed calls throw, and the caller catches.
 */
public class BlueroothPairUtils {

	/**
	 * Calls setPin(byte[]) with the PIN's bytes, e.g. "0000".
	 */
	public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String pin) throws Exception {
		Method setPinMethod = btClass.getMethod("setPin", byte[].class);
		Boolean returnValue = (Boolean) setPinMethod.invoke(btDevice, pin.getBytes());
		return returnValue.booleanValue();
	}

	/**
	 * Calls the hidden cancelPairingUserInput(), which closes the system PIN prompt.
	 */
	public static boolean cancelPairingUserInput(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		Method cancelMethod = btClass.getMethod("cancelPairingUserInput");
		Boolean returnValue = (Boolean) cancelMethod.invoke(btDevice);
		return returnValue.booleanValue();
	}
}
