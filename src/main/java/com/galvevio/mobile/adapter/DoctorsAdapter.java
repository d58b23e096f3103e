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
import com.galvevio.mobile.jsonBean.DoctorListBean;

import java.util.ArrayList;
import java.util.List;

//实现了BaseAdapter
public class DoctorsAdapter extends BaseAdapter {

	// 需要一个列表list来绑定数据
	private List<DoctorListBean.DoctorBean> mList;

	// 用作绑定布局
	private LayoutInflater mInflater;
	private Context mContext;

	/**
	 * Supplies the loader, options and fade listener shared with the other adapters.
	 */
	protected ImageLoaderBean imageLoaderBean;

	/**
	 * @param list
	 *            传递数据
	 * @param context
	 *            传递当前上下文
	 * @param imageLoaderBean
	 *            图片加载配置
	 * */
	public DoctorsAdapter(List<DoctorListBean.DoctorBean> list, Context context,
			ImageLoaderBean imageLoaderBean

	) {
		// 如果传递过来的列表list为空
		if (list == null) {
			// 创建列表
			this.mList = new ArrayList<DoctorListBean.DoctorBean>();
		} else {
			// 赋值
			this.mList = list;
		}
		// Activity,Class实例化
		this.mInflater = LayoutInflater.from(context);

		this.imageLoaderBean = imageLoaderBean;

		this.mContext = context;

	}

	// 绑定数据的标准格式
	@Override
	public int getCount() {
		// mList is only assigned in the constructor and is never null there, so this returns
		// mList.size().
		return mList == null ? 0 : mList.size();
	}

	// 从position得到数据的标准格式
	@Override
	public long getItemId(int position) {
		return position;
	}

	// 根据列表和位置得到绑定条目的数据
	@Override
	public Object getItem(int position) {
		// Positions at or past the end return null. A negative position still reaches List.get and
		// throws.
		if (mList == null || position >= getCount()) {
			return null;
		}
		return mList.get(position);
	}

	// 得到绑定的数据，就是得到list列表的值
	public List<DoctorListBean.DoctorBean> getData() {
		// Returns the live list, so edits show only after notifyDataSetChanged.
		return mList;
	}

	// 绑定每一个条目的布局
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// jobNo and specialty must be non-null because each branch below calls toString on them.
		final DoctorListBean.DoctorBean item = mList.get(position);
		System.out.println(mList.get(position).jobNo+"-----------------"+mList.size());
		ViewHolder viewHolder = null;
		// 如果没有绑定布局
		if (convertView == null) {
			// 将doctor_list_item布局文件映射到convertView，这是为了不用每次都重新映射布局文件
			convertView = mInflater.inflate(R.layout.doctor_list_item, null);

			// 将组件都实例化到viewHolder，这是为了不用每次都重新获得组件
			viewHolder = new ViewHolder();

			viewHolder.layout = (RelativeLayout) convertView
					.findViewById(R.id.root);

			viewHolder.privateDoc = (ImageView) convertView
					.findViewById(R.id.privateDoc);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.icon_img);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.doctor_name);

			viewHolder.specialty = (TextView) convertView
					.findViewById(R.id.specialty);

			viewHolder.zan = (TextView) convertView.findViewById(R.id.zan);

			viewHolder.renqi = (TextView) convertView.findViewById(R.id.renqi);

			convertView.setTag(viewHolder);

		} else {
			// 通过tag来得到convertView
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Image loading errors are swallowed so the row still shows its text.
		try {
			// 显示医生头像
			imageLoaderBean.imageLoader.displayImage(item.image,
					viewHolder.image, imageLoaderBean.options,
					imageLoaderBean.animateFirstListener);

		} catch (Exception e) {

		}

		// applydoc is tested before pridoc, so an item with both set shows the applying label.
		// Every branch sets visibility and background, resetting recycled rows.
		if (item.applydoc) {
			viewHolder.privateDoc.setVisibility(View.VISIBLE);
			viewHolder.name.setText("我正在申请的私人医生： "
					+ item.jobNo.toString());
			viewHolder.layout.setBackgroundColor(Color.WHITE);
			viewHolder.specialty.setText(item.specialty.toString());

			// Counts are turned into text by concatenation, e.g. 12 becomes "12".
			viewHolder.zan.setText(item.goodCount + "");

			viewHolder.renqi.setText(item.memberCount + "");
		} else if (item.pridoc) {
			viewHolder.privateDoc.setVisibility(View.VISIBLE);
			viewHolder.name.setText("我的私人医生： " + item.jobNo.toString());
			viewHolder.layout.setBackgroundColor(Color.WHITE);
			viewHolder.specialty.setText(item.specialty.toString());

			viewHolder.zan.setText(item.goodCount + "");

			viewHolder.renqi.setText(item.memberCount + "");
		} else {
			viewHolder.privateDoc.setVisibility(View.GONE);
			viewHolder.name.setText("工号：" + item.jobNo.toString());
			// Opaque light grey for ordinary doctors. Applying and private doctors get white.
			viewHolder.layout.setBackgroundColor(0xffECECEC);
			viewHolder.specialty.setText(item.specialty.toString());

			viewHolder.zan.setText(item.goodCount + "");

			viewHolder.renqi.setText(item.memberCount + "");
		}

		return convertView;
	}

	// 首先定义一个内部类
	// 将convertView的组件全部都设置到ViewHolder里
	// 这样在绑定布局的时候就可以加快运行的速度，而不用每次都去重新获取convertView的组件
	static class ViewHolder {

		ImageView image, privateDoc;

		TextView name, specialty, zan, renqi;

		RelativeLayout layout;

	}

}
