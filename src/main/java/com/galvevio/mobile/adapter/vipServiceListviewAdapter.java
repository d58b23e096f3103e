/*
 * Binds a list of receiveSingleVipBean service cards to rows. getView inflates a vip_item row or
 * reuses a recycled one through its Viewvipservice tag. It then writes one card's name, duration,
 * dates and summary into the row, picks the background from the card's status and loads its image
 * through the shared ImageLoaderBean. The list is kept by reference, so later edits to it show in
 * getCount and getView.
 */
package com.galvevio.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.ImageLoaderBean;
import com.galvevio.mobile.bean.receiveSingleVipBean;

import java.util.ArrayList;

/**
 * 用于封装我的服务卡
 * 
 */
public class vipServiceListviewAdapter extends BaseAdapter {

	private Context context;
	private ImageLoaderBean imageLoaderBean;
	private ArrayList<receiveSingleVipBean> list;
	private LayoutInflater mInflater;
	public vipServiceListviewAdapter(Context context,ImageLoaderBean imageLoaderBean,
			ArrayList<receiveSingleVipBean> list) {
		this.context = context;
		this.list = list;
		this.imageLoaderBean=imageLoaderBean;
		mInflater = LayoutInflater.from(context);
	}

	public int clickTemp = -1;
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
		final Viewvipservice v;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.vip_item, null);
			v = new Viewvipservice();
			v.rlbg=(RelativeLayout)convertView.findViewById(R.id.rlbackground);
			v.backimage=(ImageView)convertView.findViewById(R.id.backimage);
		    v.packName=(TextView)convertView.findViewById(R.id.packName);
			v.packTime=(TextView)convertView.findViewById(R.id.packTime);
			v.verificationStartTime=(TextView)convertView.findViewById(R.id.verificationStartTime);
			v.verificationEndTime=(TextView)convertView.findViewById(R.id.verificationEndTime);
			v.summry=(TextView)convertView.findViewById(R.id.summry);
			// The holder rides on the tag so a recycled row skips the findViewById lookups.
			convertView.setTag(v);
			
		} else {
			v = (Viewvipservice) convertView.getTag();
		}
		//失效的卡使用失效背景，其余为白色背景
		if(list.get(position).getStatus().equals("invalid")){
			v.rlbg.setBackground(context.getResources().getDrawable(R.drawable.cardinvalid));
		} else {
			v.rlbg.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		// getPackName, getPackTime, getStatus and getSummry must be non-null here, since calling a
		// method on null throws.
		v.packName.setText(list.get(position).getPackName().toString());
		
		
		v.packTime.setText(list.get(position).getPackTime().toString());
		
		v.verificationStartTime.setText(list.get(position).getVerificationStartTime());
		v.verificationEndTime.setText(list.get(position).getVerificationEndTime());
		
		v.summry.setText(list.get(position).getSummry().trim());
        imageLoaderBean.imageLoader.displayImage(list.get(position).getBackImage(), v.backimage,
				imageLoaderBean.options, imageLoaderBean.animateFirstListener);
        return convertView;
	}
}
