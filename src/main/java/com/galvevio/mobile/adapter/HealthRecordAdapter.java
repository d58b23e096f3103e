package com.galvevio.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.HealthRecordValueBean;

import java.util.ArrayList;

/**
 * The home tab's measurement rows: each bean's icon, title and a bar for its progress (18 when there
 * is no reading, 19 low, 55 medium, 90 high). getItem returns the bean, which a tap opens.
 */
public class HealthRecordAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final ArrayList<HealthRecordValueBean> beans;

	public HealthRecordAdapter(Context context, ArrayList<HealthRecordValueBean> beans) {
		this.mInflater = LayoutInflater.from(context);
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.health_record_item, parent, false);
		}
		HealthRecordValueBean bean = beans.get(position);
		((ImageView) convertView.findViewById(R.id.health_record_icon)).setImageResource(bean.drawableId);
		((TextView) convertView.findViewById(R.id.health_record_title)).setText(bean.title);
		((ProgressBar) convertView.findViewById(R.id.health_record_progress)).setProgress(bean.progress);
		return convertView;
	}
}
