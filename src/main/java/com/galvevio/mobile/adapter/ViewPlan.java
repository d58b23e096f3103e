/*
 * Bundles three TextViews for a plan row's title, type and remark.
 */
package com.galvevio.mobile.adapter;

import android.widget.TextView;

class ViewPlan {
	
	public TextView healthMyPlanTitle;
	public TextView healthMyPlanType;
	public TextView healthMyPlanRemark;
}
