/*
 * Bundles one TextView and one ImageView as public holder fields.
 */
package com.galvevio.mobile.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class Viewfam{
	
	public TextView book_text;
	public ImageView book_mainimg;
}
