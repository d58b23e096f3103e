package com.galvevio.mobile.bpandbg;

/**
 * A paired Bluetooth device as remembered by the Bluetooth screens: its name and MAC address.
 */
public class BTInfo {

	private String deviceName;
	private String deviceAddress;

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}
}
