/*
 * Lists plan types in a popup, one row per map in the list. Each row shows the map's typename
 * value, and a check mark appears on the row whose position equals SelectId.
 */
package com.galvevio.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvevio.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyPlanListViewPopAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<HashMap<String, String>> mList;
	private Context mContext;
	/**
	 * With -1 no row matches, so no check mark shows until the caller sets a position and
	 * refreshes the list.
	 */
	public int SelectId = -1;// 选中位置

	public MyPlanListViewPopAdapter(List<HashMap<String, String>> list,
			Context context) {
		// A null list becomes an empty one, so getCount returns 0 and the popup shows no rows.
		if (list == null) {
			mList = new ArrayList<HashMap<String, String>>();
		} else {
			mList = list;
		}
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int pos) {
		// Returns null rather than throwing for a position at or past the end.
		return mList == null || pos >= getCount() ? null : mList.get(pos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.setting_myplantype_popview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.checkImg = (ImageView) convertView
					.findViewById(R.id.new_check);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.new_type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Visibility is set in both branches because a recycled row keeps the previous row's
		// state. Setting only VISIBLE would leave stale check marks on other rows.
		if (SelectId == position)
			viewHolder.checkImg.setVisibility(View.VISIBLE);
		else
			viewHolder.checkImg.setVisibility(View.GONE);
		// the first entry is highlighted
		if (position == 0)
			viewHolder.title.setTextColor(0xFF4EC72E);
		else
			viewHolder.title.setTextColor(0xFF222222);
		viewHolder.title.setText(mList.get(position).get("typename"));
		return convertView;
	}

	class ViewHolder {
		ImageView checkImg;
		TextView title;
	}

}
