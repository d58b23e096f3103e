/*
 * Feeds a settings ListView with two kinds of row: section titles and normal items.
 * getViewTypeCount and getItemViewType make the ListView recycle views only between rows of the
 * same kind, so getView can rely on a reused view's holder matching the item. A new title row gets
 * its text. A new normal item gets either an arrow drawable or a size text in its extra view, and
 * reused rows are refilled the same way in the else branch.
 */
package com.galvevio.mobile.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.Settings_Items;

import java.util.ArrayList;

public class SettingslistAdapter extends BaseAdapter{
	private Context mContext;
	static private String TAG ="SettingslistAdapter";
	private ArrayList<Settings_Items> mList;
	public SettingslistAdapter(Context mcontext,ArrayList<Settings_Items> list) {
		mContext = mcontext;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two kinds: 0 for titles and 1 for normal items, matching the values getItemViewType
		// returns.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Keeps titles and normal items in separate recycle pools, so a title view is never handed
		// back for a normal item.
		return mList.get(position).Is_title() ? 0 : 1;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder mholder;
		Settings_Items mItem = mList.get(position);
		// Text and the extra view are filled when the row is inflated, and filled again in the
		// else branch when a view is reused.
		if(converView==null){
			mholder = new ViewHolder();
			Log.d(TAG,"View is Null");
				//标题
			if(mItem.Is_title()){
				converView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.setting_subtitle, null);
				mholder.title = (TextView) converView.findViewById(R.id.setting_title);
				// Title rows have no extra view; the reuse branch touches extra only for non-title
				// items.
				mholder.extra = null;
				mholder.title.setText(mItem.getText());

				Log.d(TAG,"Title");
			}
			//普通项
			else{
				converView = LayoutInflater.from(mContext.getApplicationContext()).inflate(R.layout.settings_list_item, null);
				mholder.title = (TextView) converView.findViewById(R.id.setting_item_title);
				mholder.extra = (TextView) converView.findViewById(R.id.setting_item_extra);
				if(mItem.Have_drawable()){
					Drawable renwu =mContext.getResources().getDrawable(R.drawable.icon_next_selector);
					// setCompoundDrawables draws nothing without bounds, so the bounds are first
					// set to the drawable's own size.
					renwu.setBounds(0, 0, renwu.getIntrinsicWidth(), renwu.getIntrinsicHeight());
					mholder.extra.setCompoundDrawables( renwu, null, null, null);
				}else{
					int MB_value =1;
					// Items without an arrow show the text "text 1 MB" in the extra view.
					mholder.extra.setText("text "+MB_value+" MB");
				}
				Log.d(TAG,"Simple Item");
			}
			converView.setTag(mholder);	
		}else{
			mholder = (ViewHolder) converView.getTag();
			Log.d(TAG,"View is not Null");
			if(mItem.Is_title()){
				mholder.title.setText(mItem.getText());
			}else if(mItem.Have_drawable()){
				Drawable renwu =mContext.getResources().getDrawable(R.drawable.icon_next_selector);
				renwu.setBounds(0, 0, renwu.getIntrinsicWidth(), renwu.getIntrinsicHeight());
				mholder.extra.setCompoundDrawables( renwu, null, null, null);
				// Clears any size text left by an item shown earlier in this recycled row.
				mholder.extra.setText("");
			}else{
				int MB_value =1;
				// Removes any arrow left by an earlier item, so the row shows only the text.
				mholder.extra.setCompoundDrawables(null, null, null, null);
				mholder.extra.setText("text "+MB_value+" MB");
			}
		}
		return converView;
	}

	class ViewHolder{
		TextView title,extra;
	}
}
