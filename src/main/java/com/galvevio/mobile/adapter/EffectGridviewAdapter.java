package com.galvevio.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvevio.mobile.R;
import com.galvevio.mobile.jsonBean.EffectBean;

import java.util.ArrayList;

/**
 * List adapter for EffectBean.Effects rows. Only the effect_time text is bound, from name.
 */
public class EffectGridviewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<EffectBean.Effects> beans;
	private Context context;
	public int clickTemp = -1;
	public String type;

	
	/**
	 * 
	 * 
	 * 传递数据
	 * 
	 * */
	public EffectGridviewAdapter(Context context, ArrayList<EffectBean.Effects> list) {
		this.context = context;
		// The caller's list is kept by reference. A null list makes getCount throw.
		this.beans = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return beans.size();
	}

	/**
	 * getItem returns null and getItemId returns 0 for every position.
	 */
	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int posotion, View convertView, ViewGroup parent) {
	 ViewEffect holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.effect_listview_item,
					null);
			holder = new ViewEffect();
			holder.effect_linear = (RelativeLayout) convertView.findViewById(R.id.effect_linear);
			holder.time = (TextView) convertView.findViewById(R.id.effect_time);
			holder.title = (TextView) convertView.findViewById(R.id.effect_title);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewEffect) convertView.getTag();
		}

		// Concatenation turns a null name into the text "null" instead of throwing.
		holder.time.setText(beans.get(posotion).name+"");
		return convertView;
	}
}
