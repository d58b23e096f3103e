/*
 * Fills a grid of week cells for one year's plan. Each cell shows the week value of the matching
 * week bean between a fixed prefix and suffix. PlanListviewAdapter builds one of these for each
 * year row.
 */
package com.galvevio.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvevio.mobile.R;
import com.galvevio.mobile.jsonBean.HealthPlanBean;

import java.util.List;

public class PlanGridviewAdapter extends BaseAdapter {

	private Context context;
	private List<HealthPlanBean.weekBean> weekDatas;
	private LayoutInflater mInflater;

	public PlanGridviewAdapter(Context context,
			List<HealthPlanBean.weekBean> weekDatas) {
		this.context = context;
		// The list is kept by reference, and a null list makes getCount throw.
		this.weekDatas = weekDatas;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return weekDatas.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewInter holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.plan_popview_gridview_item, null);
			holder = new ViewInter();
			holder.title = (TextView) convertView
					.findViewById(R.id.effect_title);
			holder.time = (TextView) convertView.findViewById(R.id.effect_time);
			// Only the time view is used. The title view is hidden once at inflation and stays
			// hidden on recycled cells.
			holder.title.setVisibility(View.GONE);

			convertView.setTag(holder);

		} else {
			holder = (ViewInter) convertView.getTag();
		}
		
		// For a week value of 3 the text is the prefix, then 3, then the suffix. week must be
		// non-null, or toString throws.
		holder.time.setText("第" + weekDatas.get(position).week.toString()  
				+ "周");
		return convertView;
	}
}
