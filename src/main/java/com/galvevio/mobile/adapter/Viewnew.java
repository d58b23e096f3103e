/*
 * Bundles the text, image and layout views of one article-style row as public fields that callers
 * assign and read directly.
 */
package com.galvevio.mobile.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class Viewnew {
	
	public TextView title;
	public TextView date;
	public TextView zan;
	public TextView renqi;
	public ImageView done;
	//新闻文章类item列表上的一张图片
	public ImageView img;
	//文章底部可以点击详情的条布局
	public LinearLayout task_my_listview_layout;
	public TextView content;
}
