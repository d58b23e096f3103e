/*
 * Shows a chart of total cholesterol history ("dgc" records) above a two-page pager: a data page
 * with the selected reading in a coloured ring, and an advice page. onResume requests the history,
 * and callbackData handles both history and advice replies by branching on the url code. A history
 * reply rebuilds the chart on the UI thread and pushes the newest reading into the adapter. The
 * adapter's setData updates both inner pages, and the advice page's setData sends an advice
 * request whose reply fills the advice text. The inner fragments write into this fragment's
 * TextView and progress-bar fields, so those stay null until the matching page has created its
 * view.
 */
package com.galvevio.mobile.ui.fragment.record;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.ui.RiliActivityRecord;
import com.galvevio.mobile.ui.fragment.healthcheck4.FragmentBase;
import com.galvevio.mobile.ui.fragment.record.bean.HealthAdviceBean;
import com.galvevio.mobile.ui.fragment.record.bean.HealthRecordBean;
import com.galvevio.mobile.util.Constants;
import com.galvevio.mobile.util.PreferenceUtil;
import com.galvevio.mobile.view.ChartView;
import com.galvevio.mobile.view.RoundProgressBar;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

public class Record_danguchun extends FragmentBase {

	private View mView;
	ChartView mChartView;
	CheckDataAdapter mAdapter;
	ViewPager mPager;
	CirclePageIndicator mIndicator;

	private RoundProgressBar roundProgressBar;

	private TextView tag1;
	private TextView tag2;
	private TextView tag3;

	private TextView data1;
	private TextView data2;
	private TextView data3;

	private String result;
	private String resultLevel;

	private HealthRecordBean healthRecord;

	private TextView suggestTitle;
	private TextView suggestData;
	
	
	String dataJson;

	@Override
	public void onDestroy() {
		// The "hisDate" preference is reset to an empty string every time this fragment is
		// destroyed.
		PreferenceUtil.getInstance(getActivity()).setPreference("hisDate", "");
		super.onDestroy();
	}

	XYSeries series;
	XYMultipleSeriesDataset mDataset;
	GraphicalView view;
	XYSeries seriesTwo;
	private LineChart xychart;

	/**
	 * Reads the tapped point's index and shows the Y values of the first two dataset series at
	 * that index in data1 and data2, so mDataset must hold at least two series and v must be a
	 * GraphicalView.
	 */
	View.OnClickListener gOCL = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			GraphicalView gv = (GraphicalView) v;
			SeriesSelection ss = gv.getCurrentSeriesAndPoint();

			if (ss != null) {
				int indext = ss.getPointIndex();
				double value1 = mDataset.getSeriesAt(0).getY(indext);
				double value2 = mDataset.getSeriesAt(1).getY(indext);

				Log.e("zz", "value1===>" + value1);
				Log.e("zz", "value2()===>" + value2);

				data1.setText(String.valueOf(value1));

				data2.setText(String.valueOf(value2));

			}

		}
	};

	/**
	 * One callback serves both the history and the advice requests, and the url code passed back
	 * picks the branch.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back(AutoType data, int url) {

			Log.e(TAG, "callbackData===>" + data);
			Log.e(TAG, "callbackURL===>" + url);

			// The dialog is hidden before the switch, so it is dismissed for every reply code,
			// including those that fall to default.
			showMyDialog(false);

			switch (url) {
			case Constants.GET_HISTORYDATA_MOTHOD:

				if (data != null) {

					ResultInfo info = (ResultInfo) data;

					// On failure the record is cleared, and initChartViews then draws an empty
					// record with a single placeholder point.
					if (!info.getResult()) {

						getActivity().runOnUiThread(new Runnable() {

							public void run() {
								toast("没有记录");

								healthRecord = null;
								initChartViews();
								mChartView.invalidate();
							}
						});
					} else {

						String dataJson = info.getDataJson();

						HealthRecordBean xueyaResult = HealthRecordBean.getXueyaResultFromJson(dataJson);
						// Page 1 replaces the record outright, while any later page goes through
						// addJsonData together with the record already held.
						if (xueyaResult.currentPage == 1) {
							healthRecord = xueyaResult;
						} else {
							healthRecord = HealthRecordBean.addJsonData(dataJson, healthRecord);
						}

						Log.e(TAG, "xueyaRecord===>" + String.valueOf(healthRecord));

						getActivity().runOnUiThread(new Runnable() {

							public void run() {
								initChartViews();
								mChartView.invalidate();

								// initChartViews has put at least one entry (the placeholder if
								// none came back) in this list, so lastSize is never negative;
								// with three readings it is 2 and the third point is selected.
								int lastSize = healthRecord.healthDatas.size() - 1;
								mChartView.setCurrentClickPosition(lastSize, lastSize);

								roundProgressBar.setVisibility(View.VISIBLE);
								HealthRecordBean.HealthBean clickXueyaBean = healthRecord.healthDatas.get(lastSize);
								// Setting the adapter data also makes the advice page call
								// getHealthAdvice with this same callback, so the
								// GET_ADVICE_METHOD branch runs next.
								mAdapter.setData(clickXueyaBean);
								mAdapter.notifyDataSetChanged();
								mChartView.showRight();
								mChartView.invalidate();

							}
						});

					}

				}
				break;

			case Constants.GET_ADVICE_METHOD:

				ResultInfo info = (ResultInfo) data;

				if (info.getResult()) {

					String dataJson = info.getDataJson();

					final String xueyaAdvice = HealthAdviceBean.getXueyAdviceText(dataJson);

					Log.e(TAG, "xueyaAdvice===>" + xueyaAdvice);

					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
					
							// result is filled by DataFragment.initData from the selected reading,
							// so it is null until the data page has bound a reading.
							suggestTitle.setText("检测结果： " + result);
							

							// The advice is split on line breaks and needs at least eight parts:
							// even-indexed parts stay plain, odd-indexed ones are set in green,
							// and any fewer parts throws ArrayIndexOutOfBoundsException.
							String[] str = xueyaAdvice.split("\\\n");
							Spanned adviceText = Html.fromHtml(str[0] + "<br /><br />" + "<font color='#437D5A'>" + str[1] + "</font><br /><br />" + str[2] + "<br /><br />"
									+ "<font color='#437D5A'>" + str[3] + "</font><br /><br />" + str[4] + "<br /><br />" + "<font color='#437D5A'>" + str[5] + "</font><br /><br />"
									+ str[6] + "<br /><br />" + "<font color='#437D5A'>" + str[7] + "</font><br />");
							suggestData.setText(adviceText);
							
							
						}
					});

				}

				break;

			default:

				break;
			}

		}
	};

	@Override
	public void onResume() {

		// With a date range set, page 1 of up to 100 records is requested, with times padded to
		// cover both whole days, and the range is then cleared; otherwise page 1 of 10 records is
		// requested with the empty dates.
		if (!appContext.startDate.equals("")) {
			showMyDialog(true);
			getHistoryData(appContext.startDate + " 00:00:00", appContext.endDate + " 23:59:59", "1", "100", "dgc", "history", new ResultInfoParser(), callbackData);
			appContext.startDate = "";
			appContext.endDate = "";
		} else {
			showMyDialog(true);
			getHistoryData(appContext.startDate, appContext.endDate, "1", "10", "dgc", "history", new ResultInfoParser(), callbackData);
		}

		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_record_xueya, null);

		
		mChartView = (ChartView) mView.findViewById(R.id.chartView);
		mAdapter = new CheckDataAdapter(getChildFragmentManager());

		mPager = (ViewPager) mView.findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		mIndicator = (CirclePageIndicator) mView.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);


		// The indicator radius is 3dp in pixels, so a density of 2.0 gives 6 pixels.
		final float density = getResources().getDisplayMetrics().density;
		mIndicator.setRadius(3 * density);

		return mView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Rebuilds the chart from healthRecord: three series are added, and only the middle one
	 * carries readings.
	 */
	private void initChartViews() {
		
		
		
		
		// A null record is swapped for a fresh bean so the code below can run on an empty record.
		if (healthRecord == null) {
			healthRecord = new HealthRecordBean();
		}

		mChartView.clearData();

		final List<HealthRecordBean.HealthBean> healthBeans = healthRecord.healthDatas;

		int size = healthBeans.size();

		// Placeholder point so the chart still has an x label when there is no record
		if (size == 0) {
			HealthRecordBean.HealthBean bean = new HealthRecordBean.HealthBean();
			bean.value = -111;
			bean.createTime = "2014-01-01";
			// healthBeans is the same list object as healthRecord.healthDatas, so the placeholder
			// becomes part of the record, and later lookups by index (lastSize, clickData) find
			// this one entry.
			healthBeans.add(bean);
			size = 1;
		}

		String[] xLables = new String[size];

		for (int i = 0; i < size; i++) {
			xLables[i] = healthBeans.get(i).createTime;
		}
		// Six labels from 0 to 10 in steps of 2, the same 0 to 10 span given to
		// setMaxNumbersAndCount below.
		String[] ylables = { "0", "2", "4", "6", "8", "10" };
		mChartView.SetLables(xLables, ylables);

		mChartView.setMaxNumbersAndCount(0, 10, 5);

		// The first and third series have blank titles and no points.
		ChartView.ChartData chartSbps = new ChartView.ChartData();
		chartSbps.title = " ";

		List<Pair<Float, Boolean>> sbpDass = new ArrayList<Pair<Float, Boolean>>();
		chartSbps.datas = sbpDass;
		mChartView.addChartData(chartSbps);

		ChartView.ChartData chartTiwen = new ChartView.ChartData();
		chartTiwen.color = 0xFF286490;
		chartTiwen.title = "总胆固醇/mmol/L";
		List<Pair<Float, Boolean>> tiwenData = new ArrayList<Pair<Float, Boolean>>();
		for (int i = 0; i < size; i++) {
			// Each reading is cast to float and none is flagged; the placeholder is plotted as
			// -111.
			tiwenData.add(new Pair<Float, Boolean>((float)healthBeans.get(i).value, false));
		}
		chartTiwen.datas = tiwenData;
		mChartView.addChartData(chartTiwen);

		ChartView.ChartData chartSbp = new ChartView.ChartData();
		chartSbp.title = " ";
		List<Pair<Float, Boolean>> sbpDas = new ArrayList<Pair<Float, Boolean>>();
		chartSbp.datas = sbpDas;
		mChartView.addChartData(chartSbp);

		// Load-more opens RiliActivityRecord, and when the user comes back onResume sends a new
		// history request.
		mChartView.setClickCallBack(new ChartView.IClickCallBack() {

			@Override
			public void clickLoadMore() {
				Intent intent = new Intent(getActivity(), RiliActivityRecord.class);
				startActivity(intent);
			}

			@Override
			public void clickData(int position) {
				// Clicks at positions past the end of the list are ignored.
				if (healthRecord != null && position < healthRecord.healthDatas.size()) {
					HealthRecordBean.HealthBean clickXueyaBean = healthRecord.healthDatas.get(position);
					mAdapter.setData(clickXueyaBean);
					mAdapter.notifyDataSetChanged();

				}
			}
		});
	}

	/**
	 * Has a fixed two pages and always hands back the same two fragment instances, so setData
	 * reaches the live pages; getCount keeps the default branch out of reach.
	 */
	class CheckDataAdapter extends FragmentPagerAdapter {
		private int mCount = 2;

		private DataFragment dataFragment = new DataFragment();
		private SuggestFragment suggestFragment = new SuggestFragment();

		public CheckDataAdapter(FragmentManager fm) {
			super(fm);
		}

		public void setData(HealthRecordBean.HealthBean bean) {
			dataFragment.setData(bean);
			suggestFragment.setData(bean);

		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			switch (position) {
			case 0:
				fragment = dataFragment;
				break;
			case 1:
				fragment = suggestFragment;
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
	 * setData can arrive before the view exists: initData then returns early, and onCreateView
	 * calls it again so the stored reading is shown once the view is created.
	 */
	class DataFragment extends Fragment {

		private View mView;

		private HealthRecordBean.HealthBean mHealthBean;

		private TextView textButton;

		public DataFragment() {
		}

		public void setData(HealthRecordBean.HealthBean bean) {
			mHealthBean = bean;
			initData();

		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			mView = inflater.inflate(R.layout.fragment_helthcheck_data, null);

			findViews();

			initData();
			return mView;
		}

		private void findViews() {

			// These assignments fill the outer fragment's fields, which callbackData and gOCL also
			// use.
			tag1 = (TextView) mView.findViewById(R.id.tag1);
			tag2 = (TextView) mView.findViewById(R.id.tag2);
			tag3 = (TextView) mView.findViewById(R.id.tag3);

			data1 = (TextView) mView.findViewById(R.id.data1);
			data2 = (TextView) mView.findViewById(R.id.data2);
			data3 = (TextView) mView.findViewById(R.id.data3);
			textButton = (TextView) mView.findViewById(R.id.textButton);

			roundProgressBar = (RoundProgressBar) mView.findViewById(R.id.roundProgressBar);

			roundProgressBar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			textButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Switches the pager to the advice page.
					mPager.setCurrentItem(1);

				}
			});

		}

		private void initData() {

			if (mView == null) {
				return;
			}
			
			
			tag2.setText("总胆固醇");
			try {

				if (mHealthBean != null) {

					data2.setText(String.valueOf(mHealthBean.value) + " " + mHealthBean.unit);
					result = mHealthBean.result;
					resultLevel = mHealthBean.riskLevel;
					roundProgressBar.setText(result);
					roundProgressBar.setTextColor(0xFFFFFFFF);
					// A value in (0, 2.86) gets light blue, [2.86, 5.98] gets green and above 5.98
					// gets red; so 5.2 is green and 6.1 is red, while zero or less, such as the
					// -111 placeholder, keeps the previous colour.
					if (mHealthBean.value < 2.86 && mHealthBean.value > 0) {// 优蓝色
						roundProgressBar.setRoundColor(0xFFA5FFFF);
					} else if (mHealthBean.value >= 2.86 && mHealthBean.value <= 5.98) {// 正常绿色
						roundProgressBar.setRoundColor(0xFF00BB00);
					} else if (mHealthBean.value > 5.98) {// 红色
						roundProgressBar.setRoundColor(0xFFFF0000);
					}

				}

			} catch (Exception e) {
				Log.e("zz", "", e);
			}

		}
	}

	/**
	 * The advice text arrives through callbackData, which writes into the suggestTitle and
	 * suggestData views found here.
	 */
	class SuggestFragment extends Fragment {

		private View mView;
		private HealthRecordBean.HealthBean mXueyaBean;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			mView = inflater.inflate(R.layout.fragment_helthcheck_suggest, null);

			findViews();
			initData();
			return mView;
		}

		private void findViews() {
			suggestTitle = (TextView) mView.findViewById(R.id.title);
			suggestData = (TextView) mView.findViewById(R.id.data);
		}

		public void setData(HealthRecordBean.HealthBean bean) {
			mXueyaBean = bean;
			initData();
		}

		private void initData() {
			if (mXueyaBean != null) {

				// Each call sends an advice request for the reading's entityId under the same
				// "dgc" category used for history, so both onCreateView and setData can trigger
				// one.
				getHealthAdvice(String.valueOf(mXueyaBean.entityId), "dgc", new ResultInfoParser(), callbackData);

			}
		}
	}
}
