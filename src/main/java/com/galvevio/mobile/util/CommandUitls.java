package com.galvevio.mobile.util;

/**
 * Command frames the app writes to the Bluetooth devices. Every frame has the same shape:
 *
 * <pre>
 * byte 0          0x7E, start of frame
 * byte 1          command id (high nibble = device family, low nibble = command)
 * byte 2          payload length n
 * bytes 3..3+n-1  payload
 * byte 3+n        checksum: (command id + length + every payload byte) &amp; 0xFF
 * </pre>
 *
 * Device families: 0x1_ BeneCheck multi-function meter, 0x2_ PC80B ECG, 0x3_ PC-60NW-1 oximeter,
 * 0x4_ Electronic Scale body-composition scale, 0x5_ SINOCARE glucometer. Each method returns a
 * new array, so callers may keep or change it.
 */
public class CommandUitls {

	/** First byte of every frame. */
	public static final int FRAME_START = 0x7E;

	private CommandUitls() {
	}

	/**
	 * BeneCheck: asks the meter to answer (echo) and start sending its reading. 7E 10 00 10
	 */
	public static byte[] getEcho() {
		return frame(0x10);
	}

	/**
	 * PC80B: acknowledges the connection so the recorder starts sending ECG data. 7E 20 00 20
	 */
	public static byte[] sendACK() {
		return frame(0x20);
	}

	/**
	 * PC-60NW-1: switches on the parameter stream (SpO2, pulse rate, PI). 7E 31 01 01 33
	 */
	public static byte[] askO2CmdHeadOn() {
		return frame(0x31, 0x01);
	}

	/**
	 * PC-60NW-1: switches on the heartbeat (keep-alive) messages. 7E 32 01 01 34
	 */
	public static byte[] askO2CmdHeartbeatOn() {
		return frame(0x32, 0x01);
	}

	/**
	 * PC-60NW-1: puts the oximeter in slave mode, sending data while the app is connected.
	 * 7E 33 01 01 35
	 */
	public static byte[] askO2CmdSlaveOn() {
		return frame(0x33, 0x01);
	}

	/**
	 * PC-60NW-1: switches on the pulse waveform stream. 7E 34 01 01 36
	 */
	public static byte[] askO2CmdWaveOn() {
		return frame(0x34, 0x01);
	}

	/**
	 * Electronic Scale: starts a body-composition measurement for the given user. The payload is
	 * sex, age in years and height in cm, one unsigned byte each; for example sex 1, age 30,
	 * height 175 gives 7E 40 03 01 1E AF 11.
	 *
	 * @param sex the sex flag, 0 or 1, passed through as given (the app sends 1)
	 * @param age age in years, 0..255
	 * @param heightCm height in cm, 0..255
	 * @throws IllegalArgumentException if a value does not fit its byte
	 */
	public static byte[] askBodyCompCmd(int sex, int age, int heightCm) {
		if (sex != 0 && sex != 1) {
			throw new IllegalArgumentException("sex must be 0 or 1: " + sex);
		}
		checkByte("age", age);
		checkByte("height", heightCm);
		return frame(0x40, sex, age, heightCm);
	}

	/**
	 * Electronic Scale: ends the measurement once the result has been shown. 7E 41 00 41
	 */
	public static byte[] closeBodyCompCmd() {
		return frame(0x41);
	}

	/**
	 * SINOCARE: asks the glucometer for its current (latest) reading. 7E 50 00 50
	 */
	public static byte[] askSinoNowCmd() {
		return frame(0x50);
	}

	private static void checkByte(String name, int value) {
		if (value < 0 || value > 0xff) {
			throw new IllegalArgumentException(name + " out of range 0..255: " + value);
		}
	}

	/** Builds start, command id, length, payload and checksum as described in the class comment. */
	private static byte[] frame(int command, int... payload) {
		byte[] out = new byte[payload.length + 4];
		out[0] = (byte) FRAME_START;
		out[1] = (byte) command;
		out[2] = (byte) payload.length;
		int sum = command + payload.length;
		for (int i = 0; i < payload.length; i++) {
			out[3 + i] = (byte) payload[i];
			sum += payload[i];
		}
		out[out.length - 1] = (byte) (sum & 0xff);
		return out;
	}
}
