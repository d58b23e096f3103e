/*
 * Lists health checkpoints as striped rows with a name, a situation, a reference value, a score
 * and an improvement text. Two public fields steer every getView call. LastTime picks lastScore or
 * theScore for the score column, and improve picks which improvement text fills the last column.
 * Rows are reused through a tag-stored ViewHolder and are painted white at even positions and
 * light grey at odd ones.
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
import com.galvevio.mobile.jsonBean.RiskAssesHealthBean;

import java.util.List;

/**
 * 风险评估健康状态适配器
 * */
public class Risk_HealthAdapter extends BaseAdapter 
	{

		private Context context;
		private List<RiskAssesHealthBean.HealthcheckPointsbean> checkPoints;
		/**
		 * True shows lastScore in the score column; false shows theScore.
		 */
		public boolean LastTime;
		/**
		 * Selects the improvement text: 0 gives immediate, 1 gives ahead and 2 gives strive. It
		 * starts at 0, so immediate shows unless a caller changes it.
		 */
		public int improve;
		
		private int[] color = { Color.WHITE, 0xffe6e6e6 };

		public Risk_HealthAdapter(Context context,List<RiskAssesHealthBean.HealthcheckPointsbean> checkPoints ) {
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
				convertView = LayoutInflater.from(context).inflate(R.layout.risk_health_listview_item, null);

				holder = new ViewHolder();
				//储存
				convertView.setTag(holder);
				holder.health_danger= (TextView) convertView
						.findViewById(R.id.health_danger);
				holder.health_detail = (TextView) convertView
						.findViewById(R.id.health_detail);
				holder.health_reference = (TextView) convertView
						.findViewById(R.id.health_reference);
				holder.health_now_point = (TextView) convertView
						.findViewById(R.id.health_now_point);
				holder.health_now_improve = (TextView) convertView
						.findViewById(R.id.health_now_improve);
				

			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			// For example, position 4 gives 0 and a white row, while position 5 gives 1 and a grey
			// row.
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
			holder.health_danger.setText(checkPoints.get(position).name.toString());
			holder.health_detail.setText(checkPoints.get(position).situation.toString());
			holder.health_reference.setText(checkPoints.get(position).refValue.toString());

			if(LastTime)
			{
				//有上次
				holder.health_now_point.setText(checkPoints.get(position).lastScore.toString());
			}
			else
			{
				holder.health_now_point.setText(checkPoints.get(position).theScore.toString());
			}
			// For any other value of improve nothing is set, so a recycled row keeps whatever
			// improvement text it showed before.
			switch (improve) {
			case 0:
				holder.health_now_improve.setText(checkPoints.get(position).immediate.toString());
				break;
			case 1:
				holder.health_now_improve.setText(checkPoints.get(position).ahead.toString());
				break;
			case 2:
				holder.health_now_improve.setText(checkPoints.get(position).strive.toString());
				break;

			default:
				break;
			}
			return convertView;

		}

		static class ViewHolder {
			TextView health_danger;
			TextView health_detail;
			TextView health_reference;
			TextView health_now_point;
			TextView health_now_improve;
			
		}

	}
