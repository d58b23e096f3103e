package com.galvevio.mobile;

/**
 * Callback receiving the titileRight text when a replace happens.
 */
public interface OnReplaceActivityListener {
	public void onReplace(String titileRight);
}
