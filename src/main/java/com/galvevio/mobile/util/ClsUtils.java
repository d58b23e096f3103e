package com.galvevio.mobile.util;

import android.bluetooth.BluetoothDevice;

import java.nio.charset.StandardCharsets;

/**
 * Classic Bluetooth pairing helper.
 */
public class ClsUtils {

	private ClsUtils() {
	}

	/**
	 * Pairs with the device using the given PIN. Returns true when the device is already bonded
	 * or bonding has started (the PIN is then handed to the system for the pairing request), false
	 * when the system refuses to start bonding.
	 *
	 * @throws Exception when the system does not allow pairing (for example a SecurityException
	 *             without the Bluetooth permission)
	 */
	public static boolean pair(BluetoothDevice device, String pin) throws Exception {
		if (device == null) {
			throw new IllegalArgumentException("device is null");
		}
		if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
			return true;
		}
		boolean started = device.createBond();
		if (started && pin != null && pin.length() > 0) {
			device.setPin(pin.getBytes(StandardCharsets.UTF_8));
		}
		return started;
	}
}
