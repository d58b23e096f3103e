package com.galvevio.mobile.xindian;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Owns the Bluetooth link to the PC80B ECG recorder (started and stopped by the ECG page).
 *
 * Commands are app-local broadcasts: "startDiscovery" (int extra "device", only 3 = PC80B is served),
 * "stopDiscovery" and "disconnect". Progress goes out as "state_change" with String extra "arg1"
 * (OPENING, OPENINGFILE, DISCOVERYING, CONNECTING, CONNECTED, CONNECTFILE, DISCOVERYED), "bluetooth_off" and,
 * when an open link drops, "disconnect". All of them are limited to this package.
 *
 * A discovered device whose name contains "PC80B" is connected through an RFCOMM socket to the SPP uuid on a
 * worker thread, which then hands every byte it reads to StaticReceive. Nothing is written to the recorder.
 */
public class ReceiveService extends Service {

	public static final String ACTION_START_DISCOVERY = "startDiscovery";
	public static final String ACTION_STOP_DISCOVERY = "stopDiscovery";
	public static final String ACTION_DISCONNECT = "disconnect";
	public static final String ACTION_STATE_CHANGE = "state_change";
	public static final String ACTION_BLUETOOTH_OFF = "bluetooth_off";

	public static final String EXTRA_DEVICE = "device";
	public static final String EXTRA_STATE = "arg1";
	/** Set on the "disconnect" this service sends, so it does not take it as a command. */
	public static final String EXTRA_LINK_LOST = "linkLost";

	public static final int DEVICE_PC80B = 3;
	public static final String DEVICE_NAME = "PC80B";
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/** The adapter is being switched on. */
	public static final String STATE_OPENING = "OPENING";
	/** The adapter could not be switched on. */
	public static final String STATE_OPENING_FAILED = "OPENINGFILE";
	public static final String STATE_DISCOVERING = "DISCOVERYING";
	public static final String STATE_CONNECTING = "CONNECTING";
	public static final String STATE_CONNECTED = "CONNECTED";
	/** The socket could not be opened. */
	public static final String STATE_CONNECT_FAILED = "CONNECTFILE";
	/** Discovery ended without finding a recorder. */
	public static final String STATE_DISCOVERY_FINISHED = "DISCOVERYED";

	static final long ENABLE_TIMEOUT_MS = 10000;

	private static final int IDLE = 0;
	private static final int ENABLING = 1;
	private static final int DISCOVERING = 2;
	private static final int CONNECTING = 3;
	private static final int CONNECTED = 4;

	// Guarded by this.
	private int mState = IDLE;
	private LinkThread mLink;
	private boolean mOffReported;

	private volatile boolean mDestroyed;
	private BluetoothAdapter mAdapter;
	private Handler mMainHandler;

	private final Runnable mEnableTimeout = new Runnable() {
		public void run() {
			synchronized (ReceiveService.this) {
				if (mState != ENABLING)
					return;
			}
			openingFailed();
		}
	};

	private final BroadcastReceiver mCommandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_START_DISCOVERY.equals(action)) {
				startDiscovery(intent.getIntExtra(EXTRA_DEVICE, -1));
			} else if (ACTION_STOP_DISCOVERY.equals(action)) {
				stopDiscovery();
			} else if (ACTION_DISCONNECT.equals(action)) {
				if (!intent.getBooleanExtra(EXTRA_LINK_LOST, false))
					disconnect();
			}
		}
	};

	private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				deviceFound(intent);
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				discoveryFinished();
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				adapterStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1));
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mMainHandler = new Handler(Looper.getMainLooper());
		mAdapter = BluetoothAdapter.getDefaultAdapter();

		IntentFilter commands = new IntentFilter();
		commands.addAction(ACTION_START_DISCOVERY);
		commands.addAction(ACTION_STOP_DISCOVERY);
		commands.addAction(ACTION_DISCONNECT);
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(mCommandReceiver, commands, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(mCommandReceiver, commands);

		// Only protected system broadcasts, so no export flag is needed.
		IntentFilter bluetooth = new IntentFilter();
		bluetooth.addAction(BluetoothDevice.ACTION_FOUND);
		bluetooth.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		bluetooth.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mBluetoothReceiver, bluetooth);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		mDestroyed = true;
		mMainHandler.removeCallbacks(mEnableTimeout);
		try {
			unregisterReceiver(mCommandReceiver);
			unregisterReceiver(mBluetoothReceiver);
		} catch (IllegalArgumentException e) {
			// not registered
		}
		LinkThread link;
		boolean discovering;
		synchronized (this) {
			link = mLink;
			mLink = null;
			discovering = mState == DISCOVERING;
			mState = IDLE;
		}
		if (discovering)
			cancelDiscovery();
		if (link != null)
			link.cancel();
		MyBluetoooth.setDisconnected();
		StaticReceive.setmHandler(null);
		StaticReceive.reset();
		super.onDestroy();
	}

	// ---- commands (main thread) ----

	private void startDiscovery(int device) {
		if (device != DEVICE_PC80B)
			return;
		if (mAdapter == null)
			mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mAdapter == null) {
			MyBluetoooth.bluStatus = MyBluetoooth.BLU_STATUS_UNAVAILABLE;
			sendState(STATE_OPENING_FAILED);
			send(new Intent(ACTION_BLUETOOTH_OFF));
			return;
		}
		int state;
		synchronized (this) {
			state = mState;
		}
		if (state == CONNECTED) {
			// Already linked: repeat the state so the page shows it again.
			sendState(STATE_CONNECTED);
			return;
		}
		if (state == CONNECTING) {
			sendState(STATE_CONNECTING);
			return;
		}
		if (state == ENABLING)
			return;
		if (isEnabled()) {
			beginDiscovery();
			return;
		}
		sendState(STATE_OPENING);
		boolean asked;
		try {
			asked = mAdapter.enable();
		} catch (SecurityException e) {
			asked = false;
		}
		if (isEnabled()) {
			beginDiscovery();
		} else if (asked) {
			// Switching on is asynchronous: wait for ACTION_STATE_CHANGED, or give up after a while.
			synchronized (this) {
				mState = ENABLING;
			}
			mMainHandler.postDelayed(mEnableTimeout, ENABLE_TIMEOUT_MS);
		} else {
			openingFailed();
		}
	}

	private void stopDiscovery() {
		boolean cancel;
		synchronized (this) {
			cancel = mState == DISCOVERING || mState == ENABLING;
			if (cancel)
				mState = IDLE;
		}
		if (cancel) {
			mMainHandler.removeCallbacks(mEnableTimeout);
			cancelDiscovery();
		}
	}

	private void disconnect() {
		LinkThread link;
		synchronized (this) {
			link = mLink;
			mLink = null;
			if (mState == CONNECTING || mState == CONNECTED)
				mState = IDLE;
		}
		if (link != null)
			link.cancel();
		MyBluetoooth.setDisconnected();
	}

	// ---- Bluetooth events (main thread) ----

	private void beginDiscovery() {
		mMainHandler.removeCallbacks(mEnableTimeout);
		synchronized (this) {
			mState = DISCOVERING;
			mOffReported = false;
		}
		MyBluetoooth.bluStatus = MyBluetoooth.BLU_STATUS_NORMAL;
		sendState(STATE_DISCOVERING);
		boolean ok;
		try {
			// A discovery already running is kept; its ACTION_DISCOVERY_FINISHED still ends this search.
			ok = mAdapter.isDiscovering() || mAdapter.startDiscovery();
		} catch (SecurityException e) {
			ok = false;
		}
		if (!ok)
			discoveryFinished();
	}

	private void deviceFound(Intent intent) {
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		if (device == null)
			return;
		String name = null;
		try {
			name = device.getName();
		} catch (SecurityException e) {
			// fall back to the name in the intent
		}
		if (name == null)
			name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
		if (name == null || !name.contains(DEVICE_NAME))
			return;
		LinkThread link;
		synchronized (this) {
			if (mState != DISCOVERING)
				return;
			mState = CONNECTING;
			link = new LinkThread(device);
			mLink = link;
		}
		cancelDiscovery();
		sendState(STATE_CONNECTING);
		link.start();
	}

	private void discoveryFinished() {
		synchronized (this) {
			if (mState != DISCOVERING)
				return;
			mState = IDLE;
		}
		sendState(STATE_DISCOVERY_FINISHED);
	}

	private void adapterStateChanged(int state) {
		if (state == BluetoothAdapter.STATE_ON) {
			boolean waiting;
			synchronized (this) {
				waiting = mState == ENABLING;
				mOffReported = false;
			}
			if (waiting)
				beginDiscovery();
		} else if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
			int previous;
			LinkThread link;
			boolean report;
			synchronized (this) {
				previous = mState;
				link = mLink;
				mLink = null;
				mState = IDLE;
				report = !mOffReported;
				mOffReported = true;
			}
			if (previous == ENABLING) {
				openingFailed();
				return;
			}
			if (link != null)
				link.cancel();
			if (previous == CONNECTED) {
				MyBluetoooth.setDisconnected();
				sendLinkLost();
			}
			if (report) {
				MyBluetoooth.bluStatus = MyBluetoooth.BLU_STATUS_OFF;
				send(new Intent(ACTION_BLUETOOTH_OFF));
			}
		}
	}

	private void openingFailed() {
		mMainHandler.removeCallbacks(mEnableTimeout);
		synchronized (this) {
			mState = IDLE;
			mOffReported = true;
		}
		MyBluetoooth.bluStatus = MyBluetoooth.BLU_STATUS_OFF;
		sendState(STATE_OPENING_FAILED);
		send(new Intent(ACTION_BLUETOOTH_OFF));
	}

	// ---- link thread callbacks ----

	private boolean linkConnected(LinkThread link) {
		synchronized (this) {
			if (mLink != link)
				return false;
			mState = CONNECTED;
			MyBluetoooth.setConnected(link.mDevice);
		}
		sendState(STATE_CONNECTED);
		return true;
	}

	private void linkFailed(LinkThread link) {
		synchronized (this) {
			if (mLink != link)
				return;
			mLink = null;
			mState = IDLE;
		}
		sendState(STATE_CONNECT_FAILED);
	}

	private void linkLost(LinkThread link) {
		synchronized (this) {
			if (mLink != link)
				return;
			mLink = null;
			mState = IDLE;
			MyBluetoooth.setDisconnected();
		}
		sendLinkLost();
	}

	// ---- helpers ----

	private boolean isEnabled() {
		try {
			return mAdapter.isEnabled();
		} catch (SecurityException e) {
			return false;
		}
	}

	private void cancelDiscovery() {
		if (mAdapter == null)
			return;
		try {
			mAdapter.cancelDiscovery();
		} catch (SecurityException e) {
			// nothing to cancel without the permission
		}
	}

	private void sendState(String state) {
		send(new Intent(ACTION_STATE_CHANGE).putExtra(EXTRA_STATE, state));
	}

	private void sendLinkLost() {
		send(new Intent(ACTION_DISCONNECT).putExtra(EXTRA_LINK_LOST, true));
	}

	private void send(Intent intent) {
		if (mDestroyed)
			return;
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * Opens the socket and then reads from it until the link drops or cancel() is called.
	 */
	private class LinkThread extends Thread {
		final BluetoothDevice mDevice;
		private volatile BluetoothSocket mSocket;
		private volatile InputStream mIn;
		private volatile boolean mCancelled;

		LinkThread(BluetoothDevice device) {
			super("PC80B-link");
			mDevice = device;
		}

		@Override
		public void run() {
			BluetoothSocket socket;
			try {
				socket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
			} catch (IOException | SecurityException e) {
				linkFailed(this);
				return;
			}
			mSocket = socket;
			cancelDiscovery();
			try {
				if (mCancelled)
					throw new IOException("cancelled");
				socket.connect();
				mIn = socket.getInputStream();
			} catch (IOException | SecurityException e) {
				closeQuietly();
				if (!mCancelled)
					linkFailed(this);
				return;
			}
			StaticReceive.reset();
			if (mCancelled || !linkConnected(this)) {
				closeQuietly();
				return;
			}
			byte[] buf = new byte[512];
			InputStream in = mIn;
			while (!mCancelled) {
				int n;
				try {
					n = in.read(buf);
				} catch (IOException e) {
					break;
				}
				if (n < 0)
					break;
				if (n > 0)
					StaticReceive.receive(buf, 0, n);
			}
			closeQuietly();
			if (!mCancelled)
				linkLost(this);
		}

		void cancel() {
			mCancelled = true;
			closeQuietly();
			// A piped stream (as under Robolectric) ignores close while blocked; the interrupt ends the read.
			interrupt();
		}

		private void closeQuietly() {
			InputStream in = mIn;
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// already closed
				}
			}
			BluetoothSocket s = mSocket;
			if (s != null) {
				try {
					s.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}
	}
}
