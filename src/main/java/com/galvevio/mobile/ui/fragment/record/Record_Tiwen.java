/*
 * Shows a body-temperature history screen. On resume it requests history records of type "tw", and
 * the shared callbackData parses the reply into healthRecord. On the UI thread, initChartViews
 * then plots one point per record on the ChartView. The newest record is selected and passed
 * through CheckDataAdapter to two pages: DataFragment shows the reading with a coloured ring, and
 * SuggestFragment requests advice for that record's entityId through the same callback. The view
 * fields tag2, data2, roundProgressBar, suggestTitle and suggestData sit on the outer class, so
 * the inner fragments fill them and the callback can reach them.
 */
package com.galvevio.mobile.ui.fragment.record;

import android.app.Activity;
import android.content.Context;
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
import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

public class Record_Tiwen extends FragmentBase {

	/**
	 * Context passed in at construction. The callback casts it to Activity to post work with
	 * runOnUiThread, so it must be an Activity.
	 */
	private Context mContext2;

	public Record_Tiwen(Context mContext) {
		this.mContext2 = mContext;
	}

	private View mView;

	ViewPager mPager;// 页卡内容
	CirclePageIndicator mIndicator;

	GraphicalView view;
	XYSeries series;
	XYSeries seriesTwo;
	ChartView mChartView;
	CheckDataAdapter mAdapter;
	XYMultipleSeriesDataset mDataset;

	private HealthRecordBean healthRecord;
	private LineChart xychart;

	@Override
	public void onDestroy() {
		// Clears the stored "hisDate" preference when this fragment is destroyed.
		PreferenceUtil.getInstance(mContext2).setPreference("hisDate", "");
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// A non-empty startDate selects a whole-day range query: 00:00:00 and 23:59:59 are
		// appended and the page size is 100. Both dates are then cleared, so the next resume takes
		// the other branch.
		if(!appContext.startDate.equals("")){
			showMyDialog(true);
			getHistoryData(appContext.startDate + " 00:00:00", appContext.endDate
					+ " 23:59:59", "1", "100", "tw", "history",
					new ResultInfoParser(), callbackData);
			appContext.startDate = "";
			appContext.endDate = "";
		}else{
			// Otherwise the current startDate and endDate are passed unchanged, with page 1 and
			// page size 10. Either branch shows the dialog that callbackData hides.
			showMyDialog(true);
			getHistoryData(appContext.startDate, appContext.endDate, "1", "10", "tw", "history",
					new ResultInfoParser(), callbackData);
		}
		super.onResume();
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        // The chart, pager and indicator all come from this inflated layout.
        mView = inflater.inflate(R.layout.fragment_record_xueya, null);

		mChartView = (ChartView) mView.findViewById(R.id.chartView);
		// The adapter uses the child fragment manager because its two pages are nested inside this
		// fragment.
		mAdapter = new CheckDataAdapter(getChildFragmentManager());

		mPager = (ViewPager) mView.findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		mIndicator = (CirclePageIndicator) mView.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		final float density = getResources().getDisplayMetrics().density;
		// Indicator dot radius of 3 density-independent units in pixels, e.g. 9 px at density 3.0.
		mIndicator.setRadius(3 * density);

		return mView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

    /**
     * Rebuilds the whole chart from healthRecord.healthDatas and installs the click handler; it is
     * called from the UI thread in the callback. A null healthRecord is replaced by a new empty
     * bean first.
     */
    private void initChartViews() {
        if (healthRecord == null) {
            healthRecord = new HealthRecordBean();
        }
        mChartView.clearData();
        List<HealthRecordBean.HealthBean> healthBeans = healthRecord.healthDatas;

        int size = healthBeans.size();
        // With no records, a placeholder with temperature -111.0 is appended to
        // healthRecord.healthDatas itself. Later code that reads that list then sees one record at
        // index 0.
        if (size == 0) {
            // placeholder point so the chart still has one entry
            HealthRecordBean.HealthBean bean = new HealthBean();
            bean.temperature = -111.0;
            bean.createTime = "2014-01-01";
            healthBeans.add(bean);
            size = 1;
        }

        String[] xLables = new String[size];

        for (int i = 0; i < size; i++) {
            xLables[i] = healthBeans.get(i).createTime;
        }
        // Y labels run from 0 to 50 in steps of 10, so the placeholder's -111.0 lies below the
        // labelled range.
        mChartView.SetLables(xLables, new String[]{"0", "10", "20", "30", "40", "50"});
        mChartView.setMaxNumbersAndCount(0, 50, 5);

        // Three series are added in order: an empty one, the temperature series, then another
        // empty one.
        ChartView.ChartData chartSbps = new ChartView.ChartData();
        chartSbps.title = " ";
        List<Pair<Float, Boolean>> sbpDass = new ArrayList<Pair<Float, Boolean>>();
        chartSbps.datas = sbpDass;
        mChartView.addChartData(chartSbps);

        ChartView.ChartData chartTiwen = new ChartView.ChartData();
        chartTiwen.color = 0xFF286490;
        chartTiwen.title = "温度/℃";
        List<Pair<Float, Boolean>> tiwenData = new ArrayList<Pair<Float, Boolean>>();
        for (int i = 0; i < size; i++) {
            // Each record's temperature becomes a float point, with the Boolean flag set to false.
            tiwenData.add(new Pair<Float, Boolean>((float) healthBeans.get(i).temperature, false));
        }
        chartTiwen.datas = tiwenData;
        mChartView.addChartData(chartTiwen);

        ChartView.ChartData chartSbp = new ChartView.ChartData();
        chartSbp.title = " ";
        List<Pair<Float, Boolean>> sbpDas = new ArrayList<Pair<Float, Boolean>>();

        chartSbp.datas = sbpDas;
        mChartView.addChartData(chartSbp);


        mChartView.setClickCallBack(new ChartView.IClickCallBack() {

            @Override
            public void clickData(int index) {
                // Ignores taps past the end of the list, e.g. index 3 when there are three
                // records.
                if (healthRecord == null || index >= healthRecord.healthDatas.size()) {
                    return;
                }
                HealthRecordBean.HealthBean clickXueyaBean = healthRecord.healthDatas.get(index);
                // A tapped point becomes the record shown on both pager pages.
                mAdapter.setData(clickXueyaBean);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void clickLoadMore() {
                // Load more opens RiliActivityRecord.
                final Intent intent = new Intent(mContext2, RiliActivityRecord.class);

                Record_Tiwen.this.startActivity(intent);
            }
        });
    }

	/**
	 * Holds one DataFragment and one SuggestFragment for its whole life. setData forwards a record
	 * to both of them, and notifyDataSetChanged follows each call.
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
			Fragment tmp;
			switch (position) {
			case 0:
				tmp = dataFragment;
				break;
			case 1:
				tmp = suggestFragment;
				break;
			// Not reached from the pager, since getCount returns 2.
			default:
				tmp = new DataFragment();
			}
			return tmp;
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

	private TextView tag2;
	private TextView data2;

	private RoundProgressBar roundProgressBar;


	class DataFragment extends Fragment {
		private View mView;
		private TextView textButton;

		public DataFragment() {

		}

		private HealthBean mHealthBean;

		/**
		 * initData returns early until onCreateView has built the view. onCreateView calls it
		 * again, so a record set earlier still shows.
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
			mView = inflater.inflate(R.layout.fragment_helthcheck_data, null);

			findViews();
			initData();
			return mView;
		}

		private void findViews() {

			tag2 = (TextView) mView.findViewById(R.id.tag2);
			data2 = (TextView) mView.findViewById(R.id.data2);
			textButton = (TextView) mView.findViewById(R.id.textButton);
			roundProgressBar = (RoundProgressBar) mView
					.findViewById(R.id.roundProgressBar);

			textButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Jumps the pager to the suggestion page.
					mPager.setCurrentItem(1);
				}
			});
		}

		private void initData() {
			if (mView == null) {
				return;
			}
			tag2.setText("体温");
			try {
				if (mHealthBean != null) {
					data2.setText((mHealthBean.temperature) + " "
							+ mHealthBean.temperatureUnit);
					// Stores the record's result in the outer field result, which the advice
					// branch of callbackData later uses for the suggestion title.
					result = mHealthBean.result;
					double tem = mHealthBean.temperature;
					roundProgressBar.setText(result);
					roundProgressBar.setTextColor(0xFFFFFFFF);
					// The ring colour is picked by temperature band: below 36, up to 37, up to 38,
					// up to 39, up to 41, above 41. For example, 37.5 falls in the up-to-38 band.
					if(tem <36){
						roundProgressBar.setRoundColor(0xFF00E3E3);
					}
					else if(tem <=37){
						roundProgressBar.setRoundColor(0xFF00BB00);
					}
					else if(tem <=38){
						roundProgressBar.setRoundColor(0xFFFFC78E);
					}
					else if(tem <=39){
						roundProgressBar.setRoundColor(0xFFFF8F59);
					}
					else if(tem <=41){
						roundProgressBar.setRoundColor(0xFFE62D28);
					}
					else {
						roundProgressBar.setRoundColor(0xFFfe0000);
					}

				}
			} catch (Exception e) {
				// Any exception while filling the views is logged and otherwise ignored.
				Log.e("zz", "", e);
			}
		}
	}

	private TextView suggestTitle;
	private TextView suggestData;
	String dataJson;

	/**
	 * Requests advice for the selected record. initData runs from both setData and onCreateView,
	 * so one record can trigger two advice requests.
	 */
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
			// Without a record, no advice request is sent.
			if (mXueyaBean != null) {
				getHealthAdvice(String.valueOf(mXueyaBean.entityId),
						"tw", new ResultInfoParser(),
						callbackData);
			}
		}
	}

	private String result;
	private String resultLevel;

	/**
	 * One callback serves both the history and the advice requests and dispatches on urlType. View
	 * work is posted to the UI thread through the Activity context.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back(AutoType t, int urlType) {
			Log.e(TAG, "callbackData===>" + t);
			Log.e(TAG, "callbackURL===>" + urlType);
			// Hides the loading dialog before handling either reply.
			showMyDialog(false);
			switch (urlType) {
			// temperature history
			case Constants.GET_HISTORYDATA_MOTHOD:
				if (t != null) {
					// A failed history result clears healthRecord, so initChartViews draws only
					// the placeholder point.
					if (!((ResultInfo) t).getResult()) {
						((Activity) mContext2).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								toast("没有记录");
								healthRecord = null;
								initChartViews();
								mChartView.invalidate();
							}
						});
						return;
					} else {
                        String dataJson = ((ResultInfo) t).getDataJson();

                        HealthRecordBean tmpBean = HealthRecordBean.getXueyaResultFromJson(dataJson);
                        // Page 1 replaces the stored record. Any later page is merged into the
                        // existing healthRecord through addJsonData.
                        if (tmpBean.currentPage == 1) {
                            healthRecord = tmpBean;
                        } else {
                            healthRecord = HealthRecordBean.addJsonData(dataJson, healthRecord);
                        }
                    }
					Log.e(TAG, "xueyaRecord===>" + healthRecord);

					((Activity) mContext2).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							initChartViews();
							// Selects the last record, which is index 0 when only the placeholder
							// exists.
							int position = healthRecord.healthDatas.size() - 1;
							mChartView.setCurrentClickPosition(position, position);

                            roundProgressBar.setVisibility(View.VISIBLE);
                            HealthBean clickXueyaBean = healthRecord.healthDatas.get(position);
                            mAdapter.setData(clickXueyaBean);
							mAdapter.notifyDataSetChanged();
							mChartView.showRight();
							mChartView.invalidate();
						}
					});

				}

				break;
			// health advice
			case Constants.GET_ADVICE_METHOD:
				// Advice is shown only for a successful result.
				if (((ResultInfo) t).getResult()) {
					String dataJson = ((ResultInfo) t).getDataJson();
					String text = HealthAdviceBean.getXueyAdviceText(dataJson);
					Log.e(TAG, "xueyaAdvice===>" + text);
					((Activity) mContext2).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The title uses result as last stored by DataFragment.initData.
							suggestTitle.setText("检测结果： " + result);
							// Splits the advice on newlines. The text needs at least eight lines:
							// even-indexed lines stay plain, odd-indexed lines are coloured, and
							// each pair is separated by blank lines.
							String[] str = text.split("\\\n");
							Spanned adviceText;


                            adviceText = Html.fromHtml(str[0] + "<br /><br />"+
                                "<font color='#437D5A'>" + str[1] + "</font><br /><br />" +
                                    str[2] + "<br /><br />" +
                                    "<font color='#437D5A'>" + str[3] + "</font><br /><br />" +
                                    str[4] + "<br /><br />" +
                                    "<font color='#437D5A'>" + str[5] + "</font><br /><br />" +
                                    str[6] + "<br /><br />" +
                                    "<font color='#437D5A'>" + str[7] + "</font><br />");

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

	/**
	 * Standalone entry point. It builds a nested map with the keys "resut", "error" and "data" and
	 * prints its Gson JSON to standard output.
	 */
	public static void main(String[] args) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("resut", new Boolean(true));
		Map<String, Object> errorMap = new HashMap<String, Object>();
		errorMap.put("code", new Integer(100));
		errorMap.put("msg", "断开连接");
		map.put("error", errorMap);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("value", new Float(36.5));
		map.put("data", dataMap);

		Gson gson = new Gson();

		System.out.println(gson.toJson(map));
	}

}
