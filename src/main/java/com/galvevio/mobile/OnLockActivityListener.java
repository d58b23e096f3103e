package com.galvevio.mobile;

/**
 * Callback told to show or hide, as isShow says.
 */
public interface OnLockActivityListener {
	public void show(boolean isShow);
}
