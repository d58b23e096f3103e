package com.galvevio.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round start button of the measuring pages: the record pages' disc, coloured green when a
 * device is connected and grey when not, with its text in the middle.
 */
public class RoundProgressBar extends com.galvevio.mobile.view.RoundProgressBar {

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCricleColor(int color) {
		setRoundColor(color);
	}
}
