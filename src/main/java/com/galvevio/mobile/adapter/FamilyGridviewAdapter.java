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
import com.galvevio.mobile.jsonBean.FamilyAccountBean;

import java.util.ArrayList;

/**
 * Grid adapter for family accounts, showing each account's image and name.
 */
public class FamilyGridviewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<FamilyAccountBean.AccountBean> beans;
	private ImageLoaderBean imageLoaderBean;
	private Context context;
	public String type;

	
	/**
	 * 
	 * 
	 * 传递数据
	 * 
	 * */
	public FamilyGridviewAdapter(Context context, ArrayList<FamilyAccountBean.AccountBean> list, 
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
	 * getItem returns null and getItemId returns 0, so callers must index the list by position.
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
	 Viewfam holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.family_item,
					null);
			holder = new Viewfam();
			holder.book_mainimg = (ImageView) convertView.findViewById(R.id.family_img);
			holder.book_text = (TextView) convertView.findViewById(R.id.family_name);
			convertView.setTag(holder);
		} else {
			holder = (Viewfam) convertView.getTag();
		}
		// 显示Grid图片
		imageLoaderBean.imageLoader.displayImage(beans.get(posotion).image,
				holder.book_mainimg, 
				imageLoaderBean.options,
				imageLoaderBean.animateFirstListener);

		// name must be non-null, or toString throws.
		holder.book_text.setText(beans.get(posotion).name.toString());
		return convertView;
	}
}
