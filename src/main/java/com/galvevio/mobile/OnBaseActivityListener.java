package com.galvevio.mobile;

/**
 * Implemented by a host that shows or dismisses a dialog and toasts text.
 */
public interface OnBaseActivityListener {
	public void showMDialog(String text);
	public void dismissMDialog();
	public void toast(String text);
}
