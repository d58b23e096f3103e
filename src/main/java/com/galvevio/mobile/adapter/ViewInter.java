/*
 * Bundles a title TextView and a time TextView as public holder fields.
 */
package com.galvevio.mobile.adapter;

import android.widget.TextView;

class ViewInter {

	public TextView title;
	public TextView time;

}
