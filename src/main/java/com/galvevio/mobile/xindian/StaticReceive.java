package com.galvevio.mobile.xindian;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the byte stream of the PC80B ECG recorder (fed by ReceiveService) and posts what it means to the
 * handler given with setmHandler. Waveform samples go into DrawThreadPC80B.
 *
 * No vendor protocol document exists, so the frame format is defined here:
 *
 * <pre>
 *   A5 | type | len | payload (len bytes) | sum
 *
 *   sum = (type + len + every payload byte) &amp; 0xFF   (the start byte A5 is not summed)
 *
 *   type 0x01  preparation waveform  len &gt;= 2   flags, gain, samples...
 *   type 0x02  measuring waveform    len &gt;= 2   flags, gain, samples...
 *   type 0x03  result                len 2 or 8  hr, result [, yy, MM, dd, HH, mi, ss]
 *   type 0x04  transfer mode         len 1       mode (0 = not realtime, 1 = realtime)
 *   type 0x05  pulse beat            len 0
 *   type 0x06  battery               len 1       level 0..3 (0 = empty)
 *
 *   flags   bit 0 = lead off; the other bits must be 0
 *   gain    passed on as nGain (0 lets the page use its default, 2)
 *   samples one unsigned byte each, baseline 0x80, 25 counts per mV, 150 samples per second
 *   hr      heart rate in beats per minute
 *   result  conclusion 0..7, an index into R.array.ecg_measureres
 *   yy..ss  the recorder's clock, year - 2000; without them the phone's clock is used
 * </pre>
 *
 * Messages posted (what, arg1):
 * <ul>
 * <li>521, 4: preparation waveform; Bundle bLeadoff (boolean), nGain (int)</li>
 * <li>521, 5: measuring waveform; Bundle bLeadoff, nTransMode (last mode frame, 1 before any), nGain</li>
 * <li>521, 6: result; Bundle time ("yyyy-MM-dd HH:mm:ss"), nHR, nResult</li>
 * <li>521, 7: transfer mode; obj Integer</li>
 * <li>527: pulse beat</li>
 * <li>0x302: battery level fell to 0 (once per fall)</li>
 * </ul>
 * Pulse-off (0x115) is not posted: the page sends it to itself after showing the pulse mark.
 *
 * Frames may arrive split across reads or several in one read. A frame with an unknown type, a length the
 * type does not allow, a wrong sum or an invalid field is rejected by dropping its A5 and searching for the
 * next A5. Preparation samples are only drawn; measuring samples are drawn and also appended to
 * DrawThreadPC80B.mECGBuffer, which is emptied when a preparation phase begins.
 */
public class StaticReceive {

	public static final int MSG_ECG = 521;
	public static final int MSG_PULSE = 527;
	public static final int MSG_BATTERY_ZERO = 0x302;

	public static final int ARG_PREPARE = 4;
	public static final int ARG_WAVE = 5;
	public static final int ARG_RESULT = 6;
	public static final int ARG_TRANS_MODE = 7;

	static final int START = 0xA5;
	static final int TYPE_PREPARE = 0x01;
	static final int TYPE_WAVE = 0x02;
	static final int TYPE_RESULT = 0x03;
	static final int TYPE_MODE = 0x04;
	static final int TYPE_PULSE = 0x05;
	static final int TYPE_BATTERY = 0x06;

	/** Highest result index; R.array.ecg_measureres has 8 entries. */
	static final int MAX_RESULT = 7;
	static final int MAX_BATTERY = 3;

	private static final int HEADER = 3;
	private static final int MAX_FRAME = HEADER + 255 + 1;

	private static final int PHASE_NONE = 0;
	private static final int PHASE_PREPARE = 1;
	private static final int PHASE_WAVE = 2;
	private static final int PHASE_RESULT = 3;

	private static volatile Handler sHandler;

	// Parser state, guarded by StaticReceive.class.
	private static final byte[] sBuf = new byte[MAX_FRAME * 2];
	private static int sLen;
	private static int sPhase = PHASE_NONE;
	private static int sTransMode = 1;
	private static int sBattery = -1;

	private StaticReceive() {
	}

	/**
	 * Sets the handler that gets the parsed messages; null stops posting.
	 */
	public static void setmHandler(Handler handler) {
		sHandler = handler;
	}

	/**
	 * Forgets any partial frame and the stream state. Called for every new link.
	 */
	static synchronized void reset() {
		sLen = 0;
		sPhase = PHASE_NONE;
		sTransMode = 1;
		sBattery = -1;
	}

	/**
	 * Feeds bytes read from the recorder.
	 */
	static synchronized void receive(byte[] data, int offset, int count) {
		while (count > 0) {
			int n = Math.min(count, sBuf.length - sLen);
			System.arraycopy(data, offset, sBuf, sLen, n);
			sLen += n;
			offset += n;
			count -= n;
			parse();
		}
	}

	private static void parse() {
		int pos = 0;
		while (true) {
			while (pos < sLen && (sBuf[pos] & 0xFF) != START)
				pos++;
			if (sLen - pos < HEADER)
				break;
			int type = sBuf[pos + 1] & 0xFF;
			int len = sBuf[pos + 2] & 0xFF;
			if (!lengthAllowed(type, len)) {
				pos++;
				continue;
			}
			int total = HEADER + len + 1;
			if (sLen - pos < total)
				break;
			int sum = type + len;
			for (int i = 0; i < len; i++)
				sum += sBuf[pos + HEADER + i] & 0xFF;
			if ((sum & 0xFF) == (sBuf[pos + HEADER + len] & 0xFF)
					&& handleFrame(type, sBuf, pos + HEADER, len)) {
				pos += total;
			} else {
				pos++;
			}
		}
		// Keep the unparsed tail; it is always shorter than one frame.
		if (pos > 0) {
			System.arraycopy(sBuf, pos, sBuf, 0, sLen - pos);
			sLen -= pos;
		}
	}

	private static boolean lengthAllowed(int type, int len) {
		switch (type) {
		case TYPE_PREPARE:
		case TYPE_WAVE:
			return len >= 2;
		case TYPE_RESULT:
			return len == 2 || len == 8;
		case TYPE_MODE:
		case TYPE_BATTERY:
			return len == 1;
		case TYPE_PULSE:
			return len == 0;
		default:
			return false;
		}
	}

	/**
	 * Acts on one frame whose length and sum are right.
	 *
	 * @return false when a field is invalid; nothing is changed then
	 */
	private static boolean handleFrame(int type, byte[] b, int p, int len) {
		switch (type) {
		case TYPE_PREPARE:
		case TYPE_WAVE: {
			int flags = b[p] & 0xFF;
			if ((flags & 0xFE) != 0)
				return false;
			boolean leadOff = (flags & 0x01) != 0;
			int gain = b[p + 1] & 0xFF;
			Bundle data = new Bundle();
			data.putBoolean("bLeadoff", leadOff);
			data.putInt("nGain", gain);
			if (type == TYPE_PREPARE) {
				if (sPhase != PHASE_PREPARE)
					DrawThreadPC80B.mECGBuffer.setLength(0);
				sPhase = PHASE_PREPARE;
				DrawThreadPC80B.addSamples(b, p + 2, len - 2, false);
				post(MSG_ECG, ARG_PREPARE, null, data);
			} else {
				sPhase = PHASE_WAVE;
				DrawThreadPC80B.addSamples(b, p + 2, len - 2, true);
				data.putInt("nTransMode", sTransMode);
				post(MSG_ECG, ARG_WAVE, null, data);
			}
			return true;
		}
		case TYPE_RESULT: {
			int hr = b[p] & 0xFF;
			int result = b[p + 1] & 0xFF;
			if (result > MAX_RESULT)
				return false;
			String time;
			if (len == 8) {
				time = deviceTime(b, p + 2);
				if (time == null)
					return false;
			} else {
				time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			}
			sPhase = PHASE_RESULT;
			Bundle data = new Bundle();
			data.putString("time", time);
			data.putInt("nHR", hr);
			data.putInt("nResult", result);
			post(MSG_ECG, ARG_RESULT, null, data);
			return true;
		}
		case TYPE_MODE: {
			int mode = b[p] & 0xFF;
			if (mode > 1)
				return false;
			sTransMode = mode;
			post(MSG_ECG, ARG_TRANS_MODE, Integer.valueOf(mode), null);
			return true;
		}
		case TYPE_PULSE:
			post(MSG_PULSE, 0, null, null);
			return true;
		case TYPE_BATTERY: {
			int level = b[p] & 0xFF;
			if (level > MAX_BATTERY)
				return false;
			if (level == 0 && sBattery != 0)
				post(MSG_BATTERY_ZERO, 0, null, null);
			sBattery = level;
			return true;
		}
		default:
			return false;
		}
	}

	/**
	 * @return "yyyy-MM-dd HH:mm:ss" from yy MM dd HH mi ss, or null when a field is out of range
	 */
	private static String deviceTime(byte[] b, int p) {
		int yy = b[p] & 0xFF;
		int mon = b[p + 1] & 0xFF;
		int day = b[p + 2] & 0xFF;
		int hour = b[p + 3] & 0xFF;
		int min = b[p + 4] & 0xFF;
		int sec = b[p + 5] & 0xFF;
		if (yy > 99 || mon < 1 || mon > 12 || day < 1 || day > 31 || hour > 23 || min > 59 || sec > 59)
			return null;
		return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", 2000 + yy, mon, day, hour, min,
				sec);
	}

	private static void post(int what, int arg1, Object obj, Bundle data) {
		Handler h = sHandler;
		if (h == null)
			return;
		Message msg = h.obtainMessage(what, arg1, 0, obj);
		if (data != null)
			msg.setData(data);
		h.sendMessage(msg);
	}
}
