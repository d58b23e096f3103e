/*
 * Renders a grid of health articles. Each cell shows the item's name as its title and the item's
 * image, loaded through the supplied image-loader bundle. Cells are recycled through a holder kept
 * in the view tag.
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
import com.galvevio.mobile.bean.ImageLoaderBean;
import com.galvevio.mobile.jsonBean.HealthSenseListBean;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {
	

	public  int select_item;
	private Context context;
	private ArrayList<HealthSenseListBean.HealthSenseList> HealthList;
	/**
	 * Holds the loader, the display options and the first-display listener used for every cell.
	 */
	private ImageLoaderBean imageLoaderBean;
	public static boolean NUMBER = false;

	public NewsAdapter(Context context,
			ArrayList<HealthSenseListBean.HealthSenseList> HealthList, ImageLoaderBean imageLoaderBean) {
		this.imageLoaderBean = imageLoaderBean;
		this.context = context;
		this.HealthList = HealthList;
	}

	@Override
	public int getCount() {
		return HealthList.size();
	}

	@Override
	public Object getItem(int position) {
		return HealthList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_news_gridview_item, null);
			viewHolder = new ViewHolder();
			// Setting the tag before the lookups does no harm, because the same holder object is
			// filled in right after.
			convertView.setTag(viewHolder);
			viewHolder.new_img = (ImageView) convertView
					.findViewById(R.id.new_img);
			viewHolder.new_title = (TextView) convertView
					.findViewById(R.id.new_title);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
	
		 
		// Any exception from starting the image load is swallowed. A bad entry then leaves the
		// image view with whatever it held before, possibly a recycled cell's picture, instead of
		// stopping the list.
		try{
			imageLoaderBean.imageLoader.displayImage(
					HealthList.get(position).image,
					viewHolder.new_img, imageLoaderBean.options, imageLoaderBean.animateFirstListener);
		}catch(Exception e){
		}
		
		// A null name throws NullPointerException here, since toString is called on it.
		viewHolder.new_title.setText(HealthList.get(position).name.toString());

		return convertView;
	}
	 static class ViewHolder {
			ImageView new_img ;
			TextView new_title ;
		}
}
