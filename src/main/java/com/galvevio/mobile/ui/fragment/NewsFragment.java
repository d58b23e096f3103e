/*
 * Shows a grid of health news items loaded from the server and offers a search whose results
 * appear in a full-screen popup list. findNews (run on resume and on refresh tap) and the search
 * click both post through AnsynHttpRequest to the shared callbackData, tagged 48 or 305. The
 * callback stores that tag in urlType and passes the parsed ResultInfo to mHandler, which uses
 * urlType to refill either HealthList for the grid or HealthDetail for the popup. initViews must
 * run before any request, because it creates the lists, adapters and appContext that the handler
 * uses. Tapping a grid item opens the detail screen; tapping a search result opens a web view, and
 * returning from it with result code 0 rebuilds and reshows the popup.
 */
package com.galvevio.mobile.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.OnBaseActivityListener;
import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.NewsAdapter;
import com.galvevio.mobile.adapter.NewsListviewAdapter;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ImageLoaderBean;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.HealthSenseListBean;
import com.galvevio.mobile.jsonBean.HealthSenseListDetailBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.ui.BaseSlidingFragmentActivity;
import com.galvevio.mobile.ui.NewsDetailsActivity;
import com.galvevio.mobile.ui.Setting_NewsBookActivity;
import com.galvevio.mobile.util.DensityUtil;
import com.galvevio.mobile.util.JsonUtil2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * The hosting activity must implement OnBaseActivityListener and be a BaseSlidingFragmentActivity,
 * because onAttach and onResume cast it to each.
 */
public class NewsFragment extends Fragment implements View.OnClickListener {
	private View mView;
	private NewsAdapter adapt;
	public ImageLoader imageLoader;
	public DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	/**
	 * Backs the grid adapter; the same instance is cleared and refilled in place, so the adapter
	 * sees new data after notifyDataSetChanged.
	 */
	private ArrayList<HealthSenseListBean.HealthSenseList> HealthList;
	private LinearLayout Linearnew_gridView, Linearnewbook;
	private GridView new_gridView;
	private TextView newbook;
	private EditText searchEditText;
	private ImageView refluse, searchImg;
	private FragmentManager mFragmentManager;
	AnyCheckApplication appContext;

	private ImageLoaderBean imageLoaderBean;

	private View customView;
	private PopupWindow popupwindow;
	private NewsListviewAdapter mAdapter;
	/**
	 * Holds search results and is shared with each popup adapter built in initPopViews, so
	 * refilling it and notifying mAdapter updates the list.
	 */
	private ArrayList<HealthSenseListDetailBean.HealthSenseDetail> HealthDetail;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked; RESULT_CANCELED is 0, so a plain back press from the web
		// view matches. A new popup is built because the item tap dismissed the old one, and
		// HealthDetail still holds the last search results for the new adapter.
		switch (resultCode) {
		case 0:
			initmPopupWindowView();
			popupwindow.showAsDropDown(searchImg, 0, 5);
			setBackGroundDard(true);
			mAdapter.notifyDataSetChanged();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		// Reloading on every resume means that changes made in the subscription screen opened from
		// newbook show up on return.
		findNews();
		// disable the sliding menu swipe on this screen
		((BaseSlidingFragmentActivity) this.getActivity()).getSlidingMenu()
				.setTouchModeAbove(2);
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_new, null);
		mFragmentManager = this.getChildFragmentManager();
		initViews();
		return mView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private OnBaseActivityListener onBaseActivityListener;

	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the activity does not implement the listener, which is
		// later used for the loading dialog and toasts.
		onBaseActivityListener = (OnBaseActivityListener) activity;
		super.onAttach(activity);
	}

	private void initViews() {
		appContext = AnyCheckApplication.getInstance();
		// The logo is shown while loading, for an empty URI and on failure; images are cached on
		// disk only, and RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.my_logo)
				.showImageForEmptyUri(R.drawable.my_logo)
				.showImageOnFail(R.drawable.my_logo).cacheInMemory(false)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		imageLoader = appContext.imageLoader;
		animateFirstListener = appContext.animateFirstListener;
		HealthDetail = new ArrayList<HealthSenseListDetailBean.HealthSenseDetail>();
		// Bundles the loader, options and listener so the grid and popup adapters receive one
		// shared object.
		imageLoaderBean = new ImageLoaderBean();
		imageLoaderBean.imageLoader = imageLoader;
		imageLoaderBean.options = options;
		imageLoaderBean.animateFirstListener = animateFirstListener;
		Linearnew_gridView = (LinearLayout) mView
				.findViewById(R.id.Linearnew_gridView);
		Linearnewbook = (LinearLayout) mView.findViewById(R.id.Linearnewbook);
		newbook = (TextView) mView.findViewById(R.id.newbook);
		newbook.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		searchEditText = (EditText) mView.findViewById(R.id.searchEditText);
		// The cursor stays hidden until the field is tapped, which onClick handles.
		searchEditText.setCursorVisible(false);
		refluse = (ImageView) mView.findViewById(R.id.refluse);
		searchImg = (ImageView) mView.findViewById(R.id.searchImg);
		searchEditText.setOnClickListener(this);
		newbook.setOnClickListener(this);
		refluse.setOnClickListener(this);
		searchImg.setOnClickListener(this);
		searchImg.setVisibility(View.GONE);
		new_gridView = (GridView) mView.findViewById(R.id.new_gridView);
		new_gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Created before the adapter and before onResume sends any request, so the handler never
		// touches a null list.
		HealthList = new ArrayList<HealthSenseListBean.HealthSenseList>();
		adapt = new NewsAdapter(getActivity(), HealthList, imageLoaderBean);
		new_gridView.setAdapter(adapt);
		new_gridView.setOnItemClickListener(new ItemClickEvent());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newbook:
			Intent intent = new Intent(getActivity(),
					Setting_NewsBookActivity.class);
			startActivity(intent);
			break;
		case R.id.searchEditText:
			searchEditText.setCursorVisible(true);
			break;
		case R.id.refluse:
			findNews();
			break;
		case R.id.searchImg:
			// Asks for page 1 with 10 results; paging goes in as a JSON string under dataJson,
			// while query and orgCode are plain fields. Request code 305 selects the search branch
			// in mHandler.
			HashMap<String, String> mapJson = new HashMap<String, String>();
			mapJson.put("currentPage", "1");
			mapJson.put("pageSize", "10");
			String dataJson = JsonUtil2.getJsonStringByEntity(mapJson);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("dataJson", dataJson);
			map.put("query", searchEditText.getText().toString());
			map.put("orgCode", appContext.orgCode);
			// The dialog is dismissed in callbackData.back whatever the outcome.
			onBaseActivityListener.showMDialog("加载中...");
			try {
				AnsynHttpRequest
						.requestByPost(getActivity(),
								"https://app.company.example/health/sense/search", "",
								callbackData, 305, map,
								false, false, new ResultInfoParser());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Set by the callback and read by the handler, so the handler branches on the tag of the most
	 * recently delivered callback rather than on anything in the message.
	 */
	private int urlType;
	private ObserverCallBack callbackData = new ObserverCallBack() {
		@Override
		public void back(AutoType data, int url) {
			Log.e("zz", "111111===>" + data);
			Log.e("zz", "111111url===>" + url);
			onBaseActivityListener.dismissMDialog();
			urlType = url;
			if (data != null) {
				try {
					mHandler.obtainMessage(1, data)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Exception", "Exception", e);
				}
			} else {
				Message msg = new Message();
				msg.what = url;
				mHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * A no-argument Handler binds to the Looper of the thread constructing the fragment, so the
	 * view updates in handleMessage run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				onBaseActivityListener.dismissMDialog();
				onBaseActivityListener.toast("获取数据失败");
				break;
			case 1:
				ResultInfo result = (ResultInfo) msg.obj;
				if (urlType == 48) {
					if (result.getResult()) {
						String dataJson = result.getDataJson();
						if (dataJson != null) {
							HealthList.clear();
							HealthSenseListBean healthSenseList = HealthSenseListBean
									.getHealthSenseListFromJson(dataJson);
							System.out
									.println("healthSenseList.healthSenseDatas=="
											+ healthSenseList.healthSenseDatas
													.size());
							for (HealthSenseListBean.HealthSenseList account : healthSenseList.healthSenseDatas) {
								System.out.println("account.toString()==="
										+ account.toString());
								// When an account is signed in (accountId non-zero), only
								// subscribed items are kept; a guest sees all. For example, 5
								// items with 2 subscribed leave 2 cells in the grid.
								if (appContext.accountId != 0) {
									if (account.subscribe) {
										HealthList.add(account);
									}
								} else {
									HealthList.add(account);
								}
							}
							// An empty result swaps the grid for the layout holding the newbook
							// link to subscription settings.
							if (HealthList.size() == 0) {
								Linearnewbook.setVisibility(View.VISIBLE);
								Linearnew_gridView.setVisibility(View.GONE);
							} else {
								Linearnew_gridView.setVisibility(View.VISIBLE);
								Linearnewbook.setVisibility(View.GONE);
							}
							adapt.notifyDataSetChanged();
						}
					}
				} else if (urlType == 305) {
					if (result.getResult()) {
						String dataJson = result.getDataJson();
						// The activity can be gone when a late response arrives, and the popup and
						// window dimming both need it.
						if (dataJson != null && getActivity() != null) {
							// The popup and its adapter are created first; the adapter holds
							// HealthDetail, so filling the list afterwards and notifying shows the
							// results.
							initmPopupWindowView();
							popupwindow.showAsDropDown(searchImg, 0, 5);
							setBackGroundDard(true);
							HealthDetail.clear();
							HealthSenseListDetailBean healthSenseDetail = HealthSenseListDetailBean
									.getHealthSenseListDetailFromJson(dataJson);
							for (HealthSenseListDetailBean.HealthSenseDetail detail : healthSenseDetail.healthSenseDatas) {
								HealthDetail.add(detail);
							}
							mAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}

		}
	};

	/**
	 * An alpha of 0.8 dims the whole window behind the popup; the dismiss listener set in
	 * initmPopupWindowView restores 1.0.
	 */
	private void setBackGroundDard(boolean isDark) {
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		if (isDark) {
			lp.alpha = 0.8f;
		} else {
			lp.alpha = 1.0f;
		}
		getActivity().getWindow().setAttributes(lp);
	}

	public void initmPopupWindowView() {
		// Each call inflates a fresh view and popup and, through initPopViews, replaces mAdapter,
		// so popupwindow and mAdapter always refer to the latest instances.
		customView = getActivity().getLayoutInflater().inflate(
				R.layout.search_popview, null, false);

		// 创建PopupWindow实例,宽高为屏幕宽高
		popupwindow = new PopupWindow(customView, DensityUtil.getScreenWidth(
				getActivity()), DensityUtil.getScreenHeight(getActivity()));
		initPopViews(customView);
		// 设置动画效果
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(false);
		popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setBackGroundDard(false);
			}
		});
		// Receives touches that child views do not consume; such a touch dismisses the popup and
		// clears the field, and returning false leaves the event unconsumed.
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

		// The content view must be focusable in touch mode for the key listener below to receive
		// the back key.
		customView.setFocusable(true);
		customView.setFocusableInTouchMode(true);
		customView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (popupwindow != null && popupwindow.isShowing()) {
						popupwindow.dismiss();
						popupwindow = null;
					}
				}

				return false;
			}
		});
	}

	private void initPopViews(View customView) {
		ListView listview = (ListView) customView
				.findViewById(R.id.plan_listview);
		mAdapter = new NewsListviewAdapter(getActivity(), imageLoaderBean,
				HealthDetail);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				popupwindow.dismiss();
				// Position indexes HealthDetail, the list the popup adapter shows.
				String url = HealthDetail.get(position).url;
				// relative paths are resolved against the server host
				if (!url.startsWith("http")) {
					// For example a path of /news/7 gets the fixed host prepended, while any value
					// starting with http, including https, passes through unchanged.
					url = "http://app.company.example" + url;
				}
				Intent intent = new Intent(getActivity(),
						HealthManager_WebviewActivity.class);
				intent.putExtra("url", url);
				// Request code 0, but onActivityResult reopens the popup based on result code 0
				// only.
				startActivityForResult(intent, 0);
			}
		});
	}
	/**
	 * 获取新闻
	 */
	private void findNews() {
		// Asks for page 1 with up to 30 items; accountId is sent only for a signed-in account, and
		// code 48 selects the list branch in mHandler.
		HashMap<String, String> mapJson = new HashMap<String, String>();
		mapJson.put("currentPage", "1");
		mapJson.put("pageSize", "30");
		String queryJson = JsonUtil2.getJsonStringByEntity(mapJson);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("dataJson", queryJson);
		map.put("orgCode", appContext.orgCode);
		if (appContext.accountId != 0) {
			map.put("accountId", appContext.accountId + "");
		}

		try {
			AnsynHttpRequest.requestByPost(getActivity(),
					"https://app.company.example/health/sense/list", "", callbackData,
					48, map, false,
					false, new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	class ItemClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			// Position indexes HealthList, the list behind the grid adapter; appending an empty
			// string turns the id and name into strings, so a null name is sent as "null".
			String id = HealthList.get(position).senseId + "";
			String title = HealthList.get(position).name + "";

			Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("title", title);
			startActivity(intent);
		}
	}

}
