/*
 * Drives a popup list of yearly plans from one map per year, holding year, yearPlanId and
 * appWeekPlans. Each row shows a year label and a grid of that year's weeks. Tapping the label or
 * a week cell dismisses the popup and sets the application's YEAR flag to tell a year pick from a
 * week pick. It then replaces the plan_content container with a plan-detail fragment given that
 * plan's id and label.
 */
package com.galvevio.mobile.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.jsonBean.HealthPlanBean;
import com.galvevio.mobile.ui.fragment.HealthManager_PlanDetailFragment;

import java.util.HashMap;
import java.util.List;

public class PlanListviewAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> yearMap;
	private LayoutInflater mInflater;
	/**
	 * The application instance from getInstance. Its YEAR flag records whether the last pick was a
	 * whole year (true) or a single week (false).
	 */
	private AnyCheckApplication application;
	private PopupWindow popupwindow;
	private FragmentManager mFragmentManager;

	public PlanListviewAdapter(Context context, FragmentManager m,
			PopupWindow p, List<HashMap<String, Object>> yearMap) {
		this.context = context;
		this.yearMap = yearMap;
		this.mFragmentManager = m;
		this.popupwindow = p;
		mInflater = LayoutInflater.from(context);
		application = AnyCheckApplication.getInstance();
	}

	@Override
	public int getCount() {
		return yearMap == null ? 0 : yearMap.size();
	}

	@Override
	public Object getItem(int pos) {
		return yearMap == null ? null : yearMap.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.plan_popview_listview_item,
					null);
			holder = new ViewHold();
			holder.interfere_GridView = (GridView) convertView
					.findViewById(R.id.plan_gridView);
			holder.interfere_time = (TextView) convertView
					.findViewById(R.id.plan_time);

			convertView.setTag(holder);

		} else {
			holder = (ViewHold) convertView.getTag();
		}
		if (yearMap != null) {
			if (holder.interfere_time != null) {
				// The label is the year value joined to a fixed suffix, and a missing year key
				// shows as the text null.
				holder.interfere_time.setText(yearMap.get(position).get(
						"year")
						+ "年度计划表");

				// This is a click listener, so it runs only when a tap on the label completes.
				holder.interfere_time.setOnClickListener(new View.OnClickListener() {


					@Override
					public void onClick(View v) {
						// The flag is set before the transaction is committed, so it already holds
						// true when the new fragment is attached.
						application.YEAR = true;
						popupwindow.dismiss();
						FragmentTransaction trans = mFragmentManager
								.beginTransaction();
						HealthManager_PlanDetailFragment p = new HealthManager_PlanDetailFragment();
						// The year plan id and year are read at click time from the current
						// yearMap entry.
						p.setId(yearMap.get(position).get("yearPlanId")
								.toString(), yearMap.get(position).get("year")
								.toString());
						trans.replace(R.id.plan_content, p);
						trans.commit();
					}
				});

			}
			// A new grid adapter is built on each getView, recycled rows included, so the grid
			// always shows the weeks of the current position.
			if (holder.interfere_GridView != null) {
				// Only the List type is checked by this cast, not the element type. A list holding
				// other objects fails later, when a week bean is read from it.
				@SuppressWarnings("unchecked")
				final List<HealthPlanBean.weekBean> weekDatas = (List<HealthPlanBean.weekBean>) yearMap
						.get(position).get("appWeekPlans");
				PlanGridviewAdapter gridViewAdapter = new PlanGridviewAdapter(
						context, weekDatas);
				holder.interfere_GridView.setAdapter(gridViewAdapter);
				holder.interfere_GridView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapterView,
									View view, int itemPosition, long id) {
								popupwindow.dismiss();
								application.YEAR = false;
								FragmentTransaction trans = mFragmentManager
										.beginTransaction();
								HealthManager_PlanDetailFragment p = new HealthManager_PlanDetailFragment();
								// itemPosition indexes weekDatas, the final list captured for this
								// row. The click therefore uses that row's weeks, and each rebind
								// installs a fresh listener for the new position.
								p.setId(weekDatas.get(itemPosition).weekPlanId
										.toString(), weekDatas.get(itemPosition).week
										.toString());
								trans.replace(R.id.plan_content, p);
								trans.commit();

							}
						});
			}
		}
		return convertView;
	}

}
