/*
 * Shows the past-illness entries of the risk assessment as striped two-column rows holding a
 * disease name and its time. getView creates a row and its ViewHolder only when no recycled view
 * is given. It then colors the row by position parity and fills both texts. Unlike the food,
 * pressure and sugar adapters it has no previous-value switch, so rows always show the entry's
 * name and time.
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
 * 风险评估既往患病史页面的ListView适配器
 * */
public class Risk_PersionAdapter extends BaseAdapter 
	{

		private Context context;
		private ArrayList<RiskAssessBean.RiskBean> myDiseases;
		
		/**
		 * White for even positions, light grey 0xffe6e6e6 for odd ones.
		 */
		private int[] color = { Color.WHITE, 0xffe6e6e6 };

		public Risk_PersionAdapter(Context context,ArrayList<RiskAssessBean.RiskBean> myDiseases) {
			this.context = context;
			this.myDiseases = myDiseases;
		}

		@Override
		public int getCount() {
			return myDiseases.size();
		}

		@Override
		public Object getItem(int position) {
			return myDiseases.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			
			ViewHolder holder = null;

			// The null check only prints a message; LayoutInflater.from needs a non-null context,
			// so a null one still fails on the inflate step.
			if (convertView == null) {
				//创建
				if(context==null)
				{
					System.out.println("context==nullyes");
				}
				else
				{
					System.out.println("context==nullno");
				}
				convertView = LayoutInflater.from(context).inflate(R.layout.risk_persion_listview_item, null);

				holder = new ViewHolder();
				//储存
				convertView.setTag(holder);
				holder.risk_name= (TextView) convertView
						.findViewById(R.id.risk_name);
				holder.risk_detail = (TextView) convertView
						.findViewById(R.id.risk_detail);
				

			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			// Recomputed on every call, so a recycled row takes the stripe of its new position.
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
			// name and time are read through toString, so a null field throws instead of showing
			// empty text.
			holder.risk_name.setText(myDiseases.get(position).name.toString());
			holder.risk_detail.setText(myDiseases.get(position).time.toString());
			System.out.println(myDiseases.get(position).name.toString()+"----nana");

			
			return convertView;

		}

		static class ViewHolder {
			TextView risk_name;
			TextView risk_detail;
			
		}

	}
