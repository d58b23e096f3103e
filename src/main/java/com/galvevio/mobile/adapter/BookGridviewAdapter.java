package com.galvevio.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.ImageLoaderBean;
import com.galvevio.mobile.jsonBean.HealthSenseListBean;

import java.util.ArrayList;

/**
 * Grid adapter for HealthSenseList items, showing an image, a name and a subscription background.
 */
public class BookGridviewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HealthSenseListBean.HealthSenseList> beans;
	private ImageLoaderBean imageLoaderBean;
	private Context context;
	public int clickTemp = -1;
	public String type;

	
	/**
	 * 
	 * 
	 * 传递数据
	 * 
	 * */
	public BookGridviewAdapter(Context context, ArrayList<HealthSenseListBean.HealthSenseList> list, 
			ImageLoaderBean imageLoaderBean
			) {
		// The caller's list is kept by reference, not copied. A null list makes getCount throw.
		this.beans = list;
		mInflater = LayoutInflater.from(context);
		this.imageLoaderBean = imageLoaderBean;
	}

	@Override
	public int getCount() {

		return beans.size();
	}

	/**
	 * getItem returns null and getItemId returns 0 for every position, so callers index the list
	 * by position.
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
	 ViewBook holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_newbook_item,
					null);
			holder = new ViewBook();
			holder.book_bottomimg = (LinearLayout) convertView.findViewById(R.id.book_bottomimg);
			holder.book_mainimg = (ImageView) convertView.findViewById(R.id.book_mainimg);
			holder.book_text = (TextView) convertView.findViewById(R.id.book_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewBook) convertView.getTag();
		}
		// 显示Grid图片
		imageLoaderBean.imageLoader.displayImage(beans.get(posotion).image,
				holder.book_mainimg, 
				imageLoaderBean.options,
				imageLoaderBean.animateFirstListener);

		// name must be non-null, or toString throws.
		holder.book_text.setText(beans.get(posotion).name.toString());

		// Both branches set a background so a recycled cell never keeps the previous row's state.
		if (beans.get(posotion).subscribe) {

			holder.book_bottomimg.setBackgroundResource(R.drawable.book_check);

		} else {

			holder.book_bottomimg.setBackgroundResource(R.drawable.book_check1);
		}
		return convertView;
	}
}
