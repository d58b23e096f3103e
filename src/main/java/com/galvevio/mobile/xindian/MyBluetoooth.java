package com.galvevio.mobile.xindian;

import android.bluetooth.BluetoothDevice;

/**
 * Shared link status of the PC80B ECG recorder. ReceiveService keeps it up to date; the ECG page only reads it.
 */
public class MyBluetoooth {

	/** Bluetooth is usable. */
	public static final int BLU_STATUS_NORMAL = 0;
	/** The phone has no Bluetooth adapter. */
	public static final int BLU_STATUS_UNAVAILABLE = 1;
	/** The adapter is off and could not be switched on. */
	public static final int BLU_STATUS_OFF = 2;

	/** True while the RFCOMM link to the recorder is open. */
	public static volatile boolean isConnected = false;

	/** One of the BLU_STATUS_* values. */
	public static volatile int bluStatus = BLU_STATUS_NORMAL;

	private static volatile BluetoothDevice sConDevice;

	private MyBluetoooth() {
	}

	/**
	 * @return the connected recorder, or null when there is no link
	 */
	public static BluetoothDevice getConDevice() {
		return sConDevice;
	}

	static void setConnected(BluetoothDevice device) {
		// The device is set first, so a reader that sees isConnected also sees the device.
		sConDevice = device;
		isConnected = true;
	}

	static void setDisconnected() {
		isConnected = false;
		sConDevice = null;
	}
}
