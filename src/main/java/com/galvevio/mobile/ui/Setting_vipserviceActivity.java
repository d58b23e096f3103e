/*
 * Shows the VIP packages linked to the current account and lets the user redeem a VIP code. Both
 * actions post to the server through AnsynHttpRequest with request codes 69 (package list) and 70
 * (code check), and both share one callback. The callback stores the request code in urlType and
 * forwards the parsed result to mHandler, which branches on that code. A successful code check
 * triggers a new list request, and tapping a row opens the package's viewUrl in
 * vipservice_WebviewActivity.
 */
package com.galvevio.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.vipServiceListviewAdapter;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ImageLoaderBean;
import com.galvevio.mobile.bean.VipCheckResultInfo;
import com.galvevio.mobile.bean.ViplistResultBean;
import com.galvevio.mobile.bean.receiveSingleVipBean;
import com.galvevio.mobile.bean.viplistResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.parser.VipCheckParser;
import com.galvevio.mobile.parser.viplistResultInfoParser;
import com.galvevio.mobile.ui.fragment.vipservice_WebviewActivity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class Setting_vipserviceActivity extends BaseActivity implements
		View.OnClickListener, android.widget.AdapterView.OnItemClickListener {
	private TextView back;
	private AnyCheckApplication appContext;// 全局Context
	public DisplayImageOptions options; // 设置图片显示相关参数
	private ImageLoaderBean imageLoaderBean;

	/**
	 * Pull-to-refresh is turned off in onCreate, so this view is used only as a plain list
	 * container.
	 */
	private PullToRefreshListView lsitview;
	private vipServiceListviewAdapter mAdapter;
	/**
	 * This list is owned by the activity and handed to mAdapter, so it is filled by clear and add
	 * rather than replaced, and notifyDataSetChanged then refreshes the rows.
	 */
	private ArrayList<receiveSingleVipBean> Viplist = new ArrayList<receiveSingleVipBean>();
	private ListView actualListView;

	private Button change;
	private EditText vipcode;
	private TextView VIPstatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vipservice);
		back = (TextView) findViewById(R.id.back);
		lsitview = (PullToRefreshListView) findViewById(R.id.listview1);

		change = (Button) findViewById(R.id.change);
		vipcode = (EditText) findViewById(R.id.vipcode);
		VIPstatus = (TextView) findViewById(R.id.VIPstatus);
		back.setOnClickListener(this);
		change.setOnClickListener(this);
		initView();

		lsitview.setMode(PullToRefreshBase.Mode.DISABLED);
		lsitview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		actualListView = lsitview.getRefreshableView();

		// Built after initView has replaced Viplist, so the adapter holds the same list instance
		// that the handler later fills.
		mAdapter = new vipServiceListviewAdapter(aActivity, imageLoaderBean, Viplist);

		actualListView.setOnItemClickListener(this);
		actualListView.setAdapter(mAdapter);
	}

	private void initView() {
		appContext = AnyCheckApplication.getInstance();
		Viplist=new ArrayList<receiveSingleVipBean>();

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.my_logo)
				.showImageForEmptyUri(R.drawable.my_logo)
				.showImageOnFail(R.drawable.my_logo).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(0))

				.build();
		// Bundles the application-wide image loader and listener with the rounded-logo options so
		// the adapter can load package images.
		imageLoaderBean = new ImageLoaderBean();
		imageLoaderBean.imageLoader = appContext.imageLoader;
		imageLoaderBean.options = options;
		imageLoaderBean.animateFirstListener = appContext.animateFirstListener;
		getViplist();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void getViplist() {

		HashMap<String, String> mapJson = new HashMap<String, String>();
		mapJson.put("currentPage", "1");
		mapJson.put("pageSize", "100");
		// An accountId of 0 is treated as no account, and the key is then left out of the request.
		if (appContext.accountId != 0)
			mapJson.put("accountId", appContext.accountId + "");
		showMyDialog(true);
		try {
			// request code 69: VIP package list
			AnsynHttpRequest.requestByPost(this, "https://app.vendor.example/vip/package/list",
					"", callbackData, 69, mapJson, false,
					false, new viplistResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.change:
			String code = vipcode.getText().toString();
			// An empty code stops here with a toast and no request is sent.
			if (code.equals("") || code == null) {
				toast("VIP码不能为空");
				return;
			}
			submitCode(code);
			break;
		}

	}

	/**
	 * Sends the code as the "password" field. The outcome arrives in mHandler as request 70.
	 */
	private void submitCode(String code) {
		HashMap<String, String> mapJson = new HashMap<String, String>();
		mapJson.put("password", code);
		if (appContext.accountId != 0)
			mapJson.put("accountId", appContext.accountId + "");
		showMyDialog(true);
		try {
			// request code 70: VIP code check
			AnsynHttpRequest.requestByPost(this, "https://app.vendor.example/vip/package/check",
					"", callbackData, 70,
					mapJson, false, false, new VipCheckParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Http request CallBack
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {

		// Called with the request code as url. A non-null result is posted with what=1; a null
		// result is posted with what set to the request code, 69 or 70, which the handler's
		// default branch ignores.
		@Override
		public void back(AutoType data, int url) {
			showMyDialog(false);
			// Stored before posting so the handler can tell which parser produced msg.obj. Because
			// the field is shared, it holds the code of the most recent callback.
			urlType = url;
			if (data != null) {
				try {
					mHandler.obtainMessage(1, data).sendToTarget(); // 成功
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

	private int urlType;
	/**
	 * Runs on the thread that created the activity, so the list and the views are only touched
	 * there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case -1:
				showMyDialog(false);
				toast("获取数据失败");
				break;
			case 1:
				System.out.println("msg.obj=11=" + msg.obj);
				showMyDialog(false);
				// Cast to viplistResultInfo matches the parser given to request 69; getDataJson is
				// then parsed again with Gson into ViplistResultBean.
				if (urlType == 69) {
					viplistResultInfo result = (viplistResultInfo) msg.obj;
					String temp = result.getDataJson();

					Gson g = new Gson();
					ViplistResultBean resultbean = g.fromJson(temp,
							ViplistResultBean.class);
					// An empty content list leaves the current rows and the status text unchanged.
					if (resultbean.getContent().size() != 0) {
						int size = resultbean.getContent().size();
						Viplist.clear();
						for (int i = 0; i < size; i++) {
							Viplist.add(resultbean.getContent().get(i));
						}
						// Assumes the list's parent is a LinearLayout. A weight of 1 lets the list
						// take up the remaining height once it has rows.
						LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) lsitview
								.getLayoutParams(); // 取列表控件当前的布局参数
						linearParams.weight = 1.0f;
						lsitview.setLayoutParams(linearParams);
						
						// For example, three packages give "您已开通 3 VIP服务".
						VIPstatus.setText("您已开通 "+size+" VIP服务");
						mAdapter.notifyDataSetChanged();
					}
				} else if (urlType == 70) {

					VipCheckResultInfo result = (VipCheckResultInfo) msg.obj;
					if (result.isResult()) {
						// On success the package list is fetched again, so a newly redeemed
						// package appears without leaving the screen.
						getViplist();
					} else {
						String code;
						System.out.println("result.isResult()=="+result.isResult());
						// Maps the server code to a message: "noRecord" means the code does not
						// exist, "exist" means it was already verified, and anything else is a
						// generic failure.
						if (result.getCode().equals("noRecord"))
							code="此VIP码不存在!";
						else if (result.getCode().equals("exist"))
							code="此VIP码已验证!";
						else
							code="兑换失败";
						toast(code);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped position is reduced by one before indexing Viplist, so position 1 opens the
		// first package.
		String url=Viplist.get(position-1).getViewUrl();
		
		Intent intent=new Intent(this,vipservice_WebviewActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
		
	}

}
