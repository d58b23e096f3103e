/*
 * Binds a list of health-process entries to ListView rows, each showing a type name, a title, an
 * HTML-rendered summary, a done or not-done icon and an image fetched through the shared image
 * loader bundle. getView inflates a row only when no recycled view is given and caches its child
 * views in a ViewHolder stored as the view's tag. On reuse it reads the holder back, so only the
 * content is refreshed. The list passed to the constructor is kept by reference, so its size and
 * contents at draw time decide what appears.
 */
package com.galvevio.mobile.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.ImageLoaderBean;
import com.galvevio.mobile.jsonBean.HealthprocessDateBean;

import java.util.ArrayList;

/**
 * 保健过程listview数据结合
 * */
public class PreocessListviewAdapter extends BaseAdapter 
	{

		/**
		 * Held by reference; getCount and getView read it directly, so changes show once the list
		 * is redrawn.
		 */
		private ArrayList<HealthprocessDateBean.DateBean> list;
		private LayoutInflater mInflater;
		private Context context;
		public int clickTemp = -1;
		/**
		 * Supplies the loader, display options and first-display listener that getView passes to
		 * displayImage for each row image.
		 */
		private ImageLoaderBean imageLoaderBean;
		

		// 构造器
		public PreocessListviewAdapter(Context context,
				ArrayList<HealthprocessDateBean.DateBean> list,ImageLoaderBean imageLoaderBean) {
			this.context = context;
			this.list = list;
			this.imageLoaderBean = imageLoaderBean;
			// Created once from the constructor's context, so new rows are inflated without
			// looking the inflater up again.
			mInflater = LayoutInflater.from(context);
		}

		// 返回item个数
		@Override
		public int getCount() {
			// Row count follows the list size; an empty list shows no rows, and a null list throws
			// here.
			return list.size();
		}

		// 根据位置返回相应item
		@Override
		public Object getItem(int position) {
			return null;
		}

		// 根据位置返回相应的ID
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder viewHolder;

			// convertView is null only when the ListView has no recycled row to offer; then the
			// layout is inflated and its views are looked up once.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.fragment_pocess_item, null);
				viewHolder = new ViewHolder();

				// 获得item控件对象
				viewHolder.img = (ImageView) convertView
						.findViewById(R.id.process_img);
				// 是否有下一步
				viewHolder.process_next = (ImageView) convertView.findViewById(R.id.process_next);
				//点赞人数
				viewHolder.zan = (TextView) convertView.findViewById(R.id.zan);
				//人气
				viewHolder.renqi = (TextView) convertView.findViewById(R.id.renqi);
				// The next-step arrow, the like count and the popularity views are hidden once at
				// creation; nothing later in getView shows them, so recycled rows keep them
				// hidden.
				viewHolder.process_next.setVisibility(View.GONE);
				viewHolder.zan.setVisibility(View.GONE);
				viewHolder.renqi.setVisibility(View.GONE);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.process_title);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.process_content);
				viewHolder.type = (TextView) convertView
						.findViewById(R.id.process_type);
				//是否已完成保健过程
				viewHolder.done = (ImageView) convertView.findViewById(R.id.process_done);
				// 设置控件集到convertView
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 设置控件中显示的内容
			viewHolder.type.setText(list.get(position).name.toString());
			viewHolder.title.setText(list.get(position).title.toString());
			// The summary is trimmed and parsed as HTML, so markup in it is rendered as styled
			// text rather than shown as tags.
			viewHolder.content.setText(Html.fromHtml(list.get(position).summary.toString().trim()));
			// Both branches set an image, so a recycled row never keeps the previous row's done
			// state.
			if(list.get(position).done){
				viewHolder.done.setImageResource(R.drawable.process_done);
			}else {
				viewHolder.done.setImageResource(R.drawable.process_nodone);
			}
			// The image URL comes from ItemImg, and the loader bundle's options and listener
			// control how it is displayed.
			imageLoaderBean.imageLoader.displayImage(
					list.get(position).ItemImg,
					viewHolder.img, imageLoaderBean.options, imageLoaderBean.animateFirstListener);;

			return convertView;
		}

		/**
		 * Child views of one row, reached through the row's tag so findViewById runs only once per
		 * inflated row.
		 */
		public class ViewHolder {
			public ImageView img;
			public ImageView process_next;
			public TextView zan;
			public TextView renqi;
			public TextView title;
			public TextView content;
			public TextView type;
			public LinearLayout task_my_listview_layout;
			public ImageView done;
		}

	}
