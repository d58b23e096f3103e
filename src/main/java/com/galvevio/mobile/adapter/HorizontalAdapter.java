package com.galvevio.mobile.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvevio.mobile.R;
import com.galvevio.mobile.util.DensityUtil;

import java.util.List;

/**
 * The titles of the record screen's tab strip; the item at position id is marked as chosen.
 */
public class HorizontalAdapter extends BaseAdapter {

	/** The chosen tab. */
	public int id;
	private final Context mContext;
	private final List<String> mTitles;

	public HorizontalAdapter(Context context, List<String> titles) {
		mContext = context;
		mTitles = titles;
	}

	@Override
	public int getCount() {
		return mTitles.size();
	}

	@Override
	public Object getItem(int position) {
		return mTitles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView title = convertView == null ? new TextView(mContext) : (TextView) convertView;
		int padding = DensityUtil.dip2px(mContext, 14);
		title.setPadding(padding, 0, padding, 0);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setText(mTitles.get(position));
		boolean chosen = position == id;
		title.setTextColor(mContext.getResources().getColor(chosen ? R.color.white : R.color.text_dark));
		title.setBackgroundColor(mContext.getResources().getColor(chosen ? R.color.app_blue : R.color.white));
		return title;
	}
}
