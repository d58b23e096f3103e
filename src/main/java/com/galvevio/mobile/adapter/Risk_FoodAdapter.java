/*
 * Shows food-intake risk entries as striped rows with a food name, an intake value and a reference
 * value. getView reuses rows through a tag-stored ViewHolder and paints even positions white and
 * odd ones light grey. The public LastTime flag decides whether the intake column shows the
 * previous or the current value. A change to the flag takes effect only on rows drawn after it.
 */
package com.galvevio.mobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvevio.mobile.R;
import com.galvevio.mobile.jsonBean.RiskAssessBean;

import java.util.ArrayList;

/**
 * 风险评估饮食摄入适配器
 * */
public class Risk_FoodAdapter extends BaseAdapter 
	{

		private Context context;
		private ArrayList<RiskAssessBean.RiskBean> foodIntakes;
		/**
		 * When true, the intake column shows prevValue instead of value; it is read on every
		 * getView call.
		 */
		public boolean LastTime;
		
		/**
		 * Alternating row backgrounds: index 0 for even positions, index 1 for odd ones.
		 */
		private int[] color = { Color.WHITE, 0xffe6e6e6 };

		public Risk_FoodAdapter(Context context,ArrayList<RiskAssessBean.RiskBean> foodIntakes) {
			this.context = context;
			this.foodIntakes = foodIntakes;
		}

		@Override
		public int getCount() {
			return foodIntakes.size();
		}

		@Override
		public Object getItem(int position) {
			return foodIntakes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			
			ViewHolder holder = null;

			if (convertView == null) {
				//创建
				convertView = LayoutInflater.from(context).inflate(R.layout.risk_danger_listview_item, null);

				holder = new ViewHolder();
				//储存
				convertView.setTag(holder);
				holder.risk_foodtype= (TextView) convertView
						.findViewById(R.id.risk_danger);
				holder.risk_intake = (TextView) convertView
						.findViewById(R.id.risk_result);
				holder.risk_reference = (TextView) convertView
						.findViewById(R.id.risk_look);
				

			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			// position % 2 picks the stripe; for example, position 3 gives 1 and the grey
			// 0xffe6e6e6. The color is set on every call, so recycled rows get the right one.
			int col = position % 2;
			// 设置内容
			if (col==0)
			{
				convertView.setBackgroundColor(color[0]);
						
			}
			else 
			{
				convertView.setBackgroundColor(color[1]);
			}
			holder.risk_foodtype.setText(foodIntakes.get(position).name.toString());
			holder.risk_intake.setText(foodIntakes.get(position).value.toString());
			holder.risk_reference.setText(foodIntakes.get(position).refValue.toString());
			// This later setText overrides the one above, so the intake column ends up with
			// prevValue when LastTime is set and value otherwise.
			if(LastTime)
			{
				//有上次
				holder.risk_intake.setText(foodIntakes.get(position).prevValue.toString());
			}
			else
			{
				holder.risk_intake.setText(foodIntakes.get(position).value.toString());
			}

			
			return convertView;

		}

		static class ViewHolder {
			TextView risk_foodtype;
			TextView risk_intake;
			TextView risk_reference;
			
		}

	}
