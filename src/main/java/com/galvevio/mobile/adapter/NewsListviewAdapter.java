/*
 * Lists article details; each row shows a title, an HTML-rendered description, a like count and an
 * image loaded through the shared loader bundle. The row layout also holds popularity, type and
 * done views, which are hidden once when the row is created. Recycled rows reuse the holder from
 * the view tag.
 */
package com.galvevio.mobile.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.ImageLoaderBean;
import com.galvevio.mobile.jsonBean.HealthSenseListDetailBean;

import java.util.ArrayList;

public class NewsListviewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HealthSenseListDetailBean.HealthSenseDetail> list;
    public int clickTemp = -1;
	private LayoutInflater mInflater;
	private ImageLoaderBean imageLoaderBean;

    public NewsListviewAdapter(Context context, ImageLoaderBean imageLoaderBean, ArrayList<HealthSenseListDetailBean.HealthSenseDetail> news_list) {
        this.context = context;
        // The list is kept by reference, and a null list makes getCount throw.
        this.list = news_list;
        this.imageLoaderBean = imageLoaderBean;
        mInflater = LayoutInflater.from(context);
    }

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
		 Viewnew holder;
		 if (convertView == null) {
			 convertView = mInflater.inflate(R.layout.fragment_pocess_item, null);
			 holder = new Viewnew();
			 holder.img = (ImageView) convertView
					 .findViewById(R.id.process_img);
			 holder.title = (TextView) convertView
					 .findViewById(R.id.process_title);
			 holder.zan = (TextView) convertView.findViewById(R.id.zan);
			 holder.renqi = (TextView) convertView.findViewById(R.id.renqi);
			 

			 holder.content = (TextView) convertView
		        .findViewById(R.id.process_content);
			 holder.date = (TextView) convertView.findViewById(R.id.process_type);
			 holder.done = (ImageView) convertView.findViewById(R.id.process_done);

			 // These views are hidden only at inflation. getView never shows them again, so
			 // recycled rows keep them hidden.
			 holder.renqi.setVisibility(View.GONE);
			 holder.date.setVisibility(View.GONE);
			 holder.done.setVisibility(View.GONE);

			 convertView.setTag(holder);

		 } else {
			 holder = (Viewnew) convertView.getTag();
		 }

		 holder.title.setText(list.get(position).title.toString());
		 
		 // Html.fromHtml turns the description's markup into styled text, and a null desc throws
		 // on toString.
		 holder.content.setText(Html
				.fromHtml(list.get(position).desc.toString()));
			// The like count is wrapped in a fixed prefix and parentheses, so a goodCount of 12
			// gives the prefix followed by (12).
			holder.zan.setText("赞("+list.get(position).goodCount+")" );
		 // Unlike NewsAdapter, this call is not wrapped in a try block, so a failure starting the
		 // load propagates out of getView.
		 imageLoaderBean.imageLoader.displayImage(
				 list.get(position).image,
				 holder.img, imageLoaderBean.options,
				 imageLoaderBean.animateFirstListener);
		return convertView;
	}
}
