/*
 * Shows a person's blood-pressure history as a three-line chart (systolic, diastolic, pulse), with
 * a two-page pager below it for the selected reading. onResume requests history through
 * getHistoryData, and callbackData receives the reply. It stores the parsed HealthRecordBean,
 * rebuilds the chart, selects the newest reading and passes it through CheckDataAdapter to both
 * pages. DataFragment shows the values and a colour-coded ring. SuggestFragment requests advice
 * for the same reading, and the advice reply also arrives in callbackData. The inner fragments
 * assign several of the outer fragment's view fields, so those fields stay null until the matching
 * page has built its view.
 */
package com.galvevio.mobile.ui.fragment.record;

import android.app.Activity;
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
import com.galvevio.mobile.ui.fragment.record.bean.HealthRecordBean.HealthBean;
import com.galvevio.mobile.util.Constants;
import com.galvevio.mobile.util.PreferenceUtil;
import com.galvevio.mobile.view.ChartView;
import com.galvevio.mobile.view.RoundProgressBar;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

public class Record_Xueya extends FragmentBase {

	private ChartView mChartView;
	private CirclePageIndicator mIndicator;
	private ViewPager mPager;
	private CheckDataAdapter mAdapter;
	private View mView;
	/**
	 * Assigned by DataFragment.findViews and filled by DataFragment.initData.
	 */
	private TextView tag1, tag2, tag3;
	private TextView data1, data2, data3;
	private RoundProgressBar roundProgressBar;
	/**
	 * Set by DataFragment.initData from the selected reading; the advice reply later shows it in
	 * the suggestion title.
	 */
	private String result;
	private String resultLevel;
	private TextView suggestTitle;
	private TextView suggestData;
	private String dataJson;
	XYMultipleSeriesDataset mDataset;
	XYSeries series;
	XYSeries seriesTwo;
	GraphicalView view;
	private LineChart xychart;

	@Override
	public void onDestroy() {
		// Clears the stored "hisDate" preference when this fragment is destroyed.
		PreferenceUtil.getInstance(getActivity()).setPreference("hisDate", "");
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// A date range chosen elsewhere is requested with whole-day times, page "1" and up to
		// "100" rows. The range is then cleared, so later resumes fall back to the default
		// request.
		if (!appContext.startDate.equals("")) {

			showMyDialog(true);
			getHistoryData(appContext.startDate + " 00:00:00",
					appContext.endDate + " 23:59:59", "1", "100", "xy",
					"history", new ResultInfoParser(), callbackData);
			appContext.startDate = "";
			appContext.endDate = "";
		} else {
			showMyDialog(true);
			// Both dates are empty strings here, so the request is for page "1" with "10" rows and
			// no date bounds.
			getHistoryData(appContext.startDate, appContext.endDate, "1", "10",
					"xy", "history", new ResultInfoParser(), callbackData);
		}
		super.onResume();
	}

	/**
	 * The current history. It is replaced on page 1, merged for later pages, and nulled when the
	 * server reports no records.
	 */
	private HealthRecordBean healthRecord;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_record_xueya, null);
		mChartView = (ChartView) mView.findViewById(R.id.chartView);

		mAdapter = new CheckDataAdapter(getChildFragmentManager());

		mPager = (ViewPager) mView.findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		mIndicator = (CirclePageIndicator) mView.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		final float density = getResources().getDisplayMetrics().density;
		// The indicator dot radius is 3 dp, converted to pixels through the screen density.
		mIndicator.setRadius(3 * density);

		return mView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initChartViews() {
		// With no record, an empty bean is used, so the chart still gets built.
		if (healthRecord == null) {
			healthRecord = new HealthRecordBean();
		}
		mChartView.clearData();
		List<HealthBean> healthBeans = healthRecord.healthDatas;
		final int healthBeanSize = healthBeans.size();
		int size = healthBeanSize;
		// An empty list gets one bean with every value set to -111. It is added to healthRecord's
		// own list, so callers can count on at least one entry.
		if (size == 0) {
			HealthBean hBean = new HealthBean();
			hBean.pulse = -111;
			hBean.sbp = -111;
			hBean.dbp = -111;
			hBean.createTime = "2014-01-01";
			healthBeans.add(hBean);
			size = 1;
		}
		String[] xLables = new String[size];
		for (int i = 0; i < size; i++) {
			xLables[i] = healthBeans.get(i).createTime;
		}
		// The Y axis is labelled 0 to 300 in steps of 50.
		mChartView.SetLables(xLables, new String[] { "0", "50", "100", "150",
				"200", "250", "300" });
		mChartView.setMaxNumbersAndCount(0, 300, 5);

		ChartView.ChartData sbpData = new ChartView.ChartData();
		sbpData.color = 0xFF286490;
		sbpData.title = "收缩压/mmHg";
		List<Pair<Float, Boolean>> data = new ArrayList<Pair<Float, Boolean>>();
		// Each series takes one point per reading, in list order, matching the X labels built from
		// createTime. The Boolean in every pair is false.
		for (int i = 0; i < size; i++) {
			data.add(new Pair<Float, Boolean>(
					(float) healthBeans.get(i).sbp, false));
		}
		sbpData.datas = data;

		mChartView.addChartData(sbpData);

		ChartView.ChartData dbpData = new ChartView.ChartData();
		dbpData.color = 0xFF9F3533;
		dbpData.title = "舒张压/mmHg";
		List<Pair<Float, Boolean>> DbpData = new ArrayList<Pair<Float, Boolean>>();
		for (int i = 0; i < size; i++) {
			DbpData.add(new Pair<Float, Boolean>(
					(float) healthBeans.get(i).dbp, false));
		}
		dbpData.datas = DbpData;

		mChartView.addChartData(dbpData);

		ChartView.ChartData pulseData = new ChartView.ChartData();
		pulseData.color = 0xFF178E2D;
		pulseData.title = "脉搏/bpm";
		List<Pair<Float, Boolean>> pulseData1 = new ArrayList<Pair<Float, Boolean>>();
		for (int i = 0; i < size; i++) {
			pulseData1.add(new Pair<Float, Boolean>(
					(float) healthBeans.get(i).pulse, false));
		}
		pulseData.datas = pulseData1;

		mChartView.addChartData(pulseData);

		mChartView.invalidate();

		mChartView
				.setClickCallBack(new com.galvevio.mobile.view.ChartView.IClickCallBack() {
					@Override
					public void clickData(int position) {
						// Clicks past the end of the list, or with no record, are ignored.
						// Otherwise the clicked reading goes to both pager pages.
						if (healthRecord == null
								|| position >= healthRecord.healthDatas.size())
							return;
						HealthBean xueyaBean = healthRecord.healthDatas
								.get(position);
						mAdapter.setData(xueyaBean);
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void clickLoadMore() {
						// "Load more" opens the calendar record screen with extra "record"="xy".
						Intent intent = new Intent(getActivity(),
								RiliActivityRecord.class);
						intent.putExtra("record", "xy");
						startActivity(intent);
					}
				});
	}

	// 获取数据
	private ObserverCallBack callbackData = new ObserverCallBack() {
		@Override
		public void back(final AutoType data, int url) {

			Log.e(TAG, "callbackData===>" + data);
			Log.e(TAG, "callbackURL===>" + url);
			// The dialog is hidden before the activity check, so a detached fragment does not
			// leave it showing.
			showMyDialog(false);
			final Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			switch (url) {
			case Constants.GET_HISTORYDATA_MOTHOD:// 历史数据
				if (data != null) {
					if (((ResultInfo) data).getResult()) {
						String dataJson = ((ResultInfo) data).getDataJson();
						HealthRecordBean xueyaRecord = HealthRecordBean
								.getXueyaResultFromJson(dataJson);

						// Page 1 replaces the history. Later pages go through
						// HealthRecordBean.addJsonData, which is given the new JSON and the
						// existing record.
						if (xueyaRecord.currentPage == 1) {
							healthRecord = xueyaRecord;
						} else {
							healthRecord = HealthRecordBean.addJsonData(
									dataJson, healthRecord);
						}
						Log.e(TAG, "xueyaRecord===>"
								+ String.valueOf(healthRecord));
						// The callback may arrive off the UI thread, so all view work is posted to
						// the activity.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								initChartViews();
								// 默认显示：最新测量数据
								int index = healthRecord.healthDatas.size() - 1;
								// initChartViews has just ensured at least one entry, so size - 1
								// is a valid index pointing at the last, newest reading.
								mChartView.setCurrentClickPosition(index, index);
								HealthBean xueyaBean = healthRecord.healthDatas
										.get(index);
								mAdapter.setData(xueyaBean);
								mAdapter.notifyDataSetChanged();
								// This needs roundProgressBar, which is assigned only once
								// DataFragment has built its view.
								roundProgressBar.setVisibility(View.VISIBLE);
								mChartView.showRight();
								mChartView.invalidate();
							}
						});
					} else {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								toast("没有记录");
								// Clearing the record makes initChartViews draw the single -111
								// placeholder.
								healthRecord = null;
								initChartViews();
								mChartView.invalidate();
							}
						});
					}
				}
				break;
			case Constants.GET_ADVICE_METHOD:// 血压建议
				// The advice reply fills the SuggestFragment views. Its title combines the result
				// text last set by DataFragment.
				if (((ResultInfo) data).getResult()) {
					String dataJson = ((ResultInfo) data).getDataJson();
					final String xueyaAdvice = HealthAdviceBean
							.getXueyAdviceText(dataJson);
					Log.e(TAG, "xueyaAdvice===>" + xueyaAdvice);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							suggestTitle.setText("检测结果： " + result);
							// The regex "\\\n" matches a newline. Segments 0, 2, 4 and 6 are shown
							// plain and segments 1, 3, 5 and 7 in #437D5A, so the text needs eight
							// lines.
							String[] xueyaAdvices = xueyaAdvice.split("\\\n");
							Spanned advice = Html.fromHtml(xueyaAdvices[0]
									+ "<br /><br />" + "<font color='"
									+ "#437D5A"
									+ "'>" + xueyaAdvices[1]
									+ "</font><br /><br />"
									+ xueyaAdvices[2] + "<br /><br />"
									+ "<font color='"
									+ "#437D5A"
									+ "'>" + xueyaAdvices[3]
									+ "</font><br /><br />"
									+ xueyaAdvices[4] + "<br /><br />"
									+ "<font color='"
									+ "#437D5A"
									+ "'>" + xueyaAdvices[5]
									+ "</font><br /><br />"
									+ xueyaAdvices[6] + "<br /><br />"
									+ "<font color='"
									+ "#437D5A"
									+ "'>" + xueyaAdvices[7]
									+ "</font><br />");
							suggestData.setText(advice);
						}
					});
				}
				break;
			default:
				break;
			}
		}
	};

	class CheckDataAdapter extends FragmentPagerAdapter {

		/**
		 * There are always two pages: 0 is readings and 1 is advice.
		 */
		private int mCount = 2;
		/**
		 * The same two instances are returned by getItem and updated by setData.
		 */
		private DataFragment dataFragment = new DataFragment();
		private SuggestFragment suggestFragment = new SuggestFragment();

		public CheckDataAdapter(FragmentManager fm) {
			super(fm);
		}

		public void setData(HealthBean xueyaBean) {
			// Updating both pages means one click or load changes the values and also triggers a
			// new advice request.
			dataFragment.setData(xueyaBean);
			suggestFragment.setData(xueyaBean);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f;
			switch (position) {
			case 0:
				f = dataFragment;
				break;
			case 1:
				f = suggestFragment;
				break;
			default:
				// Not reached while mCount is 2.
				f = new DataFragment();
				break;
			}
			return f;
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

	class DataFragment extends Fragment {

		private View mView;
		private TextView textButton;
		private HealthBean mHealthBean;

		public DataFragment() {
		}

		public void setData(HealthBean healthBean) {
			mHealthBean = healthBean;
			// initData returns early until the view exists, and onCreateView calls it again, so a
			// reading set before the view is built is still shown.
			initData();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			mView = inflater.inflate(R.layout.fragment_helthcheck_data, null);
			findViews();
			initData();
			return mView;
		}

		private void findViews() {
			tag1 = (TextView) mView.findViewById(R.id.tag1);
			tag2 = (TextView) mView.findViewById(R.id.tag2);
			tag3 = (TextView) mView.findViewById(R.id.tag3);
			data1 = (TextView) mView.findViewById(R.id.data1);
			data2 = (TextView) mView.findViewById(R.id.data2);
			data3 = (TextView) mView.findViewById(R.id.data3);
			textButton = (TextView) mView.findViewById(R.id.textButton);
			roundProgressBar = (RoundProgressBar) mView
					.findViewById(R.id.roundProgressBar);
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
			tag2.setText("舒张压");
			tag1.setText("收缩压");
			tag3.setText("脉搏");
			try {
				if (mHealthBean != null) {
					int dbpNum = mHealthBean.dbp;
					int sbpNum = mHealthBean.sbp;
					data2.setText(dbpNum + " mmHg");
					data1.setText(sbpNum + " mmHg");
					data3.setText(mHealthBean.pulse + " bpm");
					result = mHealthBean.result;
					roundProgressBar.setText(result);
					roundProgressBar.setTextColor(0xFFFFFFFF);
					// The first matching branch sets the ring colour. If none matches, the earlier
					// colour stays. For example, sbp 130 and dbp 85 fail the first two branches
					// and match the third (0xFF01C136). sbp 150 and dbp 95 fall through to the
					// fifth (0xFFF97640).
					if (dbpNum < 60 && sbpNum < 90) {
						roundProgressBar.setRoundColor(0xFF01EACA);
					} else if ((sbpNum >= 90 && sbpNum < 120 && dbpNum < 80)
							|| (dbpNum >= 60 && dbpNum < 80 && sbpNum < 120)) {
						roundProgressBar.setRoundColor(0xFF85FD93);
					} else if ((sbpNum >= 120 && sbpNum <= 139 && dbpNum < 90)
							|| (dbpNum >= 80 && dbpNum <= 89 && sbpNum < 140)) {
						roundProgressBar.setRoundColor(0xFF01C136);
					} else if (sbpNum >= 140 && dbpNum <= 90) {
						roundProgressBar.setRoundColor(0xFFFFB232);
					} else if (sbpNum >= 0 && sbpNum <= 159 && dbpNum >= 90
							&& dbpNum <= 100) {
						roundProgressBar.setRoundColor(0xFFF97640);
					} else if ((sbpNum >= 160 && sbpNum <= 179 && dbpNum > 90
							&& dbpNum <= 100)
							|| (dbpNum > 100 && dbpNum <= 110 && sbpNum < 180)) {
						roundProgressBar.setRoundColor(0xFFB43173);
					} else if ((sbpNum >= 180 && dbpNum >= 90) || dbpNum > 110) {
						roundProgressBar.setRoundColor(0xFFEE2E23);
					}
				}
			} catch (Exception e) {
				// Any failure while filling the views is logged, and the other views keep what
				// they had.
				Log.e("zz", "", e);
			}
		}

	}

	class SuggestFragment extends Fragment {

		private View mView;
		private HealthBean mXueyaBean;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			mView = inflater
					.inflate(R.layout.fragment_helthcheck_suggest, null);
			findViews();
			initData();
			return mView;
		}

		private void findViews() {
			suggestTitle = (TextView) mView.findViewById(R.id.title);
			suggestData = (TextView) mView.findViewById(R.id.data);
		}

		public void setData(HealthBean xueyaBean) {
			mXueyaBean = xueyaBean;
			// Each new reading sends a fresh advice request keyed by its entityId.
			initData();
		}

		private void initData() {
			// Called from both setData and onCreateView, so advice can be requested twice for one
			// reading. Nothing is requested until a reading has been set.
			if (mXueyaBean != null) {
				getHealthAdvice(String.valueOf(mXueyaBean.entityId), "xy",
						new ResultInfoParser(), callbackData);
			}
		}
	}
}
