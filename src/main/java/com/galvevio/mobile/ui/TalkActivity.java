/*
 * Runs a chat screen between the signed-in member and the doctor whose id arrives in the launching
 * intent. History pages are fetched by POST, either the member-and-doctor thread or all of the
 * doctor's records depending on ALLHISTORY. Every reply lands in callbackData, which routes on the
 * request code, merges the page into chart2doclist and posts message 1 to mHandler, which copies
 * it into mainlist, the list the adapter was built on. The refresh flag is shared state: a
 * pull-down sets it, it decides whether the loading dialog shows and whether the list jumps to its
 * end, and mHandler clears it. A typed message is appended locally first and then posted.
 */
package com.galvevio.mobile.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.PushUtil;
import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.TalkViewAdapter;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ImageLoaderBean;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.Chart2DocListBean;
import com.galvevio.mobile.jsonBean.Chart2DocListBean.Chart2docBean;
import com.galvevio.mobile.parser.Parser;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.util.DateFormatUtil;
import com.galvevio.mobile.util.JsonUtil;
import com.galvevio.mobile.widget.SlidingButton;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

/**
 * Handles its own clicks through onClick, which the five input and history buttons registered in
 * onCreate share; the header back button has its own listener.
 */
public class TalkActivity extends InstrumentedActivity implements View.OnClickListener {
	

	private ListView actualListView;

	private ImageLoaderBean imageLoaderBean;// 图片加载
	protected AnyCheckApplication appContext;

	private ProgressDialog mProgressDlg;
	private TextView mLockSlot;
	private SlidingButton mSlidingButton;
	private LinearLayout mScreen;
	private int mWidth;
	public Dialog loadingDialog = null;
	private boolean mCatchKey = false;
	String doc_id;

	private RelativeLayout mTitleFloatingView;

	private LinearLayout talk_history;
	private LinearLayout talk_Layout1;
	private LinearLayout talk_Layout2;
	private ImageView talk_input;
	private EditText edit_input;
	private TextView talk_send;
	private ImageView talk_output;
	private ImageView persion_history;
    private ImageView all_history;
    
    /**
     * True after the all-history button and false at start or after the member-history button; a
     * pull-down reads it to pick which request fetches the next page.
     */
    private boolean ALLHISTORY;
	private InputMethodManager imm;

	private PullToRefreshListView mPullRefreshListView;
	private TalkViewAdapter adapter;

    private ArrayList<Chart2DocListBean.Chart2docBean> chart2doclistTemp;// 保存每次拉到的数据，临时
	private ArrayList<Chart2DocListBean.Chart2docBean> chart2doclist;// 总的数据目录，翻页时累加
	private ArrayList<Chart2DocListBean.Chart2docBean> mainlist;// 主视图显示的数据，为注意是动态变化的，每次更新界面都会动态变化
	private Chart2DocListBean chart2DocListBean;// 从后台拉回来的一切的实体bean

	/**
	 * Set only by a pull-down; while true, requests skip the loading dialog and mHandler ends the
	 * pull instead of scrolling to the newest item.
	 */
	private boolean refresh = false;

	
	private LinearLayout mBanner;
	private RelativeLayout lockwindow;
	
	protected LayoutInflater mLayoutInflater;
	
	/**
	 * Total page count from the last successful history reply; it starts at 0, so a pull before
	 * any reply finds currentPage 1 >= 0 and stops.
	 */
	private int PageNum;
	/**
	 * Page last requested, overwritten by the page number each successful reply reports; the
	 * history buttons reset it to 1.
	 */
	private int currentPage = 1;
	
	
	@Override
	public void onBackPressed() {
		// Hands result code 200 back to the caller before closing, the same result the header back
		// button sets.
		Intent intentLogin = new Intent();
		setResult(200, intentLogin);
		finish();
		super.onBackPressed();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_talk);
		appContext = AnyCheckApplication.getInstance();
		imageLoaderBean = new ImageLoaderBean();
		
		chart2doclistTemp = new ArrayList<Chart2docBean>();
		chart2DocListBean = new Chart2DocListBean();
		chart2doclist = new ArrayList<Chart2docBean>();
		mainlist = new ArrayList<Chart2docBean>();
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 获得inputManager实例
		
		talk_history = (LinearLayout) findViewById(R.id.talk_history);
		talk_history.setBackgroundResource(R.drawable.persion_history);


		talk_Layout1 = (LinearLayout) findViewById(R.id.talk_Layout1);
		talk_Layout2 = (LinearLayout) findViewById(R.id.talk_Layout2);
		talk_input = (ImageView) findViewById(R.id.talk_input);
		edit_input = (EditText) findViewById(R.id.edit_input);
		talk_send = (TextView) findViewById(R.id.talk_send);
		talk_output = (ImageView) findViewById(R.id.talk_output);
		persion_history = (ImageView) findViewById(R.id.persion_history);
		all_history = (ImageView) findViewById(R.id.all_history);
		header_title = (TextView) findViewById(R.id.header_title);
		talk_input.setOnClickListener(this);

		persion_history.setOnClickListener(this);
		all_history.setOnClickListener(this);
		talk_output.setOnClickListener(this);
		talk_send.setOnClickListener(this);
		
		

		

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Only pulling down from the top is enabled, and it loads older pages rather than
		// reloading the current one.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		// 下拉加载更早的记录
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 设置文字
				String label = DateUtils.formatDateTime(TalkActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					refresh = true;

                    // With PageNum 3 and currentPage 3 no request is made; message 2 only closes
                    // the pull indicator.
                    if (currentPage >= PageNum) {
                        Message mess = new Message();
                        mess.what = 2;
                        mHandler.sendMessage(mess);
                        toast("没有更多记录了");
                    } else {
                        // The page is advanced before the request; a successful reply then
                        // replaces it with the page number the reply carries.
                        currentPage++;
                        if(ALLHISTORY)
                            getAllHistoryData(currentPage + "", "10", new ResultInfoParser(), callbackData);
                        else
                        getPersionHistoryData(currentPage + "", "10", new ResultInfoParser(), callbackData);
                    }
				}
			}
		});

		// Stub, empty and failed images all use the same icon; RGB_565 stores two bytes per pixel
		// instead of four, and the rounded displayer uses radius 300.
		this.imageLoaderBean.options = new DisplayImageOptions.Builder().showStubImage(R.drawable.talk_send_icon)// 加载中显示的图片
				.showImageForEmptyUri(R.drawable.talk_send_icon) // url为空的时候显示的图片
				.showImageOnFail(R.drawable.talk_send_icon) // 加载失败时显示的图片
				.cacheInMemory(false) // 设置图像不在内存中缓存
				.cacheOnDisc(true) // 设置下载的图像是否缓存在SDCard中
				.displayer(new RoundedBitmapDisplayer(300)) // 设置成圆角图片
															// 圆角半径
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 优化内存占用
				.build();
		imageLoaderBean.imageLoader = appContext.imageLoader;
		imageLoaderBean.animateFirstListener = appContext.animateFirstListener;

		String img = getIntent().getStringExtra("doc_img");
		// doc_id names the doctor in every request this screen sends; img is only handed to the
		// adapter.
		doc_id = getIntent().getStringExtra("doc_id");

		// 获取listview实例
		actualListView = mPullRefreshListView.getRefreshableView();

		// 触摸列表时收起输入框和软键盘
		actualListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				talk_Layout1.setVisibility(View.GONE);
				talk_Layout2.setVisibility(View.VISIBLE);

				imm.hideSoftInputFromWindow(edit_input.getWindowToken(), 0);
				// Returning false leaves the touch unconsumed, so the list still scrolls after the
				// input row collapses.
				return false;
			}
		});
		// mainlist is the list the adapter is built on; mHandler and the send button change it in
		// place and then call notifyDataSetChanged.
		adapter = new TalkViewAdapter(this, mainlist, imageLoaderBean, img, doc_id,appContext);
		actualListView.setAdapter(adapter);

		header_back = (TextView) findViewById(R.id.header_back);

		header_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				Intent intentLogin = new Intent();
				setResult(200, intentLogin);
				finish();
			}
		});
		header_title.setText("医生" + getIntent().getStringExtra("doc_num"));
		// The first load is page 1 of the member-and-doctor thread; refresh is false, so the
		// dialog shows and the list later jumps to its last item.
		getPersionHistoryData(currentPage + "", "10", new ResultInfoParser(), callbackData);

		// Pairs with unregisterReceiver in onDestroy over the activity's life.
		registerMessageReceiver();
	}

	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * True between onResume and onPause; public and static so other code can ask whether this
	 * screen is showing.
	 */
	public static boolean isForeground = false;
	private MessageReceiver mMessageReceiver;

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Builds "message : <text>" plus an "extras : <text>" line only when extras is not
			// empty, and setCostomMsg just prints it; nothing reaches the chat list.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				System.out.println(extras + "-----------------extras-");
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!PushUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
				setCostomMsg(showMsg.toString());
			}
		}

	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	private void setCostomMsg(String msg) {
		System.out.println(msg + "-----------------jpush--");
	}

	/**
	 * Posts the text from the member to doc_id under code 550, whose branch in callbackData only
	 * toasts on failure.
	 */
	protected void setMessage(String message, Parser<? extends AutoType> parser, ObserverCallBack callbackData) {
		// 参数列表
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("senderId", appContext.accountId + "");
		map.put("senderType", "mem");
		map.put("revicerId", doc_id + "");
		map.put("revicerType", "doc");
		map.put("content", message);
		// 发送请求
		try {
			AnsynHttpRequest.requestByPost(this, "https://app.clinic.example/health/chart/submit", "", callbackData, 550, map, false, false, parser);// 发送消息
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Asks for one page of the doctor's records with only the doctor as account (no second
	 * account) and empty start and end times; code 294 picks the branch in callbackData.
	 */
	protected void getAllHistoryData(String currentPage, String pageSize, Parser<? extends AutoType> parser, ObserverCallBack callbackData) {
		// 先取到查询参数的json字符串
		HashMap<String, String> mapQueryJson = new HashMap<String, String>();
		mapQueryJson.put("startTime", "");
		mapQueryJson.put("endTime", "");
		mapQueryJson.put("currentPage", currentPage);
		mapQueryJson.put("pageSize", pageSize);
		String queryJson = JsonUtil.getJsonStringByEntity(mapQueryJson);
		// 参数列表
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accountId1", doc_id + "");
		map.put("account1Type", "doc");
		map.put("dataJson", queryJson);
		// 发送请求
		if (!refresh) {
			showMyDialog(true);
		}

		try {
			AnsynHttpRequest.requestByPost(this, "https://app.clinic.example/health/chart/request/record/one", "", callbackData, 294, map, false, false, parser);// 所有历史记录
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Same page query as getAllHistoryData but narrowed to the pair of member accountId and doctor
	 * doc_id, answered under code 38.
	 */
	protected void getPersionHistoryData(String currentPage, String pageSize, Parser<? extends AutoType> parser, ObserverCallBack callbackData) {
		// 先取到查询参数的json字符串
		HashMap<String, String> mapQueryJson = new HashMap<String, String>();
		mapQueryJson.put("startTime", "");
		mapQueryJson.put("endTime", "");
		mapQueryJson.put("currentPage", currentPage);
		mapQueryJson.put("pageSize", pageSize);
		String queryJson = JsonUtil.getJsonStringByEntity(mapQueryJson);
		// 参数列表
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accountId1", appContext.accountId + "");
		map.put("account1Type", "mem");
		map.put("accountId2", doc_id + "");
		map.put("account2Type", "doc");
		map.put("dataJson", queryJson);
		// 发送请求
		if (!refresh) {
			showMyDialog(true);
		}
		
		try {
			AnsynHttpRequest.requestByPost(this, "https://app.clinic.example/health/chart/request/record", "", callbackData, 38, map, false, false, parser);// 单人历史记录
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	TextView header_back;
	TextView header_lock; 
	ImageView header_right; 
	ImageView header_arrow;
	ImageView header_icon;
	TextView header_title; 

	
	// 网络请求回调
	private ObserverCallBack callbackData = new ObserverCallBack() {
		@SuppressWarnings("unchecked")
		@Override
		public void back(AutoType data, int url) {
			Log.e("TAG", "callbackData===>" + data);
			Log.e("TAG", "callbackURL===>" + url);
			// Dismissal mirrors showMyDialog(true) in the request methods, which tests refresh the
			// same way.
			if (!refresh) {
				showMyDialog(false);
			}
			switch (url) {// 根据请求码处理
			case -1:
				// A failed request, offline answered with -1 alone: a pull stops and asks for the
				// same page next time.
				if (refresh) {
					currentPage--;
					mHandler.sendEmptyMessage(2);
				}
				break;
			case 38:

				if (data != null) {
					if (((ResultInfo) data).getResult()) {
						String dataJson = ((ResultInfo) data).getDataJson();
						// After parsing, the page items are read from the static Chart2docDatas
						// list, not from the returned bean.
						chart2DocListBean = Chart2DocListBean.getDoctorListFromJson(dataJson);
						PageNum = chart2DocListBean.pageNum;
						currentPage = chart2DocListBean.currentPage;
						
						// Page 1 starts over and drops everything, locally sent messages included;
						// later pages keep the loaded items in chart2doclistTemp so they can go
						// after the older page.
						if(currentPage!=1){
							chart2doclistTemp.clear();
							for (int j = 0; j < chart2doclist.size(); j++) {
								chart2doclistTemp.add(chart2doclist.get(j));
							}
							chart2doclist.clear();
						}
						else{
							chart2doclist.clear();
							chart2doclistTemp.clear();
						}
						System.out.println("----------mess3------------");
						// Items are added in reverse and the kept ones after them: a page arriving
						// as [c, b, a] over loaded [d, e] becomes [a, b, c, d, e].
						for (int i = Chart2DocListBean.Chart2docDatas.size() - 1; i >= 0; i--) {
							chart2doclist.add(Chart2DocListBean.Chart2docDatas.get(i));
						}
						System.out.println("----------mess1------------");
						
						for (int j = 0; j < chart2doclistTemp.size(); j++) {
							chart2doclist.add(chart2doclistTemp.get(j));
						}
						System.out.println("----------mess2------------");
						// 重新加载数据
						if (chart2doclist.size() != 0) {
							Message mess = new Message();
							mess.what = 1;
							mess.obj = chart2doclist;
							mHandler.sendMessage(mess);
						}
					}
				}
				// A null or unsuccessful reply posts message 2 so a running pull ends.
				if (data == null || !((ResultInfo) data).getResult()) {
					mHandler.sendEmptyMessage(2);
				}
				break;
			case 294:

				// Same merge as case 38, applied to the all-history pages.
				if (data != null) {
					if (((ResultInfo) data).getResult()) {
						String dataJson = ((ResultInfo) data).getDataJson();
						chart2DocListBean = Chart2DocListBean.getDoctorListFromJson(dataJson);
						PageNum = chart2DocListBean.pageNum;
						currentPage = chart2DocListBean.currentPage;
						
						if(currentPage!=1){
							chart2doclistTemp.clear();
							for (int j = 0; j < chart2doclist.size(); j++) {
								chart2doclistTemp.add(chart2doclist.get(j));
							}
							chart2doclist.clear();
						}
						else{
							chart2doclist.clear();
							chart2doclistTemp.clear();
						}
						for (int i = Chart2DocListBean.Chart2docDatas.size() - 1; i >= 0; i--) {
							chart2doclist.add(Chart2DocListBean.Chart2docDatas.get(i));
						}
						
						for (int j = 0; j < chart2doclistTemp.size(); j++) {
							chart2doclist.add(chart2doclistTemp.get(j));
						}
						// 重新加载数据
						if (chart2doclist.size() != 0) {
							Message mess = new Message();
							mess.what = 1;
							mess.obj = chart2doclist;
							mHandler.sendMessage(mess);
						}
					}
				}
				if (data == null || !((ResultInfo) data).getResult()) {
					mHandler.sendEmptyMessage(2);
				}
				break;
			case 550:
				// A successful send changes nothing, because the message was already shown when it
				// was sent.
				if (data == null || !((ResultInfo) data).getResult()) {
					toast("数据请求发生异常");
				}
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Created while the activity is constructed, so it runs messages on the main thread; what 1
	 * replaces the shown list and what 2 ends a pull.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				// mainlist is cleared and refilled rather than reassigned, so the adapter keeps
				// working on the same list object.
				mainlist.clear();
				ArrayList<Chart2docBean> list = (ArrayList<Chart2docBean>) msg.obj;
				if (list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						mainlist.add(list.get(i));
					}
				}

				adapter.notifyDataSetChanged();

				// Normal loads jump to the newest item at the bottom; a pull-down instead clears
				// refresh and does not scroll.
				if (!refresh) {
					actualListView.setSelection(adapter.getCount() - 1);
				} else {
					refresh = false;
					mPullRefreshListView.onRefreshComplete();
				}
			}

			if (msg.what == 2) { // 用于结束下拉动作
				refresh = false;
				mPullRefreshListView.onRefreshComplete();
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * The URI list is static and synchronized, so each image URI fades in over 500 ms only the
	 * first time any instance in the process loads it.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Collapses the input row back to talk_Layout2 and hides the keyboard, as touching the
		// list does.
		case R.id.talk_output:
			talk_Layout1.setVisibility(View.GONE);
			talk_Layout2.setVisibility(View.VISIBLE);

			imm.hideSoftInputFromWindow(edit_input.getWindowToken(), 0);
			break;
		// Opens the input row, focuses the text field, asks for the keyboard and scrolls to the
		// last message.
		case R.id.talk_input:

			talk_Layout2.setVisibility(View.GONE);
			talk_Layout1.setVisibility(View.VISIBLE);
			edit_input.requestFocus();
			imm.showSoftInput(edit_input, 0);

			actualListView.setSelection(adapter.getCount() - 1);
			break;
		case R.id.talk_send:
			// The text is trimmed before the check, so input of only spaces counts as empty.
			final String str = edit_input.getText().toString().trim();
			if (!str.equals("")) {
				Chart2DocListBean.Chart2docBean bean = new Chart2DocListBean.Chart2docBean();
				bean.content = str;
				bean.createTime = DateFormatUtil.getNowtime();
				bean.senderId = appContext.accountId + "";
				bean.senderType = "mem";
				// Added to both lists: mainlist shows it now, and chart2doclist keeps it when an
				// older page is merged in later.
				mainlist.add(bean);
				chart2doclist.add(bean);
				// onClick already runs on the main thread, so runOnUiThread runs this at once.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
						actualListView.setSelection(adapter.getCount() - 1);
						edit_input.setText("");
					}
				});
				setMessage(str, new ResultInfoParser(), callbackData);
			} else {
				toast("不能发送空消息");
			}

			break;
		case R.id.persion_history:
            talk_history.setBackgroundResource(R.drawable.persion_history);
            // Switching view resets to page 1, so the reply clears both lists instead of merging.
            currentPage = 1;
            ALLHISTORY = false;
			getPersionHistoryData(currentPage+"", "10", new ResultInfoParser(), callbackData);
			break;
		case R.id.all_history:
			talk_history.setBackgroundResource(R.drawable.all_history);
            currentPage = 1;
            ALLHISTORY = true;
            getAllHistoryData(currentPage+"","10", new ResultInfoParser(), callbackData);
			break;
		default:
			break;

		}
	}

	public void toast(final String str) {
		// The request callback calls this on its worker thread, where a toast cannot be shown.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(TalkActivity.this, str, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * true inflates and shows a new cancelable loading dialog whose image runs
	 * dialog_my_animation; false dismisses the dialog shown last, if there is one.
	 */
	public void showMyDialog(boolean bool) {
		if (bool) {
			View v = LayoutInflater.from(this).inflate(R.layout.dialog_loading, null);
			// main layout of the dialog
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
			ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
			// main body of the dialog
			TextView view = (TextView) v.findViewById(R.id.tipTextView);
			final Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.dialog_my_animation);
			spaceshipImage.startAnimation(hyperspaceJumpAnimation);
			loadingDialog = new Dialog(this, R.style.loading_dialog);
			loadingDialog.setCancelable(true);
			loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			loadingDialog.show();
		} else {
			if (loadingDialog != null)
				loadingDialog.dismiss();
		}
	}
}
