/*
 * Loads a user's stored oxygen and pulse history and shows it one record at a time, with a chart
 * pager on top and a two-page pager for the record's averages and advice below it. onResume asks
 * for the history through callbackData; the callback turns each record's hex strings into chart
 * points, builds one Chartgment page per record, and on the UI thread selects the newest record.
 * The arrow buttons and page swipes move the shared count index and pass the chosen record to
 * CheckDataAdapter. Its SuggestFragment then asks for advice through the same callback. The inner
 * fragments write the outer view fields and result, so the data page must be created before the
 * callback touches roundProgressBar.
 */
package com.galvevio.mobile.ui.fragment.record;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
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
import com.galvevio.mobile.ui.RiliActivityRecord;
import com.galvevio.mobile.ui.fragment.healthcheck4.FragmentBase;
import com.galvevio.mobile.ui.fragment.record.bean.HealthAdviceBean;
import com.galvevio.mobile.ui.fragment.record.bean.HealthRecordBean;
import com.galvevio.mobile.util.Constants;
import com.galvevio.mobile.util.DateFormatUtil;
import com.galvevio.mobile.util.HorizontalListView;
import com.galvevio.mobile.util.PreferenceUtil;
import com.galvevio.mobile.view.ChartView_oxy;
import com.galvevio.mobile.view.RoundProgressBar;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Record_Xueyang extends FragmentBase implements View.OnClickListener {
    private List<ChartView_oxy> list;// 定义图表核心类变量
    private HealthRecordBean healthRecord;
    /**
     * Filled by onCreateView: date7 holds today then six earlier days, newest first, and date15
     * holds the same seven dates oldest first.
     */
    private static ArrayList<String> date15;// 记录日历导航日期
    private static ArrayList<String> date7;// 记录日历导航日期
    /**
     * Running cursor for getSpecifiedDayBefore: each call reads the day before it and moves it one
     * day back.
     */
    private static String dateTemp;
    LinearLayout chart_layout;// 容纳图表的布局
    TextView record_ecg_time;// 设定图表的日期提示
    TextView record_year;// 设定年份
    LinearLayout record_ecg_date;// 日历导航按钮
    ImageView record_ecg_left, record_ecg_right;// 左右箭头，浏览历史记录
    private RoundProgressBar roundProgressBar;
    private HorizontalListView listView;
    /**
     * Index into healthRecord.healthDatas. The arrows and MyPageChangeListener keep it in [0,
     * sizeAll - 1].
     */
    int count;// 当前显示记录的序号
    /**
     * Also serves as the chart pager's page count. The no-record path sets it to 1 so the single
     * placeholder page shows.
     */
    private int sizeAll;// 记录条数
    private TextView tag2, data2;// 平均血氧
    private TextView tag3, data3;// 平均脉率
    String dataJson;
    /**
     * Written by DataFragment.initData from the shown record and read by the advice callback to
     * build the suggestion title.
     */
    private String result;
    private String resultLevel;
    private TextView suggestTitle;
    private TextView suggestData;

    /**
     * Root of this fragment's layout. Chartgment has no mView of its own, so its onCreateView also
     * assigns this field.
     */
    private View mView;
    ViewPager mPager;
    CheckchartpagerAdapter chartAdapter;
    ViewPager chartpager;
    List<Fragment> fragments;
    CheckDataAdapter mAdapter;
    CirclePageIndicator mIndicator;

    @Override
    public void onDestroy() {
        // Overwrites the stored hisDate preference with an empty string when the fragment is
        // destroyed.
        PreferenceUtil.getInstance(getActivity()).setPreference("hisDate", "");
        super.onDestroy();
    }

    // 加载
    @Override
    public void onResume() {
        // The history callback appends one chart page per record to this list, and the list is
        // replaced on every resume, before the request whose answer may come at once.
        fragments = new ArrayList<Fragment>();

        // A non-empty start date in the shared app context selects a ranged history request. Both
        // dates are then cleared, so the next resume falls back to the unranged request.
        if (!appContext.startDate.equals("")) {
            showMyDialog(true);
            getOxyHistoryData(appContext.startDate, appContext.endDate, "xo",
                    "history", "3", new ResultInfoParser(), callbackData);
            // 清空保存的时间
            appContext.startDate = "";
            appContext.endDate = "";
        } else {
            showMyDialog(true);
            // 获取历史数据列表
            getOxyHistoryData("", "", "xo", "history", "3",
                    new ResultInfoParser(), callbackData);
        }

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Builds a fresh pair of date lists on every view creation. With date7 = [today, today-1,
        // ..., today-6], the reverse copy gives date15 = [today-6, ..., today].
        date15 = new ArrayList<String>();
        date7 = new ArrayList<String>();
        if (date15.size() == 0) {
            dateTemp = DateFormatUtil.getNowDate();
            date7.add(dateTemp);
            for (int i = 0; i < 6; i++) { // 之前的6天
                // The return value is ignored. Each call moves the static dateTemp one day back
                // and appends the result to date7, so six calls add six earlier days.
                getSpecifiedDayBefore(dateTemp);
            }
            for (int j = date7.size() - 1; j >= 0; j--) {
                date15.add(date7.get(j));
            }
        }

        mView = inflater.inflate(R.layout.fragment_record_oxy, null);
        // 初始化
        chart_layout = (LinearLayout) mView.findViewById(R.id.chart_layout);
        record_ecg_time = (TextView) mView.findViewById(R.id.record_ecg_time);
        record_ecg_date = (LinearLayout) mView
                .findViewById(R.id.record_ecg_date);
        record_ecg_left = (ImageView) mView.findViewById(R.id.record_ecg_left);
        record_ecg_right = (ImageView) mView
                .findViewById(R.id.record_ecg_right);
        record_ecg_left.setOnClickListener(this);
        record_ecg_right.setOnClickListener(this);
        record_ecg_date.setOnClickListener(this);

        // The data/advice pager uses the child fragment manager, so its pages live inside this
        // fragment.
        mAdapter = new CheckDataAdapter(getChildFragmentManager());
        mPager = (ViewPager) mView.findViewById(R.id.pager);

        mPager.setAdapter(mAdapter);
        mIndicator = (CirclePageIndicator) mView.findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        // The indicator radius is 3 dp turned into pixels. On a screen with density 2.0 that is 6
        // px.
        final float density = getResources().getDisplayMetrics().density;
        mIndicator.setRadius(3 * density);
        record_year = (TextView) mView.findViewById(R.id.record_year);

        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Steps back one record. When count reaches 0 the left arrow is greyed and disabled,
            // and the right arrow is re-enabled because a later record now exists.
            case R.id.record_ecg_left: {
                HealthRecordBean.HealthBean clickXueyaBean;
                // count steps back unless it is at the first record already, and the record at
                // that index is shown only if it lies within [0, sizeAll).
                if (count > 0) count--;
                if (count >= 0 && count < sizeAll ) {
                    if (count == 0) {
                        record_ecg_left
                                .setImageResource(R.drawable.record_ecg_left2);
                        count = 0;
                        record_ecg_left.setEnabled(false);
                    }
                    record_ecg_right.setEnabled(true);
                    clickXueyaBean = healthRecord.healthDatas.get(count);
                    // Moving the chart pager also fires MyPageChangeListener.onPageSelected, which
                    // syncs the arrows and data pages again for the same index.
                    chartpager.setCurrentItem(count);
                    mAdapter.setData(clickXueyaBean);
                    record_ecg_right
                            .setImageResource(R.drawable.record_ecg_right);
                    mAdapter.notifyDataSetChanged();
                }

            }
                break;

            case R.id.record_ecg_right: {
                HealthRecordBean.HealthBean clickXueyaBean;
                // count is raised before the bound check. On reaching sizeAll - 1 the right arrow
                // is greyed and disabled, which stops further presses. For example, with sizeAll =
                // 3 and count 1, one press gives 2, greys the arrow and shows record 2.
                count++;
                if (count < sizeAll) {
                    if (count == sizeAll - 1) {
                        record_ecg_right
                                .setImageResource(R.drawable.record_ecg_right2);
                        count = sizeAll - 1;
                        record_ecg_right.setEnabled(false);
                    }
                    clickXueyaBean = healthRecord.healthDatas.get(count);
                    chartpager.setCurrentItem(count);
                    mAdapter.setData(clickXueyaBean);
                    record_ecg_left
                            .setImageResource(R.drawable.record_ecg_left);
                    mAdapter.notifyDataSetChanged();
                }
            }
                break;

            case R.id.record_ecg_date: {
                // Opens the record calendar screen. When this fragment resumes afterwards,
                // onResume sends a new history request.
                Intent intent = new Intent(getActivity(),
                        RiliActivityRecord.class);
                this.startActivity(intent);
            }
                break;
        }
    }

    /**
     * Shared by the history and advice requests. The url code picks the branch, and all view
     * changes are posted with runOnUiThread.
     */
    private ObserverCallBack callbackData = new ObserverCallBack() {

        @Override
        public void back(AutoType data, int url) {
            Log.e(TAG, "callbackData===>yyy" + data);
            Log.e(TAG, "callbackURL===yyyyyyyyyy>" + url);
            // Hides the loading dialog for any response, whatever its kind or result.
            showMyDialog(false);

            switch (url) {

                case Constants.GET_HISTORYDATA_MOTHOD:// 血氧历史记录
                    if (data != null) {
                        if (((ResultInfo) data).getResult()) {
                            String dataJson = ((ResultInfo) data).getDataJson();
                            HealthRecordBean xueyaResult = HealthRecordBean
                                    .getEcgResultFromJson(dataJson);
                            healthRecord = xueyaResult;
                            sizeAll = healthRecord.healthDatas.size();

                            // Decodes each record into its own chart page. Every two hex
                            // characters form one point. For example, oxygenValue "615F" has
                            // length 4 and gives points 97 and 95. A length of 5 is trimmed to 4,
                            // so the last character is dropped. pulseValue is sliced with the same
                            // sizeOne, so it must have at least that many characters.
                            for (int k = 0; k < sizeAll; k++) {
                                int sizeOne;
                                if (healthRecord.healthDatas.get(k).oxygenValue
                                        .length() % 2 == 0) {
                                    sizeOne = healthRecord.healthDatas.get(k).oxygenValue
                                            .length();
                                } else {
                                    sizeOne = healthRecord.healthDatas.get(k).oxygenValue
                                            .length() - 1;
                                }

                                // 每两个十六进制字符为一个数据点
                                pulseData = new ArrayList<Pair<Float, Boolean>>();
                                sbpData = new ArrayList<Pair<Float, Boolean>>();
                                for (int i = 0; i < sizeOne; i += 2) {
                                    pulseData
                                            .add(new Pair<Float, Boolean>(
                                                    Integer.parseInt(
                                                            healthRecord.healthDatas
                                                                    .get(k).pulseValue
                                                                    .substring(
                                                                            i,
                                                                            i + 2),
                                                            16) + 0f, false));

                                }
                                for (int j = 0; j < sizeOne; j += 2) {
                                    sbpData.add(new Pair<Float, Boolean>(
                                            Integer.parseInt(
                                                    healthRecord.healthDatas
                                                            .get(k).oxygenValue
                                                            .substring(j, j + 2),
                                                    16) + 0f, false));
                                }

                                // The first argument is the oxygen points and the second the pulse
                                // points, matching how Chartgment stores them.
                                chartgment = new Chartgment(sbpData, pulseData);
                                fragments.add(chartgment);
                            }
                            Log.e(TAG, "xueyaRecord-xy===>" + healthRecord.count);
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Selects the newest record, the last in the list. With an
                                        // empty list, count becomes -1, the check fails and the
                                        // views are left as they were.
                                        count = sizeAll - 1;
                                        if (healthRecord != null
                                                && count < sizeAll) {
                                            HealthRecordBean.HealthBean clickXueyaBean = healthRecord.healthDatas
                                                    .get(count);
                                            mAdapter.setData(clickXueyaBean);
                                            mAdapter.notifyDataSetChanged();
                                            chartAdapter = new CheckchartpagerAdapter(
                                                    getChildFragmentManager(),
                                                    fragments);
                                            // The chart pager is looked up once and then reused on
                                            // later responses.
                                            if (chartpager == null) {
                                                chartpager = (ViewPager) mView
                                                        .findViewById(R.id.chartpager);
                                            }
                                            chartpager.setAdapter(chartAdapter);
                                            chartpager
                                                    .setOnPageChangeListener(new MyPageChangeListener());
                                            chartpager.setCurrentItem(count);

                                            // 0 is the value of View.VISIBLE.
                                            chart_layout.setVisibility(0);
                                            // roundProgressBar is assigned by
                                            // DataFragment.findViews, so the data page must have
                                            // been created by now.
                                            roundProgressBar
                                                    .setVisibility(View.VISIBLE);
                                            record_ecg_right
                                                    .setImageResource(R.drawable.record_ecg_right2);
                                            record_ecg_left
                                                    .setImageResource(R.drawable.record_ecg_left);

                                        }
                                    }
                                });
                            }
                        } else if (getActivity() != null) {
                            // An unsuccessful history result shows a toast and one placeholder
                            // page. It sets sizeAll to 1, uses an empty record bean and a single
                            // -111 point per series, and disables both arrows.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {

                                    toast("\u6ca1\u6709\u8bb0\u5f55");
                                    sizeAll = 1;
                                    healthRecord = new HealthRecordBean();
                                    if (data2 != null) {
                                        data2.setText("");
                                        data3.setText("");
                                    }
                                    pulseData = new ArrayList<Pair<Float, Boolean>>();
                                    sbpData = new ArrayList<Pair<Float, Boolean>>();
                                    for (int i = 0; i < 1; i++) {
                                        pulseData
                                                .add(new Pair<Float, Boolean>(
                                                        -111f, false));

                                    }
                                    for (int j = 0; j < 1; j++) {
                                        sbpData.add(new Pair<Float, Boolean>(
                                                -111f, false));
                                    }

                                    chartgment = new Chartgment(sbpData,
                                            pulseData);
                                    fragments.add(chartgment);

                                    // This already runs on the UI thread, so runOnUiThread
                                    // executes the block at once.
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(
                                                new Runnable() {
                                                    public void run() {
                                                        chartAdapter = new CheckchartpagerAdapter(
                                                                getChildFragmentManager(),
                                                                fragments);
                                                        if (chartpager == null) {
                                                            chartpager = (ViewPager) mView
                                                                    .findViewById(R.id.chartpager);
                                                        }
                                                        chartpager
                                                                .setAdapter(chartAdapter);
                                                        chart_layout
                                                                .setVisibility(0);
                                                        record_ecg_right
                                                                .setImageResource(R.drawable.record_ecg_right2);
                                                        record_ecg_left
                                                                .setImageResource(R.drawable.record_ecg_left2);
                                                        record_ecg_right
                                                                .setEnabled(false);
                                                        record_ecg_left
                                                                .setEnabled(false);
                                                    }
                                                });
                                    }
                                }
                            });
                        }

                    }
                    break;
                // Fills the advice page. The title joins a fixed prefix with the result saved by
                // DataFragment.
                case Constants.GET_ADVICE_METHOD:// 健康建议
                    if (data != null && ((ResultInfo) data).getResult()
                            && getActivity() != null) {
                        // This local data2 hides the data2 TextView field inside this block.
                        String data2 = ((ResultInfo) data).getDataJson();
                        final String k = HealthAdviceBean
                                .getXueyAdviceText(data2);
                        Log.e(TAG, "xueyaAdvice===>" + k);
                        getActivity().runOnUiThread(
                                new Runnable() {
                                    public void run() {
                                        suggestTitle.setText("\u68c0\u6d4b\u7ed3\u679c\uff1a "
                                                + result);
                                        // The advice text is split on line breaks and needs at
                                        // least eight lines. Even lines (0, 2, 4, 6) are shown
                                        // plain, and odd lines (1, 3, 5, 7) are wrapped in the
                                        // fixed font color, with blank lines between them.
                                        String[] str = k.split("\\\n");
                                        Spanned adviceText = Html
                                                .fromHtml(str[0]
                                                        + "<br /><br />"
                                                        + "<font color='#437D5A'>"
                                                        + str[1]
                                                        + "</font><br /><br />"
                                                        + str[2]
                                                        + "<br /><br />"
                                                        + "<font color='#437D5A'>"
                                                        + str[3]
                                                        + "</font><br /><br />"
                                                        + str[4]
                                                        + "<br /><br />"
                                                        + "<font color='#437D5A'>"
                                                        + str[5]
                                                        + "</font><br /><br />"
                                                        + str[6]
                                                        + "<br /><br />"
                                                        + "<font color='#437D5A'>"
                                                        + str[7]
                                                        + "</font><br />");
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
     * Working lists for the history callback. Each record gets newly assigned lists, so pages
     * built earlier keep theirs.
     */
    private Chartgment chartgment;
    private List<Pair<Float, Boolean>> pulseData;
    private List<Pair<Float, Boolean>> sbpData;

    /**
     * Parses the date with the "yy-MM-dd" pattern and moves back one day by setting the day of the
     * month to day - 1. Calendar's lenient handling rolls a 0 into the last day of the previous
     * month. The result is formatted as "yyyy-MM-dd", stored in dateTemp and appended to date7, so
     * the next call continues from it.
     */
    public static String getSpecifiedDayBefore(String specifiedDay) {
        Calendar c = Calendar.getInstance();
        Date date = null;
        try {
            try {
                date = new SimpleDateFormat("yy-MM-dd").parse(specifiedDay);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } catch (org.apache.http.ParseException e) {
            e.printStackTrace();
        }
        c.setTime(date);
        int day = c.get(Calendar.DATE);
        c.set(Calendar.DATE, day - 1);

        String dayBefore = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        Record_Xueyang.dateTemp = dayBefore;
        date7.add(dayBefore);
        return dayBefore;
    }

    /**
     * Fixed two-page adapter. Page 0 is the data summary and page 1 the advice. Both fragments are
     * created once with the adapter and reused, so setData reaches whatever page is on screen.
     */
    class CheckDataAdapter extends FragmentPagerAdapter {
        private int mCount = 2;

        private DataFragment dataFragment = new DataFragment();
        private SuggestFragment suggestFragment = new SuggestFragment();

        public CheckDataAdapter(FragmentManager fm) {
            super(fm);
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
                    // Never reached while getCount returns 2.
                    fragment = new DataFragment();
                    break;
            }
            return fragment;
        }

        /**
         * Passes the record to both pages. SuggestFragment.setData sends a new advice request each
         * time it gets a non-null record.
         */
        public void setData(HealthRecordBean.HealthBean bean) {
            dataFragment.setData(bean);
            suggestFragment.setData(bean);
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
     * Serves the per-record chart pages from the list built by the history callback. It keeps that
     * same list object, not a copy.
     */
    class CheckchartpagerAdapter extends FragmentStatePagerAdapter {

        List<Fragment> fragments = null;

        public CheckchartpagerAdapter(FragmentManager fm, List<Fragment> fm2) {
            super(fm);
            this.fragments = fm2;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from the outer sizeAll, not from the list, so the list must
            // hold at least sizeAll fragments.
            return sizeAll;
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

    }

    /**
     * One chart page. It draws the oxygen and pulse series of one record, and its x-axis labels
     * are the creation times of every record in healthRecord.
     */
    class Chartgment extends Fragment {
        ChartView_oxy mChartView;
        int pageno;
        List<Pair<Float, Boolean>> pulseData;
        List<Pair<Float, Boolean>> sbpData;

        /**
         * The first list is stored as sbpData, drawn as the first series, and the second as
         * pulseData.
         */
        public Chartgment(List<Pair<Float, Boolean>> oxydata,
                          List<Pair<Float, Boolean>> bodytemdata) {

            this.pulseData = bodytemdata;
            this.sbpData = oxydata;

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // This assigns the enclosing fragment's mView, which findViews then reads.
            mView = inflater.inflate(R.layout.fragment_record_oxy_item, null);
            findViews();
            return mView;
        }

        private void findViews() {
            mChartView = (ChartView_oxy) mView.findViewById(R.id.chartView);

            // With no records, adds one placeholder bean to the shared healthRecord list so the
            // label array has one entry. This changes healthRecord.healthDatas itself.
            if (null == healthRecord) {
                healthRecord = new HealthRecordBean();
            }

            List<HealthRecordBean.HealthBean> healthBeans = healthRecord.healthDatas;
            int size = healthBeans.size();
            if (size == 0) {
                HealthRecordBean.HealthBean bean = new HealthRecordBean.HealthBean();
                bean.oxygenValue = "-1111";
                bean.pulseValue = "-1111";
                bean.createTime = "2014-01-01";
                healthBeans.add(bean);
                size = 1;
            }
            String xLables[] = new String[size];
            for (int i = 0; i < size; i++) {
                xLables[i] = healthBeans.get(i).createTime;
            }

            mChartView.SetLables(xLables, new String[]{"0", "20", "40", "60",
                    "80", "100", "120"});

            mChartView.setMaxNumbersAndCount(0, 120, 150);

            ChartView_oxy.ChartData chartPulse = new ChartView_oxy.ChartData();
            // ARGB colors: 0xFF is the alpha byte, the other six digits are RGB.
            chartPulse.color = 0xFF286490;
            chartPulse.title = "\u8840\u6c27/%";
            chartPulse.datas = sbpData;
            mChartView.addChartData(chartPulse);

            ChartView_oxy.ChartData chartSbp = new ChartView_oxy.ChartData();
            chartSbp.color = 0xFF178E2D;
            chartSbp.title = "\u8109\u640f/bpm";
            chartSbp.datas = pulseData;
            mChartView.addChartData(chartSbp);
        }
    }

    /**
     * Advice page. Its views are stored in the outer suggestTitle and suggestData fields, which
     * the GET_ADVICE_METHOD branch of callbackData fills once the advice arrives.
     */
    class SuggestFragment extends Fragment {

        private HealthRecordBean.HealthBean mXueyaBean;
        private View mView;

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

        /**
         * Asks for advice using the record's entityId and the "xo" type. The answer comes back
         * through callbackData.
         */
        private void initData() {
            if (mXueyaBean != null) {
                getHealthAdvice(String.valueOf(mXueyaBean.entityId), "xo",
                        new ResultInfoParser(), callbackData);
            }
        }

    }

    /**
     * Summary page for one record. It shows the averages, the time and year labels, and the result
     * ring, all held in outer fields.
     */
    class DataFragment extends Fragment {
        private HealthRecordBean.HealthBean mHealthBean;
        private View mView;
        private TextView textButton;

        public DataFragment() {

        }

        /**
         * Can be called before the view exists. In that case initData returns early, and
         * onCreateView applies the stored bean later.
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

        private void findViews() {
            tag3 = (TextView) mView.findViewById(R.id.tag3);
            tag2 = (TextView) mView.findViewById(R.id.tag2);
            data3 = (TextView) mView.findViewById(R.id.data3);
            data2 = (TextView) mView.findViewById(R.id.data2);
            textButton = (TextView) mView.findViewById(R.id.textButton);
            roundProgressBar = (RoundProgressBar) mView
                    .findViewById(R.id.roundProgressBar);

            textButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    // Switches the data pager to page 1, the advice page.
                    mPager.setCurrentItem(1);
                }
            });
        }

        private void initData() {
            if (mView == null) {
                return;
            }
            tag2.setText("\u5e73\u5747\u8840\u6c27\u503c");
            tag3.setText("\u5e73\u5747\u8109\u7387");
            try {
                if (mHealthBean != null) {

                    data2.setText(String.valueOf(mHealthBean.averageOxygen)
                            + " %");
                    data3.setText(String.valueOf(mHealthBean.averagePluse)
                            + " BPM");
                    // Expects createTime laid out like "yyyy-MM-dd HH:mm…". Characters 5–15 give
                    // "MM-dd HH:mm" and 0–3 give "yyyy". A shorter string throws, and the catch
                    // below logs it.
                    record_ecg_time.setText(mHealthBean.createTime.subSequence(
                            5, 16));
                    record_year.setText(mHealthBean.createTime.subSequence(0, 4));
                    result = mHealthBean.result;
                    resultLevel = mHealthBean.riskLevel;

                    if (roundProgressBar == null) {
                        roundProgressBar = (RoundProgressBar) mView
                                .findViewById(R.id.roundProgressBar);
                    }
                    roundProgressBar.setText(result);
                    roundProgressBar.setTextColor(0xFFffffff);
                    // Ring color depends on a threshold of 94. For example, an average of 95 takes
                    // the first color and 93 takes the second.
                    if (mHealthBean.averageOxygen >= 94) {
                        roundProgressBar.setRoundColor(0xFF1AC432);
                    } else {
                        roundProgressBar.setRoundColor(0xFF28EBC9);
                    }
                }
            } catch (Exception e) {
                Log.e("zz", "", e);
            }
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {

        }

        /**
         * Greys and disables the left arrow on the first page and the right arrow on the last.
         * With sizeAll = 1 both are disabled. It then sets count and pushes that record to the
         * data and advice pages.
         */
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                record_ecg_left.setImageResource(R.drawable.record_ecg_left2);
                record_ecg_left.setEnabled(false);
            } else {
                record_ecg_left.setImageResource(R.drawable.record_ecg_left);
                record_ecg_left.setEnabled(true);
            }
            if (position == sizeAll - 1) {
                record_ecg_right
                        .setImageResource(R.drawable.record_ecg_right2);
                record_ecg_right.setEnabled(false);
            } else {
                record_ecg_right.setImageResource(R.drawable.record_ecg_right);
                record_ecg_right.setEnabled(true);
            }
            count = position;
            final HealthRecordBean.HealthBean clickXueyaBean = healthRecord.healthDatas
                    .get(position);
            chartpager.setCurrentItem(position);
            mAdapter.setData(clickXueyaBean);
            mAdapter.notifyDataSetChanged();
        }

    }

}
