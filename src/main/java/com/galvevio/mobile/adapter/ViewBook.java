/*
 * Caches one row's views: a text, a main image and a bottom linear layout.
 */
package com.galvevio.mobile.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewBook {
	public TextView book_text;
	public ImageView book_mainimg;
	public LinearLayout book_bottomimg;
}
