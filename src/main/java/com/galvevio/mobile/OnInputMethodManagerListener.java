package com.galvevio.mobile;

import android.view.View;

/**
 * Callback receiving the view on which input handling is requested.
 */
public interface OnInputMethodManagerListener {

	public void onInput(View view);
}
