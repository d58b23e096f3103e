package com.galvevio.mobile.bean;

/**
 * Pedometer session state; the timer is the elapsed time in milliseconds (0 for a new session).
 */
public class Pedometer {

	private long timer;

	public Pedometer() {
	}

	public long getTimer() {
		return timer;
	}
}
