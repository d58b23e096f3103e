package com.galvevio.mobile.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.UUID;

/**
 * Classic Bluetooth (RFCOMM, serial port profile) link to the BT-BPM and BT-BGM meters and the
 * SINOCARE glucose meter, built like the Android BluetoothChat sample. The phone always connects
 * out to the meter; nothing listens for incoming connections, so state 1 only means "idle, ready
 * to connect".
 *
 * <p>Messages sent to the handler (all from worker threads):
 * <ul>
 * <li>1: state change, arg1 = 0 none, 1 listen, 2 connecting, 3 connected</li>
 * <li>2: one received byte, arg1 = 0..255 (every device except SINOCARE)</li>
 * <li>3: bytes written, obj = the byte[]</li>
 * <li>4: connected, data Bundle "device_name" (the name the device reports) and "device_adress"</li>
 * <li>9: connection lost; 10: connection failed</li>
 * <li>20: SINOCARE reply, obj = lowercase hex String of the bytes of one read</li>
 * </ul>
 * Stopping the service or starting a new connection does not post 9 or 10.
 */
public class BlueToothChatService {

	private static final String TAG = "BlueToothChatService";

	private static final UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static final int STATE_NONE = 0;
	private static final int STATE_LISTEN = 1;
	private static final int STATE_CONNECTING = 2;
	private static final int STATE_CONNECTED = 3;

	private static final int MESSAGE_STATE_CHANGE = 1;
	protected static final int MESSAGE_READ_BYTE = 2;
	private static final int MESSAGE_WRITE = 3;
	private static final int MESSAGE_DEVICE = 4;
	private static final int MESSAGE_CONNECTION_LOST = 9;
	private static final int MESSAGE_CONNECTION_FAILED = 10;
	private static final int MESSAGE_SINO_DATA = 20;

	private final BluetoothAdapter mAdapter;
	protected final Handler mHandler;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState;
	/** Name of the last connected device, mapped for the callers' command switch. */
	private String mDeviceName;

	public BlueToothChatService(Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
		mState = STATE_NONE;
	}

	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Returns "SINOCARE", "BT-BPM" or "BT-BGM" when the connected device's name contains one of
	 * them (SINOCARE checked first, ignoring case), otherwise the name as reported; null before the
	 * first connection. The name is kept after stop() so that messages still queued can be matched.
	 */
	public synchronized String getDeviceName() {
		return mDeviceName;
	}

	/**
	 * Drops any connection or connection attempt and goes to state 1, ready for connect().
	 */
	public synchronized void start() {
		cancelThreads();
		setState(STATE_LISTEN);
	}

	/**
	 * Connects to the device on a worker thread. The socket is always opened with
	 * createRfcommSocketToServiceRecord on the SPP UUID; secure is accepted for the callers'
	 * signature, which always pass false.
	 */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		if (device == null) {
			return;
		}
		cancelThreads();
		setState(STATE_CONNECTING);
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device,
			ConnectThread from) {
		if (from != mConnectThread) {
			// Cancelled while connecting; cancel() has closed the socket.
			return;
		}
		mConnectThread = null;
		String name = device.getName();
		mDeviceName = mapDeviceName(name);

		mConnectedThread = new ConnectedThread(socket, mDeviceName);
		mConnectedThread.start();

		Message msg = mHandler.obtainMessage(MESSAGE_DEVICE);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", name);
		bundle.putString("device_adress", device.getAddress());
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		setState(STATE_CONNECTED);
	}

	public synchronized void stop() {
		cancelThreads();
		setState(STATE_NONE);
	}

	/**
	 * Writes to the connected device; does nothing unless connected.
	 */
	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED || mConnectedThread == null || out == null) {
				return;
			}
			r = mConnectedThread;
		}
		r.write(out);
	}

	private synchronized void connectionFailed(ConnectThread from) {
		if (from != mConnectThread) {
			return;
		}
		mConnectThread = null;
		mHandler.obtainMessage(MESSAGE_CONNECTION_FAILED).sendToTarget();
		setState(STATE_LISTEN);
	}

	private synchronized void connectionLost(ConnectedThread from) {
		if (from != mConnectedThread) {
			return;
		}
		mConnectedThread = null;
		from.cancel();
		mHandler.obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
		setState(STATE_LISTEN);
	}

	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	/** The name the callers' command switch matches for a device's reported name. */
	protected String mapDeviceName(String name) {
		if (name == null) {
			return null;
		}
		if (name.toUpperCase(Locale.US).contains("SINOCARE")) {
			return "SINOCARE";
		}
		if (name.contains("BT-BPM")) {
			return "BT-BPM";
		}
		if (name.contains("BT-BGM")) {
			return "BT-BGM";
		}
		return name;
	}

	/**
	 * Posts the bytes of one read from the named device: SINOCARE as one hex String, any other
	 * device byte by byte.
	 */
	protected void received(String device, byte[] buffer, int count) {
		if ("SINOCARE".equals(device)) {
			mHandler.obtainMessage(MESSAGE_SINO_DATA, toHex(buffer, 0, count)).sendToTarget();
		} else {
			for (int i = 0; i < count; i++) {
				mHandler.obtainMessage(MESSAGE_READ_BYTE, buffer[i] & 0xff, -1).sendToTarget();
			}
		}
	}

	/** Called when a connection's read thread is cancelled, before its socket closes. */
	protected void readStopped() {
	}

	protected static String toHex(byte[] data, int offset, int count) {
		StringBuilder sb = new StringBuilder(count * 2);
		for (int i = offset; i < offset + count; i++) {
			sb.append(Character.forDigit((data[i] >> 4) & 0x0f, 16));
			sb.append(Character.forDigit(data[i] & 0x0f, 16));
		}
		return sb.toString();
	}

	private static void closeQuietly(BluetoothSocket socket) {
		if (socket == null) {
			return;
		}
		try {
			socket.close();
		} catch (IOException e) {
			Log.w(TAG, "close() of socket failed", e);
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mmDevice;
		private final BluetoothSocket mmSocket;

		ConnectThread(BluetoothDevice device) {
			super(BlueToothChatService.this.getClass().getSimpleName() + "-connect");
			mmDevice = device;
			BluetoothSocket tmp = null;
			try {
				tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
			} catch (IOException | SecurityException e) {
				Log.e(TAG, "socket create failed", e);
			}
			mmSocket = tmp;
		}

		@Override
		public void run() {
			if (mmSocket == null) {
				connectionFailed(this);
				return;
			}
			try {
				// Discovery slows the connection down.
				if (mAdapter != null) {
					mAdapter.cancelDiscovery();
				}
			} catch (SecurityException e) {
				Log.w(TAG, "cancelDiscovery not allowed", e);
			}
			try {
				mmSocket.connect();
			} catch (IOException | SecurityException e) {
				Log.e(TAG, "connect failed: " + e.getMessage());
				closeQuietly(mmSocket);
				connectionFailed(this);
				return;
			}
			connected(mmSocket, mmDevice, this);
		}

		void cancel() {
			closeQuietly(mmSocket);
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		private final String mmDevice;
		private volatile boolean mmCanceled;

		ConnectedThread(BluetoothSocket socket, String deviceName) {
			super(BlueToothChatService.this.getClass().getSimpleName() + "-read");
			mmSocket = socket;
			mmDevice = deviceName;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "socket streams not available", e);
			}
			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			while (!mmCanceled) {
				int bytes;
				try {
					if (mmInStream == null) {
						throw new IOException("no input stream");
					}
					bytes = mmInStream.read(buffer);
				} catch (IOException e) {
					if (!mmCanceled) {
						Log.e(TAG, "disconnected: " + e.getMessage());
						connectionLost(this);
					}
					return;
				}
				if (mmCanceled) {
					return;
				}
				if (bytes < 0) {
					connectionLost(this);
					return;
				}
				if (bytes > 0) {
					received(mmDevice, buffer, bytes);
				}
			}
		}

		void write(byte[] out) {
			try {
				if (mmOutStream == null) {
					throw new IOException("no output stream");
				}
				mmOutStream.write(out);
				mmOutStream.flush();
				mHandler.obtainMessage(MESSAGE_WRITE, -1, -1, out).sendToTarget();
			} catch (IOException e) {
				Log.e(TAG, "write failed", e);
			}
		}

		void cancel() {
			mmCanceled = true;
			readStopped();
			// A blocked read on a real socket ends when the socket closes; a blocked read on a
			// piped stream (Robolectric's socket) ends on the interrupt.
			interrupt();
			closeQuietly(mmSocket);
		}
	}
}
