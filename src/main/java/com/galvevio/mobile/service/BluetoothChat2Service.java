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
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Classic Bluetooth (RFCOMM, serial port profile) link to the BeneCheck meter, the PC80B ECG
 * recorder, the PC-60NW-1 oximeter, the Electronic Scale and the AET-R121 thermometer, built like
 * the Android BluetoothChat sample. The phone always connects out to the device; nothing listens
 * for incoming connections, so state 1 only means "idle, ready to connect".
 *
 * <p>The read thread cuts the input into the device's frames, which may arrive split over several
 * reads or several to a read, and posts one message per frame:
 * <ul>
 * <li>BeneCheck: 7 per byte, obj = the unsigned byte value as an Integer.</li>
 * <li>PC-60NW-1: 20, obj = lowercase hex String of one frame AA 55 token len ..., len + 4 bytes.</li>
 * <li>PC80B: frames A5 token len ..., len + 4 bytes. Token 0x55: 22 with the lowercase hex of
 * a 58-byte realtime frame or of a frame starting a5550e800 (which the callers skip); token
 * 0xAA: 21 with the lowercase hex of the stored-record frame. Other frames are dropped.</li>
 * <li>Electronic Scale: 23, obj = byte[] of one frame, arg1 = its length (FD status frame 8
 * bytes, CF data frame 16 bytes).</li>
 * <li>AET-R121: 24, obj = byte[5] {0x00, 0xFB, type, b1, b2}, arg1 = 5, for FB 01 HI LO
 * (temperature) and FB 02 / FB 03 / FB 05 (status; b1 = b2 = 0).</li>
 * <li>Any other device: 2 per byte, arg1 = 0..255.</li>
 * </ul>
 * Bytes that cannot start a frame are skipped. After 3 s without input the read timeout drops an
 * incomplete frame, and for the PC-60NW-1 it posts 20 with an empty String to mark the end of a
 * reading (BlueToothBase2 ignores it, BlueToothBaseActivity submits).
 *
 * <p>Other messages: 1 state change (arg1 = 0 none, 1 listen, 2 connecting, 3 connected), 3 bytes
 * written (obj), 4 connected (data Bundle "device_name", "device_adress"), 9 connection lost,
 * 10 connection failed. Stopping the service or starting a new connection does not post 9 or 10.
 */
public class BluetoothChat2Service {

	private static final String TAG = "BluetoothChat2Service";

	private static final UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static final long READ_TIMEOUT_MS = 3000;

	private static final int STATE_NONE = 0;
	private static final int STATE_LISTEN = 1;
	private static final int STATE_CONNECTING = 2;
	private static final int STATE_CONNECTED = 3;

	private static final int MESSAGE_STATE_CHANGE = 1;
	private static final int MESSAGE_READ_BYTE = 2;
	private static final int MESSAGE_WRITE = 3;
	private static final int MESSAGE_DEVICE = 4;
	private static final int MESSAGE_MUL_BYTE = 7;
	private static final int MESSAGE_CONNECTION_LOST = 9;
	private static final int MESSAGE_CONNECTION_FAILED = 10;
	private static final int MESSAGE_O2_FRAME = 20;
	private static final int MESSAGE_ECG_RECORD_FRAME = 21;
	private static final int MESSAGE_ECG_REALTIME_FRAME = 22;
	private static final int MESSAGE_SCALE_FRAME = 23;
	private static final int MESSAGE_TEMPERATURE_FRAME = 24;

	private static final String BENECHECK = "BeneCheck";
	private static final String PC80B = "PC80B";
	private static final String PC60NW = "PC-60NW-1";
	private static final String SCALE = "Electronic Scale";
	private static final String AET_R121 = "AET-R121";

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState;
	/** Name of the last connected device, mapped for the callers' command switch. */
	private String mDeviceName;

	private final Object mTimerLock = new Object();
	private Timer mTimer;
	private TimerTask mTimeoutTask;
	private boolean mTimerClosed;

	/**
	 * @param flag the page's testFlag() ("postprandial" for the ECG page, null otherwise); the
	 *            framing is chosen from the device name, so it is not needed here
	 */
	public BluetoothChat2Service(Handler handler, String flag) {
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
	 * Returns "BeneCheck", "PC80B", "PC-60NW-1", "Electronic Scale" or "AET-R121" when the
	 * connected device's name contains one of them, otherwise the name as reported; null before
	 * the first connection. The name is kept after stop() so that messages still queued can be
	 * matched.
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

	/**
	 * Stops the read-timeout timer for good; called when the page lets go of the service.
	 */
	public void closeTimer() {
		synchronized (mTimerLock) {
			mTimerClosed = true;
			mTimeoutTask = null;
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}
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

	private void armReadTimeout(final ConnectedThread owner) {
		synchronized (mTimerLock) {
			if (mTimerClosed) {
				return;
			}
			if (mTimeoutTask != null) {
				mTimeoutTask.cancel();
			}
			if (mTimer == null) {
				mTimer = new Timer("BluetoothChat2Service-timeout", true);
			}
			mTimeoutTask = new TimerTask() {
				@Override
				public void run() {
					owner.onReadTimeout();
				}
			};
			mTimer.schedule(mTimeoutTask, READ_TIMEOUT_MS);
		}
	}

	private void cancelReadTimeout() {
		synchronized (mTimerLock) {
			if (mTimeoutTask != null) {
				mTimeoutTask.cancel();
				mTimeoutTask = null;
			}
		}
	}

	private static String mapDeviceName(String name) {
		if (name == null) {
			return null;
		}
		String[] known = { BENECHECK, PC80B, PC60NW, SCALE, AET_R121 };
		for (String k : known) {
			if (name.contains(k)) {
				return k;
			}
		}
		return name;
	}

	private static String toHex(byte[] data, int offset, int count) {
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
			super("BluetoothChat2Service-connect");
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

		/** Guards the framing state below, which the timer thread also touches. */
		private final Object mmLock = new Object();
		/** Bytes received but not yet part of a complete frame. */
		private byte[] mmPending = new byte[512];
		private int mmPendingLength;
		/** Oximeter frames posted since the last read timeout. */
		private int mmFramesSinceTimeout;

		ConnectedThread(BluetoothSocket socket, String deviceName) {
			super("BluetoothChat2Service-read");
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
					received(buffer, bytes);
					armReadTimeout(this);
				}
			}
		}

		private void received(byte[] buffer, int count) {
			if (BENECHECK.equals(mmDevice)) {
				for (int i = 0; i < count; i++) {
					mHandler.obtainMessage(MESSAGE_MUL_BYTE, Integer.valueOf(buffer[i] & 0xff))
							.sendToTarget();
				}
			} else if (PC60NW.equals(mmDevice) || PC80B.equals(mmDevice)
					|| SCALE.equals(mmDevice) || AET_R121.equals(mmDevice)) {
				synchronized (mmLock) {
					append(buffer, count);
					takeFrames();
				}
			} else {
				for (int i = 0; i < count; i++) {
					mHandler.obtainMessage(MESSAGE_READ_BYTE, buffer[i] & 0xff, -1)
							.sendToTarget();
				}
			}
		}

		private void append(byte[] buffer, int count) {
			if (mmPendingLength + count > mmPending.length) {
				byte[] bigger = new byte[Math.max(mmPending.length * 2, mmPendingLength + count)];
				System.arraycopy(mmPending, 0, bigger, 0, mmPendingLength);
				mmPending = bigger;
			}
			System.arraycopy(buffer, 0, mmPending, mmPendingLength, count);
			mmPendingLength += count;
		}

		/** Posts every complete frame at the head of the pending bytes and drops skipped bytes. */
		private void takeFrames() {
			while (mmPendingLength > 0) {
				int used;
				if (PC60NW.equals(mmDevice)) {
					used = takeOximeterFrame();
				} else if (PC80B.equals(mmDevice)) {
					used = takeEcgFrame();
				} else if (SCALE.equals(mmDevice)) {
					used = takeScaleFrame();
				} else {
					used = takeThermometerFrame();
				}
				if (used == 0) {
					return;
				}
				mmPendingLength -= used;
				System.arraycopy(mmPending, used, mmPending, 0, mmPendingLength);
			}
		}

		private int pending(int index) {
			return mmPending[index] & 0xff;
		}

		/**
		 * AA 55 token len, then len bytes (type, data, CRC): a parameter frame (type 01) is 12
		 * bytes, a wave frame (type 02) 11 bytes. Returns the bytes used, 0 if incomplete.
		 */
		private int takeOximeterFrame() {
			if (pending(0) != 0xaa) {
				return 1;
			}
			if (mmPendingLength < 2) {
				return 0;
			}
			if (pending(1) != 0x55) {
				return 1;
			}
			if (mmPendingLength < 4) {
				return 0;
			}
			int total = pending(3) + 4;
			if (total < 6) {
				return 1;
			}
			if (mmPendingLength < total) {
				return 0;
			}
			mmFramesSinceTimeout++;
			mHandler.obtainMessage(MESSAGE_O2_FRAME, toHex(mmPending, 0, total)).sendToTarget();
			return total;
		}

		/**
		 * A5 token len, then len bytes of content and a CRC: len + 4 bytes in all (realtime frame
		 * len 0x36, 58 bytes).
		 */
		private int takeEcgFrame() {
			if (pending(0) != 0xa5) {
				return 1;
			}
			if (mmPendingLength < 3) {
				return 0;
			}
			int total = pending(2) + 4;
			if (mmPendingLength < total) {
				return 0;
			}
			String hex = toHex(mmPending, 0, total);
			int token = pending(1);
			if (token == 0x55 && (total == 58 || hex.startsWith("a5550e800"))) {
				mHandler.obtainMessage(MESSAGE_ECG_REALTIME_FRAME, hex).sendToTarget();
			} else if (token == 0xaa) {
				mHandler.obtainMessage(MESSAGE_ECG_RECORD_FRAME, hex).sendToTarget();
			}
			return total;
		}

		/** FD status frame of 8 bytes or CF data frame of 16 bytes. */
		private int takeScaleFrame() {
			int size;
			if (pending(0) == 0xfd) {
				size = 8;
			} else if (pending(0) == 0xcf) {
				size = 16;
			} else {
				return 1;
			}
			if (mmPendingLength < size) {
				return 0;
			}
			byte[] frame = new byte[size];
			System.arraycopy(mmPending, 0, frame, 0, size);
			mHandler.obtainMessage(MESSAGE_SCALE_FRAME, size, -1, frame).sendToTarget();
			return size;
		}

		/**
		 * FB 01 HI LO (temperature x 100) or FB 02 / FB 03 / FB 05 (status). The frame is posted
		 * behind a 0x00 lead byte, the layout BodyTemperatureParser reads at five bytes or more.
		 */
		private int takeThermometerFrame() {
			if (pending(0) != 0xfb) {
				return 1;
			}
			if (mmPendingLength < 2) {
				return 0;
			}
			int type = pending(1);
			byte[] frame = new byte[] { 0x00, (byte) 0xfb, (byte) type, 0x00, 0x00 };
			int used;
			if (type == 0x01) {
				if (mmPendingLength < 4) {
					return 0;
				}
				frame[3] = mmPending[2];
				frame[4] = mmPending[3];
				used = 4;
			} else if (type == 0x02 || type == 0x03 || type == 0x05) {
				used = 2;
			} else {
				return 1;
			}
			mHandler.obtainMessage(MESSAGE_TEMPERATURE_FRAME, frame.length, -1, frame)
					.sendToTarget();
			return used;
		}

		/** Runs on the timer thread after a pause in the input. */
		void onReadTimeout() {
			if (mmCanceled) {
				return;
			}
			synchronized (mmLock) {
				mmPendingLength = 0;
				if (PC60NW.equals(mmDevice) && mmFramesSinceTimeout > 0) {
					mmFramesSinceTimeout = 0;
					mHandler.obtainMessage(MESSAGE_O2_FRAME, "").sendToTarget();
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
			cancelReadTimeout();
			// A blocked read on a real socket ends when the socket closes; a blocked read on a
			// piped stream (Robolectric's socket) ends on the interrupt.
			interrupt();
			closeQuietly(mmSocket);
		}
	}
}
