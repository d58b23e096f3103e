package com.galvevio.mobile;

import com.galvevio.mobile.ui.BaseActivity;

/**
 * Closes the app's open screens: those BaseActivity keeps in its list.
 */
public class ActivityManager {

	private static final ActivityManager INSTANCE = new ActivityManager();

	public static ActivityManager getInstance() {
		return INSTANCE;
	}

	public void closeAll() {
		BaseActivity.exit();
	}
}
