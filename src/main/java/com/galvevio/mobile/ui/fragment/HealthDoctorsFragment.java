/*
 * Shows the signed-in account's doctors in a pull-to-refresh list, with a popup for filtering by
 * specialty. Loading runs as a chain through one callback and one Handler. The apply-doctor
 * request (code 274) clears the list and then starts the private-doctor request (code 19). That
 * one builds the page parameters and requests a page of doctors (code 16). The page then becomes
 * message 111, which copies the accumulated doctors into the adapter's list. The field refluse
 * records that a load has finished, so onResume only reloads after it is cleared.
 */
package com.galvevio.mobile.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.OnBaseActivityListener;
import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.DoctorsAdapter;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ImageLoaderBean;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.DoctorListBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.ui.BaseSlidingFragmentActivity;
import com.galvevio.mobile.ui.DoctorsDetailsActivity;
import com.galvevio.mobile.util.DensityUtil;
import com.galvevio.mobile.util.JsonUtil2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 类描述：全部医生
 */
public class HealthDoctorsFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    protected final String TAG = this.getClass().getSimpleName();
    private AnyCheckApplication appContext;
    /**
     * 加载进度
     */
    private ProgressDialog mProgressDlg;
    TextView back;
    private boolean mIsAdd = false;
    private Context mContext;
    private LayoutInflater mInflater;
    private ProgressBar mProgress;
    private View mContentView;
    private ListView actualListView;
    private PullToRefreshListView mPullRefreshListView;
    private DoctorsAdapter mAdapter;
    private DoctorListBean.DoctorBean applydoctors, Pridoctors;
    private ArrayList<DoctorListBean.DoctorBean> doctors;
    private String DoctorQuery = "";
    private int clickid = -1;
    private int applyDocID;
    private int privateDocID;
    private int currentPage = 1;
    private PopupWindow popupwindow;
    private ImageView more;
    private OnBaseActivityListener onBaseActivityListener;
    private ArrayList<DoctorListBean.DoctorBean> doctorsTemp;
    PopAdapter adapter;
    private String mLanguage;
    private DoctorListBean doctorList;
    private boolean refresh;
    private boolean refluse;
    public Map<String, String> map;
    public ImageLoader imageLoader;
    public DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener;
    private boolean LongClick;
    private ImageLoaderBean imageLoaderBean;
    /**
     * Every request in the fragment reports here; the second argument is the integer code passed
     * to requestByPost, not an address. The result is handed to mHandler so the list and dialogs
     * are updated on the Handler's looper thread rather than on the thread that delivers the
     * callback.
     */
    private ObserverCallBack callbackData = new ObserverCallBack() {
        @Override
        public void back(AutoType data, int url) {

            Log.e("zz", "111111===>" + data);
            Log.e("zz", "111111url===>" + url);
            if (data != null) {
                try {
                    // Packs the request code into arg1 and the parsed ResultInfo into obj as
                    // message 1, where the handler branches on the code.
                    mHandler.obtainMessage(1, url, 0, data).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Exception", "Exception", e);
                }
            } else {
                // A null result becomes message 222, which only ends the loading dialog or the
                // pull-to-refresh animation, leaving the list as it was.
                Message msg = new Message();
                msg.what = 222;
                mHandler.sendMessage(msg);
            }
        }
    };
    /**
     * Message 1 routes by request code, 111 publishes the doctors to the adapter and 222 ends
     * loading without data; 274, 19 and 16 must arrive in that order because each one starts the
     * next.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The refresh flag tells which indicator is active: false means the modal dialog
                // from doApplyDoc, true means a pull gesture.
                case 222:
                    if (!refresh) {
                        onBaseActivityListener.dismissMDialog();
                    } else {
                        refresh = false;
                        mPullRefreshListView.onRefreshComplete();
                    }

                    break;
                case 1:
                    ResultInfo data = (ResultInfo) msg.obj;
                    int type = msg.arg1;
                    if (data != null) {


                        // Specialty names for the popup; a fixed "all doctors" entry is put first,
                        // so popup position 0 means no filter and position n is the nth returned
                        // name.
                        if (type == 784) {
                            if (data.getResult()) {
                                String dataJson = data.getDataJson();

                                JSONArray array = null;
                                try {
                                    array = new JSONArray(dataJson);
                                    // This is the list field used by the popup adapter; it is only
                                    // filled when it is empty, because onClick skips the request
                                    // otherwise.
                                    list.add("全部医生");
                                    for (int i = 0; i < array.length(); i++) {
                                        list.add(array.getString(i).toString());

                                    }
                                    adapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                        } else if (type == 16) {
                            // A page of the general doctor list is appended to whatever 274 and 19
                            // already put into doctors, so the apply and private doctors stay at
                            // the head of the list.
                            if (data.getResult()) {
                                String dataJson = data.getDataJson();

                                doctorList = DoctorListBean.getDoctorListFromJson(
                                        dataJson, false);
                                // Taking the page number and doctorList from the response means
                                // the pull-up handler compares against the page count of the
                                // latest page loaded.
                                currentPage = doctorList.currentPage;
                                if (doctorList.doctorDatas.size() != 0) {
                                    for (DoctorListBean.DoctorBean doctor : doctorList.doctorDatas) {
                                        doctors.add(doctor);
                                    }
                                }
                            }
                            // Even when the result failed, 111 is still sent, so the adapter and
                            // loading indicators are always brought up to date after a page
                            // request.
                            Message mess = new Message();
                            mess.what = 111;
                            mess.obj = doctors;
                            mHandler.sendMessage(mess);
                        } else if (type == 274) {
                            // A fresh load starts from page 1 with an empty list, for both the
                            // first load and a pull-down refresh.
                            currentPage = 1;
                            doctors.clear();
                            String result = data.getDataJson();
                            if (data.getResult()) {
                                doctorList = DoctorListBean.getDoctorListFromJson(result, true);
                                for (DoctorListBean.DoctorBean doctor : doctorList.doctorDatas) {

                                    // After the loop this holds the last doctor returned, which
                                    // the popup's item click puts back at the head of doctors.
                                    applydoctors = doctor;

                                    doctors.add(doctor);
                                }
                                // The flags are set on the same objects that were added to
                                // doctors, so the adapter can mark the first entry as the apply
                                // doctor.
                                if (doctors.size() > 0) {
                                    doctorList.doctorDatas.get(0).applydoc = true;
                                    doctorList.doctorDatas.get(0).pridoc = false;
                                    applyDocID = doctors.get(0).doctorId;
                                }

                            }
                            // The private-doctor request is started even if this one failed, so
                            // the chain always reaches the page request.
                            doPrivateDoc();

                        } else if (type == 19) {
                            // Private doctors are appended after the apply doctors, and the last
                            // one is kept in Pridoctors.
                            String result = data.getDataJson();
                            if (data.getResult()) {
                                doctorList = DoctorListBean.getDoctorListFromJson(result, true);
                                for (DoctorListBean.DoctorBean doctor : doctorList.doctorDatas) {

                                    Pridoctors = doctor;

                                    doctors.add(doctor);
                                }
                                // The index assumes one apply doctor came first: with apply doctor
                                // A and private doctor B, doctors is [A, B] and privateDocID is
                                // B's id; with no apply doctor, doctors is [B] and the else branch
                                // reads index 0.
                                if (doctorList.doctorDatas.size() > 0 && doctors.size() > 1) {
                                    doctorList.doctorDatas.get(0).pridoc = true;
                                    privateDocID = doctors.get(1).doctorId;
                                } else if (doctorList.doctorDatas.size() > 0) {
                                    doctorList.doctorDatas.get(0).pridoc = true;
                                    privateDocID = doctors.get(0).doctorId;
                                }

                            }
                            // map must be rebuilt before the page request because requestByPost
                            // reads the field map, which carries currentPage and the specialty
                            // filter.
                            setDoc();
                            try {
                                AnsynHttpRequest.requestByPost(getActivity(),
                                        "https://app.clinic.example/doctor/request", "", callbackData,
                                        16, map, false, false,
                                        new ResultInfoParser());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    break;
                case 111:
                    // doctorsTemp is the list the DoctorsAdapter was built with, so it is refilled
                    // in place rather than replaced.
                    doctorsTemp.clear();
                    ArrayList<DoctorListBean.DoctorBean> list =
                            (ArrayList<DoctorListBean.DoctorBean>) msg.obj;
                    for (int i = 0; i < list.size(); i++) {
                        doctorsTemp.add(list.get(i));
                    }
                    mAdapter.notifyDataSetChanged();
                    onBaseActivityListener.dismissMDialog();
                    if (!refresh) {
                        onBaseActivityListener.dismissMDialog();
                    } else {
                        refresh = false;
                        mPullRefreshListView.onRefreshComplete();
                    }


                    // Marks the data as loaded so returning to this fragment does not reload;
                    // onItemClick clears it again.
                    refluse = true;
                    break;

            }
        }
    };
    /**
     * Specialty names shown by PopAdapter; it stays empty until the 784 response fills it.
     */
    private List<String> list = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_health_doctors, null);
        mInflater = inflater;
        return mContentView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement OnBaseActivityListener, which supplies the loading
        // dialog; any other activity fails with a ClassCastException here.
        onBaseActivityListener = (OnBaseActivityListener) activity;
        mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        back = (TextView) mContentView.findViewById(R.id.back);
        back.setText("全部医生");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Views and lists are rebuilt only when refluse is false, that is, on first display or
        // after returning from the details screen.
        if (!refluse) {
            initView();
            doApplyDoc();
        }

        // Touch mode 2: the sliding menu cannot be opened by swiping
        ((BaseSlidingFragmentActivity) getActivity()).getSlidingMenu().setTouchModeAbove(2);
        super.onResume();
    }

    /**
     * Must be called before the first onResume, because initView copies imageLoader, options and
     * the listener into the bean handed to DoctorsAdapter. Photos fall back to doc_default, are
     * cached on disc but not in memory, and are drawn with rounded corners of radius 60 in
     * RGB_565.
     */
    public void setImgLoad(ImageLoader imageLoader,
                           ImageLoadingListener animateFirstListener) {
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.doc_default)
                .showImageForEmptyUri(R.drawable.doc_default).showImageOnFail(R.drawable.doc_default)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(60))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        (this).options = options;
        this.imageLoader = imageLoader;
        this.animateFirstListener = animateFirstListener;

    }

    /**
     * Creates new lists and a new adapter each time it runs, so any doctors shown before are
     * dropped until the load chain finishes.
     */
    private void initView() {
        imageLoaderBean = new ImageLoaderBean();
        imageLoaderBean.imageLoader = imageLoader;
        imageLoaderBean.options = options;
        imageLoaderBean.animateFirstListener = animateFirstListener;

        appContext = AnyCheckApplication.getInstance();
        more = (ImageView) mContentView.findViewById(R.id.more);
        more.setOnClickListener(this);
        mLanguage = getResources().getConfiguration().locale.getLanguage();

        mPullRefreshListView = (PullToRefreshListView) mContentView
                .findViewById(R.id.frame_listview_doctors);
        // BOTH enables pull-down for reload and pull-up for the next page, handled in the listener
        // below.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Pull down reloads from the start, pull up loads the next page
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    refresh = true;
                    doApplyDoc();
                } else {
                    refresh = true;
                    // Example: with pageNum 3 and currentPage 3 no request is made; instead
                    // message 222 ends the animation and a "no more data" toast is shown.
                    if (currentPage < doctorList.pageNum) {
                        currentPage++;
                        setDoc();
                        try {
                            AnsynHttpRequest.requestByPost(getActivity(),
                                    "https://app.clinic.example/doctor/request", "", callbackData,
                                    16, map, false, false,
                                    new ResultInfoParser());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Message mess = new Message();
                        mess.what = 222;
                        mHandler.sendMessage(mess);
                        Toast.makeText(getActivity(), "没有更多的数据了", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        // An empty DoctorListBean keeps doctorList usable by the pull-up handler before the first
        // page arrives.
        doctorList = new DoctorListBean();
        applydoctors = new DoctorListBean.DoctorBean();
        Pridoctors = new DoctorListBean.DoctorBean();
        doctorsTemp = new ArrayList<DoctorListBean.DoctorBean>();
        doctors = new ArrayList<DoctorListBean.DoctorBean>();
        actualListView = mPullRefreshListView.getRefreshableView();

        // The adapter reads doctorsTemp, not doctors; the two only match after message 111 has
        // copied one into the other.
        mAdapter = new DoctorsAdapter(doctorsTemp, mContext, imageLoaderBean);
        actualListView.setOnItemClickListener(this);
        actualListView.setAdapter(mAdapter);
        actualListView.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
        actualListView.setVisibility(View.VISIBLE);

    }

    /**
     * Sends request 19 for the account's private doctors; it is called only from the 274 branch of
     * the handler.
     */
    public void doPrivateDoc() {
        Map<String, String> mapJson = new HashMap<String, String>();
        mapJson.put("accountId", appContext.accountId + "");
        try {
            AnsynHttpRequest.requestByPost(getActivity(),
                    "https://app.clinic.example/doctor/private", "", callbackData, 19,
                    mapJson, false, false, new ResultInfoParser());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the load chain with request 274; the filter and page come later from DoctorQuery and
     * currentPage in setDoc.
     */
    public void doApplyDoc() {
        Map<String, String> mapJson = new HashMap<String, String>();
        mapJson.put("accountId", appContext.accountId + "");
        // During a pull-to-refresh the pull animation already shows progress, so the modal dialog
        // is shown only for other loads.
        if (!refresh) {
            onBaseActivityListener.showMDialog("加载中...");
        }

        try {
            AnsynHttpRequest.requestByPost(getActivity(),
                    "https://app.clinic.example/doctor/apply", "", callbackData, 274,
                    mapJson, false, false, new ResultInfoParser());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // LongClick is never set in this class, so it stays false and every click opens the
        // details screen.
        if (!LongClick) {
            Intent intent = new Intent(mContext, DoctorsDetailsActivity.class);
            Bundle bundle = new Bundle();
            // Clearing refluse makes onResume reload the list when the user comes back from the
            // details screen.
            refluse = false;
            // The position is lowered by one to index doctors, which assumes one header row is
            // placed before the first doctor in the refreshable ListView.
            bundle.putSerializable("doctor", doctors.get(position - 1));
            intent.putExtras(bundle);

            startActivity(intent);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more:
                // The "more" button toggles the popup: a visible popup is dismissed, otherwise a
                // new one is built and shown, and the window is dimmed.
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                } else {
                    initmPopupWindowView();
                    // 显示窗口
                    popupwindow.showAsDropDown(v, 0, 0);
                    setBackGroundDard(true);
                    // Specialties are requested only once; later popups reuse the names already in
                    // list.
                    if (list.size() == 0) {
                        Map<String, String> orgParams = new HashMap<String, String>();
                        orgParams.put("orgCode", appContext.orgCode);
                        try {
                            System.out.println("--找医生列表-------");
                            AnsynHttpRequest.requestByPost(getActivity(),
                                    "https://app.clinic.example/doctor/specialty", "",
                                    callbackData, 784, orgParams, false,
                                    false, new ResultInfoParser());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:

                break;
        }

    }

    /**
     * Dims the whole window to 60% opacity while the popup is open; the popup's dismiss listener
     * restores full opacity.
     */
    private void setBackGroundDard(boolean isDard) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        if (isDard) {
            lp.alpha = 0.6f;
        } else {
            lp.alpha = 1f;
        }
        getActivity().getWindow().setAttributes(lp);
    }

    /***
     * 初始化popupwindow弹出窗口
     */
    public void initmPopupWindowView() {
        // 获取自定义布局文件的视图
        View customView = getActivity().getLayoutInflater().inflate(R.layout.doctor_popview, null,
                false);
        // The popup spans the full screen width and half the screen height, for example 1920 × 5 /
        // 10 = 960 pixels on a 1920-pixel-high screen.
        popupwindow = new PopupWindow(customView, DensityUtil.getScreenWidth(getActivity()),
                DensityUtil.getScreenHeight(getActivity()) * 5 / 10);
        initPopViews(customView);
        // 设置动画
        popupwindow.setAnimationStyle(R.style.AnimationFade);
        popupwindow.setFocusable(true);
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setBackGroundDard(false);

            }
        });
        // Any touch on the popup content dismisses it and drops the reference, so the next click
        // on "more" builds a new popup.
        customView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                }
                return false;
            }
        });

    }

    private void initPopViews(View customView) {

        ListView listview = (ListView) customView.findViewById(R.id.plan_listview);
        // The adapter is given clickid so the last chosen specialty is highlighted when the popup
        // is opened again.
        adapter = new PopAdapter(list, clickid);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupwindow.dismiss();
                // doctors is refilled here with the last apply and private doctors, but
                // doApplyDoc's 274 response clears and rebuilds it anyway.
                doctors.clear();
                doctors.add(applydoctors);
                doctors.add(Pridoctors);

                // Position 0 is the "all doctors" entry, so it clears the filter; any other
                // position uses the specialty name both as the filter and as the title.
                if (position == 0) {
                    DoctorQuery = "";
                    back.setText("全部医生");
                } else {

                    DoctorQuery = list.get(position);
                    back.setText(list.get(position));
                }
                clickid = position;
                doApplyDoc();

            }
        });
    }

    /**
     * Rebuilds the shared map field for the page request: orgCode, accountId, a JSON dataJson
     * holding currentPage and pageSize, and a JSON queryJson holding the specialty filter.
     */
    private void setDoc() {
        Map<String, String> mapJson = new HashMap<String, String>();
        mapJson.put("currentPage", currentPage + "");
        // The page size is fixed at 10; the server's pageNum in the response determines when
        // pull-up stops.
        mapJson.put("pageSize", "10");
        String dataJson = JsonUtil2.getJsonStringByEntity(mapJson);
        Map<String, String> Json = new HashMap<String, String>();
        Json.put("specialties", DoctorQuery);
        String queryJson = JsonUtil2.getJsonStringByEntity(Json);
        map = new HashMap<String, String>();
        map.put("orgCode", appContext.orgCode);
        map.put("dataJson", dataJson);
        map.put("queryJson", queryJson);
        map.put("accountId", appContext.accountId + "");

    }

    /**
     * Adapter for the specialty popup; it shares the fragment's list, so notifyDataSetChanged
     * after the 784 response shows the new names.
     */
    class PopAdapter extends BaseAdapter {
        private List<String> list;
        /**
         * Index of the selected row, which is highlighted in getView.
         */
        private int position;

        public PopAdapter(List<String> list, int id) {
            this.list = list;
            this.position = id;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Rows are recycled, so the background must be set for every row, including resetting
            // unselected rows to transparent.
            ViewPop holder = null;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.doctor_popview_item, null);
                holder = new ViewPop();
                view.setTag(holder);
                holder.title = (TextView) view.findViewById(R.id.text1);
            } else {
                holder = (ViewPop) view.getTag();
            }
            try {
                // Highlight the currently selected entry
                if (this.position == position) {
                    // The opaque light-green tint marks the selected specialty; 0 makes the other
                    // rows transparent.
                    view.setBackgroundColor(0xffd9ebd5);
                } else {
                    view.setBackgroundColor(0);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            holder.title.setText(list.get(position).toString());
            return view;
        }

        class ViewPop {
            TextView title;
        }
    }
}
