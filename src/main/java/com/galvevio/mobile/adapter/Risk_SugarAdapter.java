/*
 * Shows blood-sugar checkpoints as striped rows of name, value and reference value in the shared
 * risk row layout. A public LastTime flag chooses prevValue or value for the result column each
 * time a row is bound. Recycled rows come back with their ViewHolder from the view's tag and have
 * their background, name, result and reference reset.
 */
package com.galvevio.mobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvevio.mobile.R;
import com.galvevio.mobile.jsonBean.RiskAssesSugarBean;

import java.util.List;

/**
 * 风险评估血糖适配器
 * */
public class Risk_SugarAdapter extends BaseAdapter 
	{

		private Context context;
		private List<RiskAssesSugarBean.checkPointsbean> checkPoints;
		/**
		 * Set by the caller before the list draws; true shows prevValue in the result column.
		 */
		public boolean LastTime;
		
		/**
		 * Indexed by position % 2: position 0 gets 0xffe9eff2 and position 1 gets 0xfff7f7f7.
		 */
		private int[] color = { 0xffe9eff2, 0xfff7f7f7 };

		public Risk_SugarAdapter(Context context,List<RiskAssesSugarBean.checkPointsbean> checkPoints) {
			this.context = context;
			this.checkPoints = checkPoints;
		}

		@Override
		public int getCount() {
			return checkPoints.size();
		}

		@Override
		public Object getItem(int position) {
			return checkPoints.get(position);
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
				holder.risk_danger= (TextView) convertView
						.findViewById(R.id.risk_danger);
				holder.risk_result = (TextView) convertView
						.findViewById(R.id.risk_result);
				holder.risk_look = (TextView) convertView
						.findViewById(R.id.risk_look);
				

			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every call so a recycled row never keeps the stripe of its old position.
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
			holder.risk_danger.setText(checkPoints.get(position).name.toString());
			// Each field goes through toString, so a null value, prevValue or refValue throws.
			if(LastTime)
			{
				//有上次
				holder.risk_result.setText(checkPoints.get(position).prevValue.toString());
			}
			else
			{
				holder.risk_result.setText(checkPoints.get(position).value.toString());
			}
			holder.risk_look.setText(checkPoints.get(position).refValue.toString());

			
			return convertView;

		}

		static class ViewHolder {
			TextView risk_danger;
			TextView risk_result;
			TextView risk_look;
			
		}

	}
