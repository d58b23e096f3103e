/*
 * Shows ECG history records fetched from the server, one record at a time. onResume requests the
 * history, and callbackData parses the reply into healthRecord and selects the newest record. It
 * decodes that record's hex evgValue string into HeartData samples, redraws the chart through
 * initChartViews and fills the date and heart-rate labels. The left and right arrows in onClick
 * move recordNum through healthDatas and repeat the decode-and-draw step. The callback, click
 * handler, chart click callback and inner DataFragment all share healthRecord, recordNum, sizeAll,
 * HeartData and the outer label fields.
 */
package com.galvevio.mobile.ui.fragment.record;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.ui.RiliActivity;
import com.galvevio.mobile.ui.RiliActivityRecord;
import com.galvevio.mobile.ui.fragment.healthcheck4.FragmentBase;
import com.galvevio.mobile.ui.fragment.record.bean.HealthRecordBean;
import com.galvevio.mobile.util.Constants;
import com.galvevio.mobile.util.DateFormatUtil;
import com.galvevio.mobile.util.PreferenceUtil;
import com.galvevio.mobile.view.ChartView_ecg;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

public class Record_Xindian extends FragmentBase implements View.OnClickListener {
	private View mView;
	TextView record_year;
	ChartView_ecg mChartView;
	CheckDataAdapter mAdapter;
	TextView record_ecg_time;
	List<Pair<Float, Boolean>> HeartData;
	LinearLayout chart_layout;
	LinearLayout record_ecg_date;
	CirclePageIndicator mIndicator;
	ViewPager mPager;
	private HealthRecordBean healthRecord;
	int recordNum;
	int sizeAll;
	XYMultipleSeriesDataset mDataset;
	XYSeries series;
	XYSeries seriesTwo;
	GraphicalView view;
	private LineChart xychart;

	private TextView tag1;
	private TextView data1;
	private String resultLevel;
	ImageView record_ecg_right, record_ecg_left;

	private String result;

	/**
	 * Handles the history reply. The dialog shown in onResume is hidden first, so it closes
	 * whatever the outcome.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back(AutoType data, int url) {
			Log.e(TAG, "callbackData===>yyy" + data);
			Log.e(TAG, "callbackURL===yyyyyyyyyy>" + url);
			showMyDialog(false);
			switch (url) {
			case Constants.GET_HISTORYDATA_MOTHOD:
				if (data != null) {
					// A false result means no records. The chart then gets one placeholder sample
					// of -111, sizeAll becomes 1, and both arrows switch to their "2" drawables
					// and are disabled.
					if (!((ResultInfo) data).getResult()) {
						if (getActivity() == null) {
							break;
						}
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								toast("没有记录");
								HeartData.clear();
								sizeAll = 1;
								HeartData.add(new Pair<Float, Boolean>(
										-111.0f, false));
								initChartViews(HeartData);
								if (getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											chart_layout
													.setVisibility(View.VISIBLE);
											record_ecg_right
													.setImageResource(R.drawable.record_ecg_right2);
											record_ecg_left
													.setImageResource(R.drawable.record_ecg_left2);
											record_ecg_right.setEnabled(false);
											record_ecg_left.setEnabled(false);
											mChartView.invalidate();
										}
									});
								}
							}
						});
						break;
					}
					String dataJson = ((ResultInfo) data).getDataJson();
					HealthRecordBean ecgResult = HealthRecordBean
							.getEcgResultFromJson(dataJson);
					if (ecgResult != null) {// 处理data数据
						healthRecord = ecgResult;
					}
					// Starts at the last entry of healthDatas, so the newest record is shown first
					// and only the left arrow is enabled.
					sizeAll = healthRecord.healthDatas.size();
					HeartData.clear();
					recordNum = sizeAll - 1;
					// Each pair of hex digits is one ECG sample, inverted around 255
					for (int i = 0; i < (((healthRecord.healthDatas
							.get(recordNum).evgValue.length()) % 2) == 0 ? (healthRecord.healthDatas
							.get(recordNum).evgValue.length())
							: (healthRecord.healthDatas.get(recordNum).evgValue
									.length() - 1)); i += 2) {
						HeartData.add(new Pair<Float, Boolean>
						(255.0f - Float.valueOf(Integer.parseInt(healthRecord.healthDatas
								.get(recordNum).evgValue.substring(i,
										(i + 2)), 16)),false));
					}
					System.out.println(sizeAll + "-------------sizeAll");
					initChartViews(HeartData);

					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								data1.setText(healthRecord.healthDatas
										.get(recordNum).heartRate
										+ " BPM");
								// Time label takes characters 5 to 15 of createTime, and the year
								// label takes its first four characters.
								record_ecg_time.setText(healthRecord.healthDatas
										.get(recordNum).createTime.substring(5,
										16));
								record_year.setText(healthRecord.healthDatas
										.get(recordNum).createTime.subSequence(
										0, 4));
								chart_layout.setVisibility(View.VISIBLE);
								record_ecg_right
										.setImageResource(R.drawable.record_ecg_right2);
								record_ecg_left
										.setImageResource(R.drawable.record_ecg_left);
								record_ecg_left.setEnabled(true);
								mChartView.invalidate();
							}
						});
					}
				}
				break;
			}
		}
	};
	String dataJson;

	@Override
	public void onDestroy() {
		// Clears the "hisDate" preference when the fragment is destroyed.
		PreferenceUtil.getInstance(getActivity()).setPreference("hisDate", "");
		super.onDestroy();

	}

	@Override
	public void onResume() {
		// A non-empty appContext range is used once and then reset to "", so later resumes fall
		// back to the request from 2014-01-01 to today.
		if (!appContext.startDate.equals("")) {
			showMyDialog(true);
			getEcgHistoryData(appContext.startDate, appContext.endDate, "xd",
					"history", "5", new ResultInfoParser(), callbackData);
			appContext.startDate = "";
			appContext.endDate = "";
		} else {
			showMyDialog(true);
			getEcgHistoryData("2014-01-01", DateFormatUtil.getNowDate(), "xd",
					"history", "5", new ResultInfoParser(), callbackData);
		}
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Creates HeartData here, so it must run before any callback or click that clears or fills
		// the list.
		mView = inflater.inflate(R.layout.fragment_record_ecg, null);
		mChartView = (ChartView_ecg) mView.findViewById(R.id.chartView_ecg);
		HeartData = new ArrayList<Pair<Float, Boolean>>();
		mAdapter = new CheckDataAdapter(getChildFragmentManager());
		record_ecg_time = (TextView) mView.findViewById(R.id.record_ecg_time);
		chart_layout = (LinearLayout) mView.findViewById(R.id.chart_layout);
		record_ecg_date = (LinearLayout) mView
				.findViewById(R.id.record_ecg_date);
		record_ecg_left = (ImageView) mView.findViewById(R.id.record_ecg_left);
		record_ecg_right = (ImageView) mView
				.findViewById(R.id.record_ecg_right);
		record_ecg_left.setOnClickListener(this);
		record_ecg_right.setOnClickListener(this);
		record_ecg_date.setOnClickListener(this);
		mPager = (ViewPager) mView.findViewById(R.id.pager);
		// The pager holds a single data page, and its indicator is hidden.
		mPager.setAdapter(mAdapter);

		mIndicator = (CirclePageIndicator) mView.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mIndicator.setVisibility(View.GONE);

		record_year = (TextView) mView.findViewById(R.id.record_year);

		return mView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initChartViews(List<Pair<Float, Boolean>> heartData) {
		// Guarantees a bean exists before healthDatas is read, for the case where the no-records
		// path runs before any record has loaded.
		if (healthRecord == null) {
			healthRecord = new HealthRecordBean();
		}
		mChartView.clearData();
		List<HealthRecordBean.HealthBean> healthBeans = healthRecord.healthDatas;

		int size = healthBeans.size();
		// The label array has a fixed 800 slots. Only the first size slots get a createTime, and
		// the rest stay null.
		String[] xLables = new String[800];
		for (int i = 0; i < size; i++) {
			xLables[i] = healthBeans.get(i).createTime;
		}
		mChartView
				.SetLables(
						xLables,
						new String[] { "0", "20", "40", "60", "80", "100",
								"120", "140", "160", "180", "200", "220", "240",
								"260" });
		// The y labels run from 0 to 260 in steps of 20, matching the 0 and 260 passed here.
		// Decoded samples range from 0 to 255.
		mChartView.setMaxNumbersAndCount(0, 260, 280);
		ChartView_ecg.ChartData chartPulse = new ChartView_ecg.ChartData();
		chartPulse.datas = heartData;
		mChartView.addChartData(chartPulse);
		mChartView.setCurrentClickPosition();
		mChartView.setClickCallBack(new ChartView_ecg.IClickCallBack() {

			@Override
			public void clickData(int position) {
				if (healthRecord != null) {
					HealthRecordBean.HealthBean clickBean = healthRecord.healthDatas
							.get(position);
					mAdapter.setData(clickBean);
				}
			}

			@Override
			public void clickLoadMore() {
				Intent intent = new Intent(getActivity(), RiliActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Keeps one DataFragment instance for page 0, so setData reaches the page the pager is
	 * showing. mCount is 1, so the default branch is never asked for.
	 */
	class CheckDataAdapter extends FragmentPagerAdapter {
		private int mCount = 1;
		private DataFragment dataFragment;

		public CheckDataAdapter(FragmentManager fm) {
			super(fm);
			dataFragment = new DataFragment();
		}

		public void setData(HealthRecordBean.HealthBean bean) {
			dataFragment.setData(bean);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			switch (position) {
			case 0:
				fragment = dataFragment;
				break;
			default:
				fragment = new DataFragment();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	}

	/**
	 * Writes into the outer fragment's tag1, data1, record_ecg_time and record_year, so its labels
	 * and the outer fragment's labels are the same views.
	 */
	class DataFragment extends Fragment {
		private View mView;
		private TextView textButton;
		private HealthRecordBean.HealthBean mHealthBean;

		public DataFragment() {
		}

		/**
		 * Can be called before onCreateView has run. In that case tag1 is still null, and the
		 * exception is caught and logged in initData.
		 */
		public void setData(HealthRecordBean.HealthBean bean) {
			mHealthBean = bean;
			initData();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			mView = inflater.inflate(R.layout.fragment_helthcheck_data_jbq,
					null);
			findViews();
			initData();
			return mView;
		}

		private void findViews() {
			// 根据id获取每个对象
			tag1 = (TextView) mView.findViewById(R.id.tag1);
			data1 = (TextView) mView.findViewById(R.id.data1);
		}

		private void initData() {
			try {
				tag1.setText("心率");
				// Shows averagePluse, while the arrow handlers and the history callback show
				// heartRate.
				data1.setText(mHealthBean.averagePluse + " BPM");
				record_ecg_time
						.setText(mHealthBean.createTime.subSequence(5, 16));
				record_year.setText(mHealthBean.createTime.subSequence(0, 4));
			} catch (Exception e) {
				Log.e("zz", "", e);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_ecg_date:
			// The date strip opens the record calendar. A range chosen there reaches onResume
			// through appContext.startDate and endDate.
			Intent intent = new Intent(getActivity(), RiliActivityRecord.class);
			startActivity(intent);
			break;
		case R.id.record_ecg_left:
			// Steps one record back, never below 0. For example, with sizeAll 3 and recordNum 1, a
			// tap gives 0, which disables the left arrow and switches it to its "2" drawable.
			if (recordNum > 0) {
				recordNum--;
			}
			if (recordNum < sizeAll && recordNum >= 0) {
				if (recordNum == 0) {
					record_ecg_left
							.setImageResource(R.drawable.record_ecg_left2);
					recordNum = 0;
					record_ecg_left.setEnabled(false);
				}
				// Moving left always leaves a later record, so the right arrow is re-enabled and
				// shown in its normal drawable.
				record_ecg_right.setEnabled(true);
				HeartData.clear();
				// Decodes the selected record's evgValue exactly as in the history callback: pairs
				// of hex digits, each inverted around 255.
				for (int i = 0; i < (((healthRecord.healthDatas.get(recordNum).evgValue
						.length()) % 2) == 0 ? (healthRecord.healthDatas
						.get(recordNum).evgValue.length())
						: (healthRecord.healthDatas.get(recordNum).evgValue
								.length() - 1)); i += 2) {
					HeartData
							.add(new Pair<Float, Boolean>
							(255.0f - Float.valueOf(Integer.parseInt(healthRecord.healthDatas
									.get(recordNum).evgValue.substring(i,
											(i + 2)), 16)),false));
				}
				record_ecg_right.setImageResource(R.drawable.record_ecg_right);
				initChartViews(HeartData);
				// Updates the chart and labels inside a Runnable posted through runOnUiThread,
				// reading recordNum when it runs.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mChartView.invalidate();
						data1.setText(healthRecord.healthDatas.get(recordNum).heartRate
								+ " BPM");
						record_ecg_time.setText(healthRecord.healthDatas
								.get(recordNum).createTime.substring(5, 16));
						record_year.setText(healthRecord.healthDatas
								.get(recordNum).createTime.subSequence(0, 4));

					}
				});
			}
			break;
		case R.id.record_ecg_right:
			// Steps one record forward. When recordNum reaches sizeAll - 1, the right arrow is
			// disabled and switched to its "2" drawable. For example, with sizeAll 3, moving from
			// 1 to 2 disables it.
			recordNum++;
			if (recordNum < sizeAll) {
				if (recordNum == sizeAll - 1) {
					record_ecg_right
							.setImageResource(R.drawable.record_ecg_right2);
					recordNum = sizeAll - 1;
					record_ecg_right.setEnabled(false);
				}
				// Moving right always leaves an earlier record, so the left arrow is re-enabled.
				record_ecg_left.setEnabled(true);
				HeartData.clear();
				for (int i = 0; i < (((healthRecord.healthDatas.get(recordNum).evgValue
						.length()) % 2) == 0 ? (healthRecord.healthDatas
						.get(recordNum).evgValue.length())
						: (healthRecord.healthDatas.get(recordNum).evgValue
								.length() - 1)); i += 2) {
					HeartData
							.add(new Pair<Float, Boolean>
							(255.0f - Float.valueOf(Integer.parseInt(healthRecord.healthDatas
									.get(recordNum).evgValue.substring(i,
											(i + 2)), 16)),false));
				}
				// Here the labels are set directly in the click handler, and the chart data is
				// rebuilt last by initChartViews.
				mChartView.invalidate();
				record_ecg_left
						.setImageResource(R.drawable.record_ecg_left);
				record_ecg_time.setText(healthRecord.healthDatas.get(recordNum).createTime
						.substring(5, 16));
				data1.setText(healthRecord.healthDatas.get(recordNum).heartRate
						+ " BPM");
				record_year.setText(healthRecord.healthDatas.get(recordNum).createTime
						.subSequence(0, 4));
				initChartViews(HeartData);
			}
			break;
		default:
			break;
		}
	}

}
