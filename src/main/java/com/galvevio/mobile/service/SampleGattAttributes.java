package com.galvevio.mobile.service;

import java.util.HashMap;
import java.util.Locale;

/**
 * Names for the GATT services and characteristics the blood-pressure pages meet.
 */
public class SampleGattAttributes {

	private static final HashMap<String, String> attributes = new HashMap<String, String>();

	static {
		// Standard services
		attributes.put("00001800-0000-1000-8000-00805f9b34fb", "Generic Access");
		attributes.put("00001801-0000-1000-8000-00805f9b34fb", "Generic Attribute");
		attributes.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information");
		attributes.put("00001810-0000-1000-8000-00805f9b34fb", "Blood Pressure");
		attributes.put("000018f0-0000-1000-8000-00805f9b34fb", "Serial Port Service");
		// Serial (SPP over LE) modules
		attributes.put("0000fff0-0000-1000-8000-00805f9b34fb", "Serial Service");
		attributes.put("0000ff60-0000-1000-8000-00805f9b34fb", "Serial Service");
		// Standard characteristics and descriptor
		attributes.put("00002a00-0000-1000-8000-00805f9b34fb", "Device Name");
		attributes.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
		attributes.put("00002a35-0000-1000-8000-00805f9b34fb", "Blood Pressure Measurement");
		attributes.put("00002902-0000-1000-8000-00805f9b34fb", "Client Characteristic Configuration");
		// Characteristics the pages write commands to or take data from
		attributes.put("0000fff1-0000-1000-8000-00805f9b34fb", "Serial Write");
		attributes.put("0000fff2-0000-1000-8000-00805f9b34fb", "Serial Notify");
		attributes.put("0000fff7-0000-1000-8000-00805f9b34fb", "Serial Read/Notify");
		attributes.put("0000ff61-0000-1000-8000-00805f9b34fb", "Serial Notify");
		attributes.put("00002af0-0000-1000-8000-00805f9b34fb", "Serial Notify");
		attributes.put("00002af1-0000-1000-8000-00805f9b34fb", "Serial Write/Notify");
	}

	/**
	 * Returns the name of the UUID (any case), or defaultName when it is not known.
	 */
	public static String lookup(String uuid, String defaultName) {
		if (uuid == null) {
			return defaultName;
		}
		String name = attributes.get(uuid.toLowerCase(Locale.US));
		return name == null ? defaultName : name;
	}
}
