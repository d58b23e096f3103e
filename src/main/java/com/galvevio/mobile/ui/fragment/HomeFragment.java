/*
 * Home screen fragment that shows a five-row list of health measures and, for a logged-in account,
 * fetches the latest level of each measure one after another, turning each level into a progress
 * value on its row. Header buttons and list taps open feature screens. With no account logged in,
 * they open the login screen with a request code instead, and onActivityResult resumes the same
 * action after a successful login. One callback object handles both the chained latest-data
 * requests and the private-doctor lookup, and it tells them apart by request id. Opening the side
 * menu can also show a one-time guide overlay.
 */
package com.galvevio.mobile.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.HealthRecordAdapter;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.HealthRecordValueBean;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.DoctorListBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.ui.BaseSlidingFragmentActivity;
import com.galvevio.mobile.ui.DoctorsDetailsActivity;
import com.galvevio.mobile.ui.HealthCheckActivity;
import com.galvevio.mobile.ui.HealthManagerTabActivity;
import com.galvevio.mobile.ui.HealthRecordActivity;
import com.galvevio.mobile.ui.LoginActivity;
import com.galvevio.mobile.ui.ShopActivity;
import com.galvevio.mobile.ui.fragment.healthcheck4.FragmentBase;
import com.galvevio.mobile.util.Constants;
import com.galvevio.mobile.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class HomeFragment extends FragmentBase implements OnClickListener {
	/**
	 * Intent extra key under which the tapped HealthRecordValueBean is passed to
	 * HealthRecordActivity, both on a direct tap and after login.
	 */
	public static final String EXTRA_DATA = "extra_data";
	private boolean MARK;
	private View mView;
	private TextView titleText;
	private ListView listView;
	private ImageView home_menu, home_shopping;
	private int version = 0;
	LinearLayout header_personaldoctor, header_userplan, header_heathcheck;
	/**
	 * Replaced by the first doctor of the private-doctor response before the details screen opens.
	 */
	DoctorListBean.DoctorBean doctor = new DoctorListBean.DoctorBean();
	private HealthRecordAdapter adapter;
	/**
	 * Last tapped row, kept in a field so that after a login started from a tap (request 103) the
	 * same row can be opened.
	 */
	private HealthRecordValueBean bean;
	/**
	 * Index of the measure whose latest data is being fetched. It selects both type[mark] and
	 * beans.get(mark); onResume sets it to 0 and the callback advances it after each response.
	 */
	private int mark;
	// 0:血压，1：血氧，2：血糖，3：体温，4：体质
	private String[] type = new String[] { "xy", "xo", "xt", "tw", "tz" };

	/**
	 * Backing list for the adapter; index i holds the row for type[i], which is how a response for
	 * type[mark] updates the matching row.
	 */
	private ArrayList<HealthRecordValueBean> beans = new ArrayList<HealthRecordValueBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_home, null);
		initViews();
		return mView;
	}

	@SuppressLint("NewApi")
	public void onResume() {
		super.onResume();
		// sliding menu touch mode: 1 when logged in, 2 (disabled) otherwise
		if (AnyCheckApplication.getInstance().accountId != 0) {
			((BaseSlidingFragmentActivity) getActivity()).getSlidingMenu().setTouchModeAbove(1);
		} else {
			((BaseSlidingFragmentActivity) getActivity()).getSlidingMenu().setTouchModeAbove(2);
		}
		// Restarts the refresh chain from the first measure on every resume.
		mark = 0;
		if (AnyCheckApplication.getInstance().accountId != 0) {
			// When logged in and the adapter already exists, the existing rows are kept, so
			// progress from earlier fetches stays visible while new values load.
			if (adapter == null) {
				initData();
			}
			if (mark < type.length) {
				// Only the first request is sent here; each response then triggers the next one
				// (see callbackData).
				setProgress(mark);
			}
		} else {
			// When logged out, the rows are rebuilt with default progress and no level requests
			// are made.
			initData();
		}
		// The adapter is non-null here because either branch above created it or it already
		// existed.
		adapter.notifyDataSetChanged();
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		titleText = (TextView) mView.findViewById(R.id.title);
		listView = (ListView) mView.findViewById(R.id.list);
		home_menu = (ImageView) mView.findViewById(R.id.home_menu);
		home_menu.setOnClickListener(this);
		home_shopping = (ImageView) mView.findViewById(R.id.home_shopping);
		home_shopping.setOnClickListener(this);
		header_personaldoctor = (LinearLayout) mView.findViewById(R.id.header_personaldoctor);
		header_personaldoctor.setOnClickListener(this);
		header_userplan = (LinearLayout) mView.findViewById(R.id.header_userplan);
		header_userplan.setOnClickListener(this);
		header_heathcheck = (LinearLayout) mView.findViewById(R.id.header_heathcheck);
		header_heathcheck.setOnClickListener(this);
	}

	private void initData() {
		titleText.setText("健康服务");
		// Refills beans in place instead of replacing the list, so the adapter built below and
		// callbackData share the same list object.
		getHomeDatas();

		adapter = new HealthRecordAdapter(getActivity(), beans);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stored before the login check so that request 103 can reuse it after login.
				bean = (HealthRecordValueBean) parent.getItemAtPosition(position);
				if (AnyCheckApplication.getInstance().accountId != 0) {
					if (bean != null) {
						Intent intent = new Intent(getActivity(), HealthRecordActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra(EXTRA_DATA, bean);
						startActivity(intent);
					}
				} else {
					Intent loginIntent = new Intent(mContext, LoginActivity.class);
					// Request code 103 makes onActivityResult open this row once login returns
					// 200.
					startActivityForResult(loginIntent, 103);
				}
			}

		});
	}

	private ArrayList<HealthRecordValueBean> getHomeDatas() {
		beans.clear();
		// Every row starts at progress 18, the value shown until a level arrives for it.
		beans.add(new HealthRecordValueBean(R.drawable.check_xueya, "血压", 18));
		beans.add(new HealthRecordValueBean(R.drawable.check_xueyang, "血氧", 18));
		beans.add(new HealthRecordValueBean(R.drawable.check_xuetang, "血糖", 18));
		beans.add(new HealthRecordValueBean(R.drawable.check_tiwen, "体温", 18));
		beans.add(new HealthRecordValueBean(R.drawable.check_tizhong, "体质", 18));

		return beans;
	}

	private void setProgress(int i) {
		// This bound ends the chain: after the fifth response mark becomes 5 and no further
		// request is sent.
		if (i < type.length) {
			getHistoryLastestData(type[i], "lastest", new ResultInfoParser(), callbackData);
		}
	}

	/**
	 * Shared response handler; url is the request id, GET_HISTORYDATA_LASTEST for the per-measure
	 * chain and 19 for the private-doctor lookup.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {
		@Override
		public void back(AutoType data, int url) {
			Log.e(TAG, "callbackData===>" + data);
			Log.e(TAG, "callbackURL===>" + url);
			switch (url) {
			case Constants.GET_HISTORYDATA_LASTEST:
				if (data != null) {
					if (((ResultInfo) data).getResult()) {
						String dataJson = ((ResultInfo) data).getDataJson();
						try {
							JSONObject json = new JSONObject(dataJson);
							// The level maps to a bar value: "low" gives 19, "medium" 55 and
							// "high" 90. For example, "high" while mark is 0 sets the first row to
							// 90. Any other level leaves the row at its current value, 18 by
							// default.
							String level = json.optString("level").toString();
							if(mark>=type.length){
								return;
							}
							if (level.equals("low")) {
								beans.get(mark).progress = 19;
							} else if (level.equals("high")) {
								beans.get(mark).progress = 90;
							} else if (level.equals("medium")) {
								beans.get(mark).progress = 55;
							}

						} catch (JSONException e) {
							e.printStackTrace();
							adapter.notifyDataSetChanged();
						}
					}
					// Runs whether or not the result flag was true, so a failed measure still
					// advances the chain; a null response skips this and requests nothing further.
					try{
						if (getActivity() != null) {
							// The adapter refresh, the increment of mark and the next request all
							// run on the UI thread. This step is skipped once the fragment has no
							// activity, which ends the chain.
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									adapter.notifyDataSetChanged();
									mark++;
							        setProgress(mark);
								}
							});
						}
					}catch(Exception e){
						adapter.notifyDataSetChanged();
					}
					

				}
				break;
			// 19 is the request id passed with the private-doctor POST from onClick and
			// onActivityResult.
			case 19:
				// Closes the dialog that was opened with showMyDialog(true) just before the
				// request.
				showMyDialog(false);
				if (((ResultInfo) data).getResult()) {
					String dataJson = ((ResultInfo) data).getDataJson();
					DoctorListBean doctorList = DoctorListBean.getDoctorListFromJson(dataJson, true);
					// Only the first doctor in the response is used; it is flagged pridoc and
					// passed to the details screen as the serializable "doctor" extra.
					doctor = doctorList.doctorDatas.get(0);
					doctor.pridoc = true;
					if (doctor != null) {
						Intent DocIntent = new Intent(mContext, DoctorsDetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("doctor", doctor);
						DocIntent.putExtras(bundle);
						startActivity(DocIntent);
					}
				} else {
					// A false result is treated as the user having no private doctor yet, and a
					// toast asks them to apply.
					toast("您还没有申请私人医生，请申请");
				}
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		// This local shadows the inherited mContext and holds the hosting activity, which the menu
		// branch casts to BaseSlidingFragmentActivity.
		Context mContext = getActivity();
		switch (v.getId()) {
		case R.id.home_menu:
			// Each protected action checks accountId, where 0 means logged out. Login is then
			// started with a code from 99 to 103, which onActivityResult maps back to the same
			// action.
			if (AnyCheckApplication.getInstance().accountId != 0) {
				((BaseSlidingFragmentActivity) mContext).toggle();
				showLayout();
			} else {
				Intent loginIntent = new Intent(mContext, LoginActivity.class);
				startActivityForResult(loginIntent, 99);
			}
			break;
		case R.id.home_shopping:
			Intent intent = new Intent(getActivity(), ShopActivity.class);
			startActivity(intent);
			break;
		case R.id.header_personaldoctor:
			if (AnyCheckApplication.getInstance().accountId != 0) {
				showMyDialog(true);
				HashMap<String, String> ma = new HashMap<String, String>();
				// The account id is sent as a string form parameter.
				ma.put("accountId", appContext.accountId + "");
				try {
					// Request id 19 routes the response to the doctor branch of callbackData.
					AnsynHttpRequest.requestByPost(getActivity(), "https://api.healthapp.example/doctor/private", "", callbackData,
							19, ma, false, false, new ResultInfoParser());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Intent loginIntent = new Intent(mContext, LoginActivity.class);
				startActivityForResult(loginIntent, 102);
			}
			break;
		case R.id.header_userplan:
			if (AnyCheckApplication.getInstance().accountId != 0) {
				startActivity(new Intent(mContext, HealthManagerTabActivity.class));
			} else {
				Intent loginIntent = new Intent(mContext, LoginActivity.class);
				startActivityForResult(loginIntent, 101);
			}
			break;
		case R.id.header_heathcheck:
			if (AnyCheckApplication.getInstance().accountId != 0) {
				startActivity(new Intent(mContext, HealthCheckActivity.class));
			} else {
				Intent loginIntent = new Intent(mContext, LoginActivity.class);
				startActivityForResult(loginIntent, 100);
			}
			break;
		}

	}

	/**
	 * Resumes the action that required login; only result code 200 counts as a successful login,
	 * and any other code does nothing. The codes map as 99 menu, 100 health check, 101 user plan,
	 * 102 private doctor and 103 tapped row.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 99:
			if (resultCode == 200) {
				((BaseSlidingFragmentActivity) mContext).toggle();
				showLayout();
			}
			break;
		case 100:
			if (resultCode == 200) {
				startActivity(new Intent(getActivity(), HealthCheckActivity.class));
			}
			break;
		case 101:
			if (resultCode == 200) {
				startActivity(new Intent(mContext, HealthManagerTabActivity.class));
			}
			break;
		case 102:
			if (resultCode == 200) {
				showMyDialog(true);
				HashMap<String, String> ma = new HashMap<String, String>();
				ma.put("accountId", appContext.accountId + "");
				try {
					AnsynHttpRequest.requestByPost(getActivity(), "https://api.healthapp.example/doctor/private", "", callbackData,
							19, ma, false, false, new ResultInfoParser());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 103:
			if (resultCode == 200) {
				if (bean != null) {
					Intent intent = new Intent(getActivity(), HealthRecordActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(EXTRA_DATA, bean);
					startActivity(intent);
				}
			}
			break;
		}
	}

	/**
	 * The guide overlay is shown only while the preference "main_layout3" is true, which is its
	 * default. Tapping the image stores false, so the overlay stops appearing once it has been
	 * tapped.
	 */
	private void showLayout() {
		boolean b = PreferenceUtil.getInstance(getActivity()).getPreference("main_layout3", true);
		if (b) {
			final Dialog dialog = new Dialog(getActivity(), R.style.mydialog);
			dialog.setContentView(R.layout.layout);
			ImageView img = (ImageView) dialog.findViewById(R.id.layout_id);
			img.setBackgroundResource(R.drawable.main_layer3);
			img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					PreferenceUtil.getInstance(getActivity()).setPreference("main_layout3", false);
					dialog.dismiss();
				}
			});
			WindowManager.LayoutParams lay = dialog.getWindow().getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

			Rect rect = new Rect();
			View view = getActivity().getWindow().getDecorView();
			view.getWindowVisibleDisplayFrame(rect);

			// The height leaves out the area above the visible frame. For example, a 1920 px
			// screen with a frame top of 72 gives 1848, and the width is the full screen width.
			lay.height = dm.heightPixels - rect.top;
			lay.width = dm.widthPixels;
			dialog.show();
		}
	}
}
