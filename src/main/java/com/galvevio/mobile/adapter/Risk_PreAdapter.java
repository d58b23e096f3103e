/*
 * Shows blood-pressure checkpoints as striped rows of name, measured value and reference value,
 * using the shared risk row layout. The public LastTime flag is read on every getView call and
 * picks PprevValue or Pvalue for the result column. Rows reuse a tag-stored ViewHolder and
 * alternate between two pale backgrounds by position parity.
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
import com.galvevio.mobile.jsonBean.RiskAssesPresureBean;

import java.util.List;

/**
 * 风险评估血压适配器
 * */
public class Risk_PreAdapter extends BaseAdapter 
	{

		private Context context;
		private List<RiskAssesPresureBean.PresurePointsbean> checkPoints;
		/**
		 * True shows the previous reading, PprevValue; false shows the current Pvalue.
		 */
		public boolean LastTime;
		
		/**
		 * Even positions get 0xffe9eff2 and odd positions get 0xfff7f7f7.
		 */
		private int[] color = { 0xffe9eff2, 0xfff7f7f7 };

		public Risk_PreAdapter(Context context,List<RiskAssesPresureBean.PresurePointsbean> checkPoints) {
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

				// The holder is set as tag before its fields are filled; this works because the
				// same object is stored, so later lookups see the filled fields.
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
			holder.risk_danger.setText(checkPoints.get(position).Pname.toString());
			if(LastTime)
			{
				//有上次
				holder.risk_result.setText(checkPoints.get(position).PprevValue.toString());
			}
			else
			{
				holder.risk_result.setText(checkPoints.get(position).Pvalue.toString());
			}
			// The reference value is set on every call, whatever LastTime is.
			holder.risk_look.setText(checkPoints.get(position).PrefValue.toString());

			return convertView;

		}

		static class ViewHolder {
			TextView risk_danger;
			TextView risk_result;
			TextView risk_look;
			
		}

	}
