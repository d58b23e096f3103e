/*
 * Holds one service-card row's views; vipServiceListviewAdapter fills it when a row is inflated
 * and gets it back from the row's tag on reuse.
 */
package com.galvevio.mobile.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 封装vipitem中的组件
 */
class Viewvipservice{
	
	public TextView packName;
	public TextView packTime;
	public TextView verificationStartTime;
	public TextView verificationEndTime;
	public TextView summry;
	public ImageView backimage;
	public RelativeLayout rlbg;
	
}
