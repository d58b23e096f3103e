/*
 * Caches one row's views: an image, time and title texts and a relative layout.
 */
package com.galvevio.mobile.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewEffect {
	public ImageView img;
	public TextView time;
	public TextView title;
	public RelativeLayout effect_linear;
}
