package com.galvevio.mobile.service;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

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
 * <p>The connection itself is BlueToothChatService's, with its other messages: 1 state change
 * (arg1 = 0 none, 1 listen, 2 connecting, 3 connected), 3 bytes written (obj), 4 connected (data
 * Bundle "device_name", "device_adress"), 9 connection lost, 10 connection failed. Stopping the
 * service or starting a new connection does not post 9 or 10.
 */
public class BluetoothChat2Service extends BlueToothChatService {

	private static final long READ_TIMEOUT_MS = 3000;

	private static final int MESSAGE_MUL_BYTE = 7;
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

	private final Object mTimerLock = new Object();
	private Timer mTimer;
	private TimerTask mTimeoutTask;
	private boolean mTimerClosed;

	/** Guards the framing state below, which the timer thread also touches. */
	private final Object mFrameLock = new Object();
	/** Bytes of the current connection received but not yet part of a complete frame. */
	private byte[] mPending = new byte[512];
	private int mPendingLength;
	/** Oximeter frames posted since the last read timeout. */
	private int mFramesSinceTimeout;

	/**
	 * @param flag the page's testFlag() ("postprandial" for the ECG page, null otherwise); the
	 *            framing is chosen from the device name, so it is not needed here
	 */
	public BluetoothChat2Service(Handler handler, String flag) {
		super(handler);
	}

	/**
	 * Returns "BeneCheck", "PC80B", "PC-60NW-1", "Electronic Scale" or "AET-R121" when the
	 * connected device's name contains one of them, otherwise the name as reported.
	 */
	@Override
	protected String mapDeviceName(String name) {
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

	private void armReadTimeout(final String device) {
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
					onReadTimeout(device);
				}
			};
			mTimer.schedule(mTimeoutTask, READ_TIMEOUT_MS);
		}
	}

	/** The connection's read ended: no timeout for it, and its unfinished frame is dropped. */
	@Override
	protected void readStopped() {
		synchronized (mTimerLock) {
			if (mTimeoutTask != null) {
				mTimeoutTask.cancel();
				mTimeoutTask = null;
			}
		}
		synchronized (mFrameLock) {
			mPendingLength = 0;
			mFramesSinceTimeout = 0;
		}
	}

	/** Posts the frames or bytes of one read, then restarts the read timeout. */
	@Override
	protected void received(String device, byte[] buffer, int count) {
		if (BENECHECK.equals(device)) {
			for (int i = 0; i < count; i++) {
				mHandler.obtainMessage(MESSAGE_MUL_BYTE, Integer.valueOf(buffer[i] & 0xff))
						.sendToTarget();
			}
		} else if (PC60NW.equals(device) || PC80B.equals(device)
				|| SCALE.equals(device) || AET_R121.equals(device)) {
			synchronized (mFrameLock) {
				append(buffer, count);
				takeFrames(device);
			}
		} else {
			for (int i = 0; i < count; i++) {
				mHandler.obtainMessage(MESSAGE_READ_BYTE, buffer[i] & 0xff, -1)
						.sendToTarget();
			}
		}
		armReadTimeout(device);
	}

	private void append(byte[] buffer, int count) {
		if (mPendingLength + count > mPending.length) {
			byte[] bigger = new byte[Math.max(mPending.length * 2, mPendingLength + count)];
			System.arraycopy(mPending, 0, bigger, 0, mPendingLength);
			mPending = bigger;
		}
		System.arraycopy(buffer, 0, mPending, mPendingLength, count);
		mPendingLength += count;
	}

	/** Posts every complete frame at the head of the pending bytes and drops skipped bytes. */
	private void takeFrames(String device) {
		while (mPendingLength > 0) {
			int used;
			if (PC60NW.equals(device)) {
				used = takeOximeterFrame();
			} else if (PC80B.equals(device)) {
				used = takeEcgFrame();
			} else if (SCALE.equals(device)) {
				used = takeScaleFrame();
			} else {
				used = takeThermometerFrame();
			}
			if (used == 0) {
				return;
			}
			mPendingLength -= used;
			System.arraycopy(mPending, used, mPending, 0, mPendingLength);
		}
	}

	private int pending(int index) {
		return mPending[index] & 0xff;
	}

	/**
	 * AA 55 token len, then len bytes (type, data, CRC): a parameter frame (type 01) is 12
	 * bytes, a wave frame (type 02) 11 bytes. Returns the bytes used, 0 if incomplete.
	 */
	private int takeOximeterFrame() {
		if (pending(0) != 0xaa) {
			return 1;
		}
		if (mPendingLength < 2) {
			return 0;
		}
		if (pending(1) != 0x55) {
			return 1;
		}
		if (mPendingLength < 4) {
			return 0;
		}
		int total = pending(3) + 4;
		if (total < 6) {
			return 1;
		}
		if (mPendingLength < total) {
			return 0;
		}
		mFramesSinceTimeout++;
		mHandler.obtainMessage(MESSAGE_O2_FRAME, toHex(mPending, 0, total)).sendToTarget();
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
		if (mPendingLength < 3) {
			return 0;
		}
		int total = pending(2) + 4;
		if (mPendingLength < total) {
			return 0;
		}
		String hex = toHex(mPending, 0, total);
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
		if (mPendingLength < size) {
			return 0;
		}
		byte[] frame = new byte[size];
		System.arraycopy(mPending, 0, frame, 0, size);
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
		if (mPendingLength < 2) {
			return 0;
		}
		int type = pending(1);
		byte[] frame = new byte[] { 0x00, (byte) 0xfb, (byte) type, 0x00, 0x00 };
		int used;
		if (type == 0x01) {
			if (mPendingLength < 4) {
				return 0;
			}
			frame[3] = mPending[2];
			frame[4] = mPending[3];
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
	private void onReadTimeout(String device) {
		synchronized (mFrameLock) {
			mPendingLength = 0;
			if (PC60NW.equals(device) && mFramesSinceTimeout > 0) {
				mFramesSinceTimeout = 0;
				mHandler.obtainMessage(MESSAGE_O2_FRAME, "").sendToTarget();
			}
		}
	}
}
