package com.galvevio.mobile.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Bluetooth LE (GATT) connection to one device, built like the Android BluetoothLeGatt sample.
 * Bind to it, call {@link #initialize()}, then {@link #connect(String)}. Events are sent as
 * broadcasts limited to this app's package:
 * <ul>
 * <li>com.example.bluetooth.le.ACTION_GATT_CONNECTED (service discovery starts right after)</li>
 * <li>com.example.bluetooth.le.ACTION_GATT_DISCONNECTED</li>
 * <li>com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED</li>
 * <li>com.example.bluetooth.le.ACTION_DATA_AVAILABLE, extra com.example.bluetooth.le.EXTRA_DATA =
 * the characteristic's raw byte[] value, on every read result and notification</li>
 * </ul>
 * GATT allows one outstanding request, so reads, writes and descriptor writes are queued and
 * sent one after the other.
 */
public class BluetoothLeService extends Service {

	private static final String TAG = "BluetoothLeService";

	private static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	private static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	private static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	private static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	private static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

	/** Client Characteristic Configuration descriptor. */
	private static final UUID CCCD_UUID = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private static final int OP_READ = 0;
	private static final int OP_WRITE = 1;
	private static final int OP_WRITE_DESCRIPTOR = 2;

	private final IBinder mBinder = new LocalBinder();

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDeviceAddress;
	private volatile BluetoothGatt mBluetoothGatt;
	/** True while connectGatt runs, before its result is stored in mBluetoothGatt. */
	private volatile boolean mConnecting;

	private final LinkedList<GattOp> mOps = new LinkedList<GattOp>();
	private boolean mOpBusy;

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		close();
		return super.onUnbind(intent);
	}

	/**
	 * Looks up the Bluetooth adapter. Returns false when the device has none.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	/**
	 * Connects to the GATT server of the device at address. The result arrives as a broadcast.
	 *
	 * @return true if the connection was started
	 */
	public boolean connect(final String address) {
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		// Same device as before: reconnect through the existing GATT client.
		if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			return mBluetoothGatt.connect();
		}

		final BluetoothDevice device;
		try {
			device = mBluetoothAdapter.getRemoteDevice(address);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "Invalid address " + address);
			return false;
		}
		close();
		BluetoothGatt gatt;
		mConnecting = true;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Dual-mode modules would otherwise be reached over BR/EDR, where GATT fails.
				gatt = device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
			} else {
				gatt = device.connectGatt(this, false, mGattCallback);
			}
			mBluetoothGatt = gatt;
		} finally {
			mConnecting = false;
		}
		mBluetoothDeviceAddress = address;
		return gatt != null;
	}

	private void close() {
		BluetoothGatt gatt;
		synchronized (this) {
			gatt = mBluetoothGatt;
			mBluetoothGatt = null;
			mOps.clear();
			mOpBusy = false;
		}
		mBluetoothDeviceAddress = null;
		if (gatt != null) {
			gatt.close();
		}
	}

	/**
	 * Services found by the last discovery; null before connecting.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null) {
			return null;
		}
		return gatt.getServices();
	}

	/**
	 * Switches notifications for the characteristic on or off, locally and, when the
	 * characteristic has a CCCD (0x2902), on the device. An indicate-only characteristic gets
	 * indications.
	 */
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
			boolean enabled) {
		BluetoothGatt gatt = mBluetoothGatt;
		if (mBluetoothAdapter == null || gatt == null || characteristic == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		gatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD_UUID);
		if (descriptor == null) {
			return;
		}
		byte[] value;
		int properties = characteristic.getProperties();
		if (!enabled) {
			value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
		} else if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
				&& (properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
			value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
		} else {
			value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
		}
		enqueue(new GattOp(OP_WRITE_DESCRIPTOR, null, descriptor, value));
	}

	/**
	 * Requests the characteristic's value; it arrives as ACTION_DATA_AVAILABLE.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null || characteristic == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		enqueue(new GattOp(OP_READ, characteristic, null, null));
	}

	/**
	 * Writes the value already set on the characteristic (taken now, so a later setValue does not
	 * change what is sent).
	 */
	public void wirteCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null || characteristic == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		enqueue(new GattOp(OP_WRITE, characteristic, null, characteristic.getValue()));
	}

	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private void broadcastData(byte[] value) {
		if (value == null) {
			return;
		}
		final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
		intent.setPackage(getPackageName());
		intent.putExtra(EXTRA_DATA, value);
		sendBroadcast(intent);
	}

	private synchronized void enqueue(GattOp op) {
		mOps.add(op);
		if (!mOpBusy) {
			runNextOp();
		}
	}

	/**
	 * Starts queued requests until one is accepted; its callback then calls {@link #opDone()}.
	 * Callbacks may come back inside the start call (as under Robolectric), which nests here.
	 */
	private synchronized void runNextOp() {
		while (!mOps.isEmpty()) {
			GattOp op = mOps.poll();
			if (mBluetoothGatt == null) {
				mOps.clear();
				break;
			}
			mOpBusy = true;
			if (op.start(mBluetoothGatt)) {
				return;
			}
			mOpBusy = false;
		}
	}

	private synchronized void opDone() {
		mOpBusy = false;
		runNextOp();
	}

	@SuppressWarnings("deprecation")
	private static class GattOp {
		final int kind;
		final BluetoothGattCharacteristic characteristic;
		final BluetoothGattDescriptor descriptor;
		final byte[] value;

		GattOp(int kind, BluetoothGattCharacteristic characteristic,
				BluetoothGattDescriptor descriptor, byte[] value) {
			this.kind = kind;
			this.characteristic = characteristic;
			this.descriptor = descriptor;
			this.value = value;
		}

		boolean start(BluetoothGatt gatt) {
			try {
				switch (kind) {
				case OP_READ:
					return gatt.readCharacteristic(characteristic);
				case OP_WRITE:
					if (value == null) {
						return false;
					}
					characteristic.setValue(value);
					return gatt.writeCharacteristic(characteristic);
				default:
					descriptor.setValue(value);
					return gatt.writeDescriptor(descriptor);
				}
			} catch (SecurityException e) {
				Log.e(TAG, "GATT request not allowed", e);
				return false;
			}
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		/** Ignores callbacks of a GATT client that has since been closed or replaced. */
		private boolean isCurrent(BluetoothGatt gatt) {
			BluetoothGatt current = mBluetoothGatt;
			return current == gatt || (current == null && mConnecting);
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (!isCurrent(gatt)) {
				return;
			}
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.i(TAG, "Connected to GATT server.");
				broadcastUpdate(ACTION_GATT_CONNECTED);
				try {
					gatt.discoverServices();
				} catch (SecurityException e) {
					Log.e(TAG, "discoverServices not allowed", e);
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.i(TAG, "Disconnected from GATT server.");
				synchronized (BluetoothLeService.this) {
					mOps.clear();
					mOpBusy = false;
				}
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (!isCurrent(gatt)) {
				return;
			}
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		// Android 13 and later call this form.
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, byte[] value, int status) {
			if (!isCurrent(gatt)) {
				return;
			}
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastData(value);
			}
			opDone();
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (!isCurrent(gatt)) {
				return;
			}
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastData(characteristic.getValue());
			}
			opDone();
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (!isCurrent(gatt)) {
				return;
			}
			opDone();
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
				int status) {
			if (!isCurrent(gatt)) {
				return;
			}
			opDone();
		}

		// Android 13 and later call this form.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, byte[] value) {
			if (!isCurrent(gatt)) {
				return;
			}
			broadcastData(value);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			if (!isCurrent(gatt)) {
				return;
			}
			broadcastData(characteristic.getValue());
		}
	};
}
