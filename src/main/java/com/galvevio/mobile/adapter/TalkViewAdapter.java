/*
 * Shows a message thread with a doctor as a chat ListView that uses two row layouts.
 * getItemViewType marks a message as type 1 when its senderType is not "mem" and its senderId
 * equals the doctor's id, and as type 0 otherwise. getView inflates the receive layout for type 0
 * and the send layout for type 1, caching each layout's views in its own holder class. Type 0 rows
 * show the application's stored bitmap when the sender is the current account and that bitmap
 * exists, and a default drawable otherwise. Type 1 rows load the doctor's avatar from imageUrl.
 */
package com.galvevio.mobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.ImageLoaderBean;
import com.galvevio.mobile.jsonBean.Chart2DocListBean;
import com.galvevio.mobile.util.DensityUtil;
import com.galvevio.mobile.view.CircleImageView;

import java.util.ArrayList;

/**
 * 我的医生和留言板数据结合
 * */
public class TalkViewAdapter extends BaseAdapter 
	{
	private static final String TAG = TalkViewAdapter.class.getSimpleName();
	//两种文字item的布局
	final int TYPE_1 = 0;
	/**
	 * The type values must stay 0 and 1, because a ListView accepts view types only from 0 to
	 * getViewTypeCount() - 1.
	 */
	final int TYPE_2 = 1;
	/**
	 * Overwritten by each getItemViewType call; callers use the value that call returns.
	 */
	int TYPE;
	private ArrayList<Chart2DocListBean.Chart2docBean> chart2doclist;
	private LayoutInflater mInflater;
	private Context mContext;
	private AnyCheckApplication appContext;
	//医生的ID
	private String docId;
	private ImageLoaderBean imageLoaderBean;
	/**
	 * URL of the avatar shown on every type 1 row.
	 */
	private String imageUrl;
	float scale = 1;
	int imageWidth;
	int imageHeight;
	

		// 构造器
		public TalkViewAdapter(Context context,
				ArrayList<Chart2DocListBean.Chart2docBean> chart2doclist,
				ImageLoaderBean imageLoaderBean,
				String imageUrl,String docId,
				AnyCheckApplication appContext) {
			this.mContext = context;
			this.chart2doclist = chart2doclist;
			mInflater = LayoutInflater.from(context);
			this.appContext = appContext;
			this.docId = docId;
			imageHeight = DensityUtil.dip2px(mContext, 72);
			imageWidth = DensityUtil.dip2px(mContext, 64);
			this.imageLoaderBean = imageLoaderBean;
			this.imageUrl = imageUrl;
			if(DensityUtil.getMaxWidthDp(mContext)<=320)
			{
				scale = 0.75f;
			}
			
		}

		//返回item个数
		@Override
		public int getCount() {
			return chart2doclist.size();
		}

		// 根据位置返回相应item
		@Override
		public Object getItem(int position) {
			return chart2doclist.get(position);
		}

		// 根据位置返回相应的ID
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		/**
		 * 返回item布局的种数
		 * */
		public int getViewTypeCount() {
			// Two layouts, so the ListView keeps two recycle pools and hands getView a convertView
			// of the same type as the position.
			return 2;
		}
		
		@Override
		/**
		 * 返回item的布局类型
		 * */
		public int getItemViewType(int position) {
			// For example, senderType "doc" with senderId equal to docId gives type 1, while
			// senderType "mem" gives type 0 whatever the id; a null senderType or senderId throws
			// here.
			if(!chart2doclist.get(position).senderType.toString().equals("mem")&&chart2doclist.get(position).senderId.equals(docId))
			{
				TYPE = 1;
				
			}
			else
			{
				TYPE = 0;
			}
			return TYPE;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder1 viewHolder1 = null;
			ViewHolder2 viewHolder2 = null;

			// The type is computed once before branching, so creation, holder lookup and binding
			// all use the same layout kind. The cast on reuse relies on the ListView passing back
			// only views of that type.
			int type = getItemViewType(position);
			// A layout is inflated only when no recycled view of this type is offered; the holder
			// is stored as tag so later calls skip findViewById.
			if (convertView == null) {
				switch (type) {
					case TYPE_1:
						// 对哪张布局
						convertView = mInflater.inflate(
								R.layout.talk_receive_list_item, null);
						viewHolder1 = new ViewHolder1();
						// 获得item控件对象
						viewHolder1.time = (TextView) convertView
								.findViewById(R.id.chat_time);
						viewHolder1.content = (TextView) convertView
								.findViewById(R.id.chatcontent);
						viewHolder1.userHead = (CircleImageView) convertView
								.findViewById(R.id.userhead);
						// 设置控件集到convertView
						convertView.setTag(viewHolder1);
						break;
					case TYPE_2:
						convertView = mInflater.inflate(
							R.layout.talk_send_list_item, null);
						viewHolder2 = new ViewHolder2();
						// 获得item控件对象
						viewHolder2.time = (TextView) convertView
								.findViewById(R.id.chat_time);
						viewHolder2.content = (TextView) convertView
								.findViewById(R.id.chatcontent);
						
						viewHolder2.userHead = (ImageView) convertView
								.findViewById(R.id.userhead);
						// 设置控件集到convertView
						convertView.setTag(viewHolder2);
					default:
						break;
						
				}
	
			} else {
				switch (type) {
					case TYPE_1:
						viewHolder1 = (ViewHolder1) convertView.getTag();
						break;
					case TYPE_2:
						viewHolder2 = (ViewHolder2) convertView.getTag();
						break;
					default:
						break;
				}
			}

			// 设置控件中显示的内容
			switch (type) {
			//患者
			case TYPE_1:
				//左侧视图
				viewHolder1.time.setText(chart2doclist.get(position).createTime);
				viewHolder1.content.setText(chart2doclist.get(position).content);
				// accountId is concatenated with "" so it can be compared as a string with
				// senderId.
				if(chart2doclist.get(position).senderId.equals(appContext.accountId+""))
				{
					if(appContext.bm!=null)
					{
						viewHolder1.userHead.setImageBitmap(appContext.bm);
					}
					else
					{
						// Decoded from resources on each bind when no account bitmap is available.
						Bitmap bt = 
								BitmapFactory.decodeResource(mContext.getResources(),R.drawable.vip_default);
							viewHolder1.userHead.setImageBitmap(bt);
					}
				}
				else
				{
					Bitmap bt = 
							BitmapFactory.decodeResource(mContext.getResources(),R.drawable.vip_default);
						viewHolder1.userHead.setImageBitmap(bt);
				}
					
				
				break;
			case TYPE_2:
				//右侧视图
				viewHolder2.time.setText(chart2doclist.get(position).createTime);
				viewHolder2.content.setText(chart2doclist.get(position).content);
				// Every type 1 row loads the same imageUrl, so the avatar is the doctor's whatever
				// the message is.
				imageLoaderBean.imageLoader.displayImage(
						imageUrl,
						viewHolder2.userHead, imageLoaderBean.options, imageLoaderBean.animateFirstListener);
				break;
			default:
				break;
			}

			return convertView;
		}
		/**
		 *  左侧视图
		 * */
		static class ViewHolder1 {
			public TextView time;
			public TextView content;
			public boolean isLeft;
			/**
			 * A CircleImageView in the receive layout, whereas the send layout's avatar is held as
			 * a plain ImageView.
			 */
			public CircleImageView userHead;
		}
		/**
		 * 右侧视图
		 * */
		static class ViewHolder2 {
			public TextView time;
			public TextView content;
			public boolean isLeft;
			public ImageView userHead;
		}
		

		

	}
