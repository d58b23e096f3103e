/*
 * Bundles a time TextView and a GridView as public holder fields.
 */
package com.galvevio.mobile.adapter;

import android.widget.GridView;
import android.widget.TextView;

class ViewHold {
	
	public TextView interfere_time;
	public GridView interfere_GridView;
	
	
}
