/*
 * Shows a history of sugar readings for one measurement mode (random, fasting or hour2) as a chart
 * plus a two-page pager holding the selected reading and its advice. Mode buttons and onResume
 * request history through getXTHistoryData, and the reply reaches callbackData, which stores a
 * HealthRecordBean in HealthRecord. It then redraws the chart through initChartViews and passes
 * the newest entry to CheckDataAdapter. The nested DataFragment and SuggestFragment write their
 * views into this class's fields, and the callback later fills those same widgets.
 * SuggestFragment's advice request returns through the same callbackData, which fills the advice
 * page using the result text DataFragment stored.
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
import android.widget.LinearLayout;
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
import com.galvevio.mobile.view.ChartViewXT;
import com.galvevio.mobile.view.RoundProgressBar;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

public class Record_Xuetang extends FragmentBase implements View.OnClickListener {

    /**
     * Readings currently charted. It is null until a cached or fetched record arrives,
     * initChartViews replaces null with an empty bean, and the no-record reply resets it to null.
     */
    private HealthRecordBean HealthRecord;
    private View mView;
    private LinearLayout history_xt, history_xt_sui, history_xt_kong, history_xt_hour2;
    private String resultLevel;
    /**
     * Mode sent with every history request; it also picks the curve color and the mode label shown
     * when no record comes back.
     */
    private String MODEStr = "random";
    private String dataJson;
    XYMultipleSeriesDataset mDataset;
    XYSeries series;
    XYSeries seriesTwo;
    GraphicalView view;
    private LineChart xychart;

    @Override
    public void onDestroy() {
        // Clears the stored "hisDate" preference to an empty string each time this fragment is
        // destroyed.
        PreferenceUtil.getInstance(getActivity()).setPreference("hisDate", "");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // A non-empty appContext.startDate means a date range was set elsewhere. The times added
        // below stretch it to cover the whole first and last day, and "100" is passed in place of
        // the usual "10".
        if (!appContext.startDate.equals("")) {

            showMyDialog(true);
            getXTHistoryData(appContext.startDate + " 00:00:00", appContext.endDate + " 23:59:59", "1",
                    "100", "xtType", "history", MODEStr,
                    new ResultInfoParser(), callbackData);
            // The range is cleared right after use, so the next resume takes the else branch with
            // empty dates.
            appContext.startDate = "";
            appContext.endDate = "";
        } else {
            showMyDialog(true);
            getXTHistoryData(appContext.startDate, appContext.endDate, "1",
                    "10", "xtType", "history", MODEStr,
                    new ResultInfoParser(), callbackData);
        }
        super.onResume();
    }

    /**
     * Handles both the history reply and the advice reply, telling them apart by the url code.
     * Widgets are only touched inside runOnUiThread blocks, and the loading dialog is closed first
     * whatever the code.
     */
    private ObserverCallBack callbackData = new ObserverCallBack() {

        @Override
        public void back(AutoType data, int url) {
            Log.e(TAG, "callbackData===>" + data);
            Log.e(TAG, "callbackURL===>" + url);
            showMyDialog(false);
            switch (url) {
                case Constants.GET_ADVICE_METHOD:
                    if (((ResultInfo) data).getResult()) {
                        String dataJson = ((ResultInfo) data).getDataJson();
                        // Reads the advice text out of the reply JSON. It is only used if the
                        // reply reports success.
                        final String xueyaAdvice = HealthAdviceBean.getXueyAdviceText(dataJson);
                        Log.e(TAG, "xueyaAdvice===>" + xueyaAdvice);
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // result is the field DataFragment.initData set from the
                                    // selected reading, so the title shows that reading's result
                                    // text.
                                    suggestTitle.setText("检测结果： " + result);
                                    // The regex is an escaped newline, so the advice splits into
                                    // one string per line. The HTML that follows reads eight of
                                    // them: even indices 0, 2, 4 and 6 stay plain, and odd indices
                                    // 1, 3, 5 and 7 are wrapped in the green font tag.
                                    String[] suggest = xueyaAdvice.split("\\\n");
                                    Spanned br = Html.fromHtml(suggest[0] + "<br /><br />" + "<font color='#437D5A'>" + suggest[1] + "</font><br /><br />" + suggest[2] + "<br /><br />" + "<font color='#437D5A'>" + suggest[3]
                                            + "</font><br /><br />" + suggest[4] + "<br /><br />" + "<font color='#437D5A'>" + suggest[5] + "</font><br /><br />" + suggest[6]
                                            + "<br /><br />" + "<font color='#437D5A'>" + suggest[7]
                                            + "</font><br />");
                                    suggestData.setText(br);

                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                    break;

                case Constants.GET_HISTORYDATA_MOTHOD:
                    if (data != null) {
                        // A failed history reply with an attached activity resets the screen.
                        // HealthRecord goes back to null, so initChartViews draws the single
                        // placeholder point, the progress ring is hidden and the value and advice
                        // texts are emptied.
                        if (!((ResultInfo) data).getResult() && getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    toast("没有记录");
                                    HealthRecord = null;
                                    initChartViews();
                                    mChartView.invalidate();
                                    roundProgressBar.setVisibility(View.GONE);
                                    // Since no reading exists to take a mode from, the label comes
                                    // from the current MODEStr instead.
                                    if (MODEStr.equals("random")) {
                                        data2.setText("随机");
                                    } else if (MODEStr.equals("hour2")) {
                                        data2.setText("餐后两小时");
                                    } else if (MODEStr.equals("fasting")) {
                                        data2.setText("空腹");
                                    }
                                    data3.setText("");
                                    suggestTitle.setText("");
                                    suggestData.setText("");
                                    mAdapter.notifyDataSetChanged();
                                    mChartView.showRight();
                                    mChartView.invalidate();

                                }
                            });
                            // Leaves the switch so the parsing below is skipped for a failed
                            // reply.
                            break;
                        }

                        String dataJson = ((ResultInfo) data).getDataJson();
                        HealthRecordBean xuetangRecord = HealthRecordBean.getXueyaResultFromJson(dataJson);
                        // Page 1 replaces the stored record outright. Any later page is merged
                        // into the existing HealthRecord by addJsonData, so the chart grows across
                        // pages.
                        if (xuetangRecord.currentPage == 1) {
                            HealthRecord = xuetangRecord;
                        } else {
                            HealthRecord = HealthRecordBean.addJsonData(dataJson, HealthRecord);
                        }
                        Log.e(TAG, "xueyaRecord===>" + HealthRecord);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // When the list is empty, initChartViews adds a placeholder
                                    // entry, so healthDatas.size() - 1 is never negative.
                                    initChartViews();
                                    // Picks the last entry in the list and marks it as the clicked
                                    // point. The same bean goes to the adapter, so the chart
                                    // highlight and both pager pages agree on one reading.
                                    int position = HealthRecord.healthDatas.size() - 1;
                                    mChartView.setCurrentClickPosition(position, position);
                                    roundProgressBar.setVisibility(View.VISIBLE);
                                    HealthRecordBean.HealthBean clickXueyaBean = HealthRecord.healthDatas.get(position);
                                    mAdapter.setData(clickXueyaBean);
                                    mAdapter.notifyDataSetChanged();
                                    mChartView.showRight();
                                    mChartView.invalidate();
                                }
                            });
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };
    private ChartViewXT mChartView;
    private CirclePageIndicator mIndicator;
    private CheckDataAdapter mAdapter;
    private TextView tag2, tag3, data2, data3;
    private RoundProgressBar roundProgressBar;
    private ViewPager mPager;
    private TextView suggestTitle, suggestData;
    private String result;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wires the three mode buttons to onClick. The pager gets a child fragment manager because
        // its pages are fragments nested inside this one.
        mView = inflater.inflate(R.layout.fragment_record_xt, null);
        history_xt = (LinearLayout) mView.findViewById(R.id.history_xt);
        history_xt_sui = (LinearLayout) mView.findViewById(R.id.history_xt_sui);
        history_xt_kong = (LinearLayout) mView.findViewById(R.id.history_xt_kong);
        history_xt_hour2 = (LinearLayout) mView.findViewById(R.id.history_xt_hour2);
        history_xt_sui.setOnClickListener(this);
        history_xt_kong.setOnClickListener(this);
        history_xt_hour2.setOnClickListener(this);
        history_xt.setVisibility(View.VISIBLE);
        mChartView = (ChartViewXT) mView.findViewById(R.id.chartView);
        mAdapter = new CheckDataAdapter(getChildFragmentManager());
        mPager = (ViewPager) mView.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mIndicator = (CirclePageIndicator) mView.findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        // Converts the indicator dot radius from dp to pixels. For example, on a screen with
        // density 2.0 the radius is 3 × 2.0 = 6 px.
        final float density = getResources().getDisplayMetrics().density;
        mIndicator.setRadius(3 * density);
        //上次请求的HealthRecord数据
        String resultDb = PreferenceUtil.getInstance(getActivity()).getPreference("dataJson_xuetang", null);
        if (resultDb != null) {
            HealthRecord = HealthRecordBean.getXueyaResultFromJson(resultDb);
        }
        initChartViews();
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Rebuilds the chart from HealthRecord: one x label per reading's createTime, a fixed 0–30 y
     * scale, and one curve colored by MODEStr. It also installs the click callback. Both the
     * callback and onCreateView rely on it never leaving HealthRecord null.
     */
    private void initChartViews() {

        if (HealthRecord == null) {
            HealthRecord = new HealthRecordBean();
        }
        // Clears earlier curves and labels so repeated calls do not stack data.
        mChartView.clearData();
        //X轴显示的数据
        List<HealthRecordBean.HealthBean> healthBeans = HealthRecord.healthDatas;
        int length = healthBeans.size();
        if (length == 0) {
            HealthRecordBean.HealthBean bean = new HealthRecordBean.HealthBean();
            bean.sugar = 111;
            bean.createTime = "2014-01-01";
            healthBeans.add(bean);
            length = 1;
        }
        final String[] tmpStrs = new String[length];
        for (int i = 0; i < length; i++) {
            tmpStrs[i] = healthBeans.get(i).createTime;
        }
        // The seven y labels 0 to 30 in steps of 5 go together with the 0, 30 and 5 passed on the
        // next line. Changing one without the other would misalign the axis.
        mChartView.SetLables(tmpStrs, new String[]{"0", "5", "10", "15", "20",
                "25", "30"});
        mChartView.setMaxNumbersAndCount(0, 30, 5);
        // 按测量时段区分的曲线颜色
        ChartViewXT.ChartData chartRandom = new ChartViewXT.ChartData();
        // If MODEStr matches none of the three modes, the color keeps ChartData's default.
        if (MODEStr.equals("random")) {
            chartRandom.color = 0xFF286490;
        } else if (MODEStr.equals("hour2")) {
            chartRandom.color = 0xFF178E2D;
        } else if (MODEStr.equals("fasting")) {
            chartRandom.color = 0xFF9F3533;
        }
        chartRandom.title = "";
        List<Pair<Float, Boolean>> borderData = new ArrayList<Pair<Float, Boolean>>();
        //Y轴点数据，并标记超高风险的点
        for (int i = 0; i < length; i++) {
            // Calling equalsIgnoreCase on the literal means a null riskLevel gives false instead
            // of throwing. Only readings whose riskLevel is "superHigh" get a true flag.
            boolean position =  "superHigh".equalsIgnoreCase(healthBeans.get(i).riskLevel)  ;
            borderData.add(new Pair<Float, Boolean>((float) healthBeans.get(i).sugar, position));
        }
        chartRandom.datas = borderData;
        mChartView.addChartData(chartRandom);

        mChartView.setClickCallBack(new ChartViewXT.IClickCallBack() {
            @Override
            public void clickData(int position) {
                // The position is checked against the list size because the chart can report a
                // position the current record does not hold.
                if (HealthRecord != null && position < HealthRecord.healthDatas.size()) {
                    HealthRecordBean.HealthBean clickXueyaBean = HealthRecord.healthDatas.get(position);
                    mAdapter.setData(clickXueyaBean);
                }

            }

            @Override
            public void clickLoadMore() {
                // Opens RiliActivityRecord when the chart asks for more data.
                Intent intent = new Intent(Record_Xuetang.this.getActivity(), RiliActivityRecord.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Holds exactly two pages, the reading's details at 0 and its advice at 1. Both fragments are
     * created once and returned by getItem, so setData reaches the instances the pager actually
     * shows.
     */
    class CheckDataAdapter extends FragmentPagerAdapter {

        private int mCount = 2;
        private DataFragment dataFragment = new DataFragment();
        private SuggestFragment suggestFragment = new SuggestFragment();

        public CheckDataAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Order matters here. DataFragment.setData stores result in the outer field before
         * SuggestFragment starts the advice request whose reply reads it.
         */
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
                    // Not reached while mCount is 2; any other position gets a fresh, empty
                    // DataFragment.
                    fragment = new DataFragment();
                    break;

            }

            return fragment;
        }

        @Override
        public int getCount() {
            return mCount;// 显示页数
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    class DataFragment extends Fragment {

        private View mView;
        private TextView textButton;
        private HealthRecordBean.HealthBean mHealthBean;

        public DataFragment() {

        }

        /**
         * Stores the bean and redraws at once. If the view does not exist yet, initData returns
         * early, and onCreateView draws the bean later.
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
            mView = inflater.inflate(R.layout.fragment_helthcheck_data_xo, null);
            findViews();
            initData();
            return mView;
        }

        /**
         * Assigns the outer fragment's fields rather than local ones, which is how callbackData
         * can reach the mode label, value text and progress ring.
         */
        private void findViews() {
            tag2 = (TextView) mView.findViewById(R.id.tag2);
            tag3 = (TextView) mView.findViewById(R.id.tag3);
            data2 = (TextView) mView.findViewById(R.id.data2);
            data3 = (TextView) mView.findViewById(R.id.data3);
            textButton = (TextView) mView.findViewById(R.id.textButton);
            roundProgressBar = (RoundProgressBar) mView
                    .findViewById(R.id.roundProgressBar);
            roundProgressBar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            textButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Switches the pager to the advice page.
                    mPager.setCurrentItem(1);
                }
            });
        }

        private void initData() {
            // setData can run before onCreateView, when the text views are still unassigned.
            if (mView == null) {
                return;
            }
            tag2.setText("测量时段");
            tag3.setText("血糖值");
            try {
                if (mHealthBean != null) {
                    double xuetangValue = mHealthBean.sugar;
                    // Each mode has its own cut-offs for the ring color. For example, a fasting
                    // value of 6.5 is above 6.1 and not above 7.0, so it gets 0xFFF4B23E. An hour2
                    // value of 9.0 is above 7.8 and not above 11.1, so it gets 0xFFED830C. A
                    // sugarType outside the three modes leaves the label and color unchanged.
                    if (mHealthBean.sugarType.equals("random") ) {
                        data2.setText("随机");
                        if (xuetangValue <= 3.9) {
                            roundProgressBar.setRoundColor(0xFF99FFFF);
                        } else if (xuetangValue <= 11.1) {
                            roundProgressBar.setRoundColor(0xFF00BB00);
                        } else if (xuetangValue > 11.1) {
                            roundProgressBar.setRoundColor(0xFFFF0302);
                        }
                    } else if (mHealthBean.sugarType.equals("hour2")) {
                        data2.setText("餐后2小时");
                        if (xuetangValue <= 3.9) {
                            roundProgressBar.setRoundColor(0xFF99FFFF);
                        } else if (xuetangValue <= 7.8) {
                            roundProgressBar.setRoundColor(0xFF00BB00);
                        } else if (xuetangValue <= 11.1) {
                            roundProgressBar.setRoundColor(0xFFED830C);
                        } else if (xuetangValue > 11.1) {
                            roundProgressBar.setRoundColor(0xFFFF0302);
                        }
                    } else if (mHealthBean.sugarType.equals("fasting") ) {
                        data2.setText("空腹");
                        if (xuetangValue <= 3.9) {
                            roundProgressBar.setRoundColor(0xFF99FFFF);
                        } else if (xuetangValue <= 6.1) {
                            roundProgressBar.setRoundColor(0xFF00BB00);
                        } else if (xuetangValue <= 7.0) {
                            roundProgressBar.setRoundColor(0xFFF4B23E);
                        } else if (xuetangValue > 7.0) {
                            roundProgressBar.setRoundColor(0xFFFF0302);
                        }
                    }
                    data3.setText(mHealthBean.sugar + " " + mHealthBean.sugarUnit);
                    // Kept in the outer field so the advice reply can put the same result in the
                    // advice title.
                    result = mHealthBean.result;
                    roundProgressBar.setText(result);
                    roundProgressBar.setTextColor(0xFFFFFFFF);
                }

            } catch (Exception e) {
                // A failure anywhere above, such as a null sugarType, is only logged, and the
                // remaining texts keep their old values.
                Log.e("zz", "", e);
            }
        }
    }

    class SuggestFragment extends Fragment {

        private View mView;
        private HealthRecordBean.HealthBean mHealthBean;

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
            // Writes the outer suggestTitle and suggestData fields, which the advice branch of
            // callbackData fills.
            suggestTitle = (TextView) mView.findViewById(R.id.title);
            suggestData = (TextView) mView.findViewById(R.id.data);
        }

        public void setData(HealthRecordBean.HealthBean bean) {
            mHealthBean = bean;
            initData();
        }

        /**
         * Sends an advice request for the reading's entityId with type "xt". It runs on every
         * setData and on every view creation while a bean is set, and each reply refills the
         * advice page.
         */
        private void initData() {
            if (mHealthBean != null) {
                getHealthAdvice(String.valueOf(mHealthBean.entityId),
                        "xt", new ResultInfoParser(), callbackData);


            }

        }

    }

    @Override
    public void onClick(View v) {
        // Each mode button highlights itself, resets the other two to the border drawable, sets
        // MODEStr and asks for the first page of that mode using the current appContext dates.
        switch (v.getId()) {
            case R.id.history_xt_sui:
                history_xt_sui.setBackgroundColor(0xFF2ACA6A);
                history_xt_kong.setBackgroundResource(R.drawable.manage_border);
                history_xt_hour2.setBackgroundResource(R.drawable.manage_border);
                MODEStr = "random";
                showMyDialog(true);
                getXTHistoryData(appContext.startDate, appContext.endDate, "1",
                        "10", "xtType", "history", MODEStr,
                        new ResultInfoParser(), callbackData);
                break;
            case R.id.history_xt_kong:
                history_xt_kong.setBackgroundColor(0xFF2ACA6A);
                history_xt_sui.setBackgroundResource(R.drawable.manage_border);
                history_xt_hour2.setBackgroundResource(R.drawable.manage_border);
                MODEStr = "fasting";
                showMyDialog(true);
                getXTHistoryData(appContext.startDate, appContext.endDate, "1",
                        "10", "xtType", "history", MODEStr,
                        new ResultInfoParser(), callbackData);
                break;
            case R.id.history_xt_hour2:
                history_xt_hour2.setBackgroundColor(0xFF2ACA6A);
                history_xt_kong.setBackgroundResource(R.drawable.manage_border);
                history_xt_sui.setBackgroundResource(R.drawable.manage_border);
                MODEStr = "hour2";
                showMyDialog(true);
                getXTHistoryData(appContext.startDate, appContext.endDate, "1",
                        "10", "xtType", "history", MODEStr,
                        new ResultInfoParser(), callbackData);
                break;

            default:
                break;
        }
    }
}
