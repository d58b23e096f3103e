/*
 * Builds and shows a cancelable advice dialog for a CareInfo record. The common_advice layout is
 * inflated and its title set from a string resource. The health advice text is colored by the
 * record's level, and the values of the record's advice map are stacked below it. The OK button
 * dismisses the dialog.
 */
package com.galvevio.mobile.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.CareInfo;

import java.util.HashMap;
import java.util.Iterator;

public class AdviceUtil {
	public static  void showDialog(CareInfo<AutoType> group, Context context) {
		final Dialog dialog = new Dialog(context,R.style.common_advice_dialog);
		LayoutInflater li = LayoutInflater.from(context);
		View adviceView = li.inflate(R.layout.common_advice, null);
		FrameLayout layout1=(FrameLayout) adviceView.findViewById(R.id.tv_title);
		new  FrameLayout.LayoutParams(layout1.getWidth(), layout1.getHeight());
		final TextView discription = (TextView) adviceView.findViewById(R.id.tv_common_advice_discription);
		final TextView sub_title=(TextView) adviceView.findViewById(R.id.tv_common_advice_sub_title1);
		final TextView title=(TextView) adviceView.findViewById(R.id.tv_advice_title);
		title.setText(context.getString(R.string.anycheck_advice));
		System.out.println(group.getLevel()+"----------------------group.getLevel()");
		// Levels 1, 2 and 3 map to green, yellow and red. Any other level leaves the text color
		// from the layout unchanged.
		if (1==group.getLevel()) {
			discription.setTextColor(context.getResources().getColor(R.color.green));
		}else if (2==group.getLevel()) {
			discription.setTextColor(context.getResources().getColor(R.color.yellow));
		}else if (3==group.getLevel()) {
			discription.setTextColor(context.getResources().getColor(R.color.red));
		}
		discription.setText(group.getHealthAdvice()+"");
		StringBuffer sb1 = new StringBuffer();
		HashMap map1 = group.getAdvice();
		// HashMap iteration order is unspecified, so the advice values may appear in any order.
		// Each value is followed by a blank line, and the keys themselves are not shown.
		Iterator iter1 = map1.keySet().iterator();
		while (iter1.hasNext()) {
		Object obj = iter1.next();
		sb1.append(map1.get(obj) + "\n\n");
		}
		sub_title.setText(sb1.toString());
		TextView ok = (TextView) adviceView.findViewById(R.id.btn_advice_ok);
		// The dialog variable is final so that the anonymous click listener can capture it and
		// dismiss it.
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.addContentView(adviceView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCancelable(true);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
}
