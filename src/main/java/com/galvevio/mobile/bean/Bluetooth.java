/*
 * Describes one Bluetooth device by name, address, pairing status and state, all strings. Equality
 * and hashing use only the address and name.
 */
package com.galvevio.mobile.bean;

public class Bluetooth {

	private  String bluetoothPair;//配对状态
	private  String bluetootState;
	private  String bluetoothname;
	private  String bluetoothaddress;

	public String getBluetoothname() {
		return bluetoothname;
	}

	public void setBluetoothname(String bluetoothname) {
		this.bluetoothname = bluetoothname;
	}

	public String getBluetootState() {
		return bluetootState;
	}

	public void setBluetootState(String bluetootState) {
		this.bluetootState = bluetootState;
	}

	public String getBluetoothaddress() {
		return bluetoothaddress;
	}

	public void setBluetoothaddress(String bluetoothaddress) {
		this.bluetoothaddress = bluetoothaddress;
	}

	public String getBluetoothPair() {
		return bluetoothPair;
	}

	public void setBluetoothPair(String bluetoothPair) {
		this.bluetoothPair = bluetoothPair;
	}

	@Override
	public boolean equals(Object o) {
		// Pairing status and state are not compared, so a device seen again with a new state still
		// equals its old entry.
		if(o==null){return false;}
		if(this==o){return true;}
		Bluetooth per=(Bluetooth)o;
		if (!sameText(this.getBluetoothaddress(), per.getBluetoothaddress())) {
			return false;
		}
		if(!sameText(this.getBluetoothname(), per.getBluetoothname())){
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, which keeps hash sets consistent. An address
		// "A" (hash 65) with a null name gives 31*65+0 = 2015.
		int result = bluetoothaddress == null ? 0 : bluetoothaddress.hashCode();
		result = 31 * result + (bluetoothname == null ? 0 : bluetoothname.hashCode());
		return result;
	}

	/**
	 * Treats two nulls as equal and null versus non-null as different.
	 */
	private static boolean sameText(String first, String second) {
		return first == null ? second == null : first.equals(second);
	}
	
}
