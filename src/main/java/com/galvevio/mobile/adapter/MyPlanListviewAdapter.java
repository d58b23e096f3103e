/*
 * Shows a list of plan entries, filling each row's title, type and remark text views from the
 * matching element of the list passed in. Rows are recycled through a holder stored as the view
 * tag.
 */
package com.galvevio.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvevio.mobile.R;
import com.galvevio.mobile.jsonBean.MyPlanlistBean;

import java.util.ArrayList;

public class MyPlanListviewAdapter extends BaseAdapter {
    private Context context;
    public int clickTemp = -1;
    private ArrayList<MyPlanlistBean.MyPlandataJson> list;
	private LayoutInflater mInflater;
    /**
     * The list is kept by reference, so later changes to it show after notifyDataSetChanged. A
     * null list makes getCount throw.
     */
    public MyPlanListviewAdapter(Context context, ArrayList<MyPlanlistBean.MyPlandataJson> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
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
		ViewPlan holder;
		 // Views are looked up only when a row is first inflated. A recycled row reuses the holder
		 // from its tag, so each layout id is resolved once per row view.
		 if (convertView == null) {
			 convertView = mInflater.inflate(R.layout.activity_myplan_list_item, null);
			 holder = new ViewPlan();
			 holder.healthMyPlanTitle = (TextView) convertView
					 .findViewById(R.id.myplan_title);
			 holder.healthMyPlanType = (TextView) convertView
					 .findViewById(R.id.myplan_type);
			 holder.healthMyPlanRemark = (TextView) convertView
					 .findViewById(R.id.myplan_mark);
			 convertView.setTag(holder);
		 } else {
			 holder = (ViewPlan) convertView.getTag();
		 }
		 // Text is set on every call because a recycled row still shows the values of the item it
		 // last displayed.
		 holder.healthMyPlanTitle.setText(list.get(position).healthMyPlanTitle);
		 holder.healthMyPlanType.setText(list.get(position).healthMyPlanType);
		 holder.healthMyPlanRemark.setText(list.get(position).healthMyPlanRemark);
		return convertView;
	}
  

}
