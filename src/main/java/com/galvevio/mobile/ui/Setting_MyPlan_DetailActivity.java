/*
 * Edits one saved health plan and its reminder. getValue loads the plan named by the intent's
 * healthMyPlanId. The user can then pick, add or delete a category in a popup, choose a future
 * reminder time, and save. Each of the four server calls passes its request code (64 to 67) to the
 * shared callbackData. callbackData forwards the parsed reply to mHandler, which branches on that
 * code. Rows added, removed or selected in listType, plus Typeid, planId, addTypename and
 * location, carry state between the popup, the dialogs and mHandler. A successful save closes the
 * screen and sets an alarm that opens AlarmActivity.
 */
package com.galvevio.mobile.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.MyPlanListViewPopAdapter;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.MyPlandetailBean;
import com.galvevio.mobile.jsonBean.MyPlandetailBean.MyPlandetaildata;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.util.JsonUtil2;
import com.galvevio.mobile.widget.DateTimePickerDialog;
import com.galvevio.mobile.widget.DateTimePickerDialog.OnDateTimeSetListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting_MyPlan_DetailActivity extends BaseActivity
		implements OnClickListener, OnItemClickListener {

	private TextView healthMyPlanDate;
	private TextView healthMyPlanType;
	private EditText healthMyPlanRemark;
	private EditText healthMyPlanTitle;
	private ListView myplanpopview;

	/**
	 * Categories shown in the popup, each a map with "typename" and "typeid". Index 0 is kept as
	 * the placeholder row with an empty typeid that opens the add dialog, so loops over real
	 * categories start at 1.
	 */
	private List<HashMap<String, String>> listType;
	/**
	 * Scratch list used only while listType is rebuilt after a category is added. It is cleared
	 * again at the end of that step.
	 */
	private List<HashMap<String, String>> listNewType;
	private MyPlanListViewPopAdapter adapter;
	private AnyCheckApplication appContext;

	private View popupWindowView;
	private PopupWindow popupWindow;
	private TextView plancancel, back, planfinish;
	/**
	 * Category id sent as healthMyPlanCategory on save. It is set from the loaded plan or from the
	 * row picked in the popup.
	 */
	private String Typeid;
	private String addTypeid;
	private String planId;
	/**
	 * Name typed in the add dialog. It is held until the request 66 reply arrives, so the new row
	 * can be labelled with it.
	 */
	private String addTypename;
	/**
	 * Index of the row being deleted. mHandler removes that row from listType once the request 67
	 * reply reports success.
	 */
	private int location;
	private InputMethodManager imm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_myplan_detail);
		initViews();
		// Loading runs after initViews because the reply handler writes into the views and appends
		// to the listType created there.
		getValue();
	}

	private void initViews() {
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		appContext = AnyCheckApplication.getInstance();
		planfinish = (TextView) findViewById(R.id.planfinish);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		planfinish.setOnClickListener(this);
		healthMyPlanType = (TextView) findViewById(R.id.healthMyPlanType);
		healthMyPlanDate = (TextView) findViewById(R.id.healthMyPlanDate);
		healthMyPlanType.setOnClickListener(this);
		healthMyPlanDate.setOnClickListener(this);
		healthMyPlanTitle = (EditText) findViewById(R.id.healthMyPlanTitle);
		// The title cursor stays hidden until the field is tapped; see the healthMyPlanTitle case
		// in onClick.
		healthMyPlanTitle.setCursorVisible(false);
		healthMyPlanTitle.setOnClickListener(this);
		healthMyPlanRemark = (EditText) findViewById(R.id.healthMyPlanRemark);
		listType = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> mapp = new HashMap<String, String>();
		// Placeholder row at index 0, rebuilt the same way after each added category.
		mapp.put("typename", "新建类别");
		mapp.put("typeid", "");
		listType.add(mapp);
		listNewType = new ArrayList<HashMap<String, String>>();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			this.finish();
			break;
		case R.id.planfinish:
			finishValue();
			break;
		case R.id.healthMyPlanTitle:
			healthMyPlanTitle.setCursorVisible(true);
			break;
		case R.id.healthMyPlanType:
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// The popup view, the popup, its adapter and its listeners are all created anew on
			// each tap of the type field.
			popupWindowView = inflater.inflate(
					R.layout.setting_myplantype_popview, null);
			popupWindow = new PopupWindow(popupWindowView,
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
			popupWindow.setAnimationStyle(R.style.popupAnimation);
			// Dims the activity behind the popup. Each dismiss path below resets the alpha to 1.0.
			setBackGroundDard(true);
			plancancel = (TextView) popupWindowView
					.findViewById(R.id.plancancel);
			plancancel.setOnClickListener(this);
			popupWindow.showAtLocation(healthMyPlanType, Gravity.CENTER, 0, 0);
			myplanpopview = (ListView) popupWindowView
					.findViewById(R.id.myplanpopview);
			myplanpopview.setFocusable(true);
			myplanpopview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					// The first entry creates a new category
					if (position == 0) {
						final View edit = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
								.inflate(R.layout.activity_myplan_detail_edit,
										null);
						Builder ab = new AlertDialog.Builder(
								Setting_MyPlan_DetailActivity.this);
						ab.setTitle("请输入类别");
						ab.setView(edit);
						ab.setCancelable(false);
						ab.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										EditText nameEditText = (EditText) edit
												.findViewById(R.id.dialog_edit);

										addTypename = nameEditText.getText()
												.toString();
										// The duplicate check also scans row 0. Typing the
										// placeholder label itself is therefore rejected as an
										// existing name.
										if (!addTypename.equals("")) {
											for (int i = 0; i < listType.size(); i++) {
												if (listType
														.get(i)
														.get("typename")
														.equals(addTypename)) {
													toast("类型名已存在");
													imm.hideSoftInputFromWindow(
															edit.getWindowToken(),
															0);
													return;
												}
											}
											// No row is added here. The row appears only when the
											// server answers request 66 with the new record id.
											getType(addTypename);
											imm.hideSoftInputFromWindow(
													edit.getWindowToken(), 0);
										} else {
											toast("类型不能为空");
										}

									}
								});

						ab.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										imm.hideSoftInputFromWindow(
												edit.getWindowToken(), 0);
									}
								});
						ab.create().show();
					} else {
						// Picking a real row copies its name into the type field and its id into
						// Typeid, then restores the background and closes the popup.
						healthMyPlanType.setText(listType.get(position).get(
								"typename"));
						Typeid = listType.get(position).get("typeid");
						setBackGroundDard(false);
						popupWindow.dismiss();
					}
				}

			});
			myplanpopview
					.setOnItemLongClickListener(new OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, final int position, long id) {
							if (position != 0) {
								AlertDialog.Builder ab = new AlertDialog.Builder(
										Setting_MyPlan_DetailActivity.this);
								ab.setTitle("确定删除该类别吗 ？");
								ab.setMessage("删除后可能影响到正在使用的计划，且删除后将不能恢复！");
								ab.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The server is told the row's typeid. location
												// records the row so that row can be removed once
												// the delete succeeds.
												delType(listType
														.get(position).get(
																"typeid"));
												location = position;
											}
										});
								ab.setNegativeButton("取消", null);
								ab.create().show();
							}
							// Returns false for row 0, so a long press on the placeholder is not
							// reported as handled.
							return position != 0;
						}
					});
			adapter = new MyPlanListViewPopAdapter(listType,
					Setting_MyPlan_DetailActivity.this);
			myplanpopview.setAdapter(adapter);
			// Highlights the row whose name matches the type field. If the field is empty, the
			// loop breaks on its first pass and nothing is highlighted. If several names match,
			// the last one wins.
			for (int i = 1; i < listType.size(); i++) {
				if (!healthMyPlanType.getText().toString().equals("")) {
					if (healthMyPlanType.getText().toString()
							.equals(listType.get(i).get("typename"))) {
						adapter.SelectId = i;
						adapter.notifyDataSetChanged();
					}
				} else {
					break;
				}

			}
			break;
		case R.id.healthMyPlanDate:
			showDialog();
			break;
		case R.id.plancancel:
			setBackGroundDard(false);
			popupWindow.dismiss();
			break;

		}
	}

	private void finishValue() {
		// Checks run in order: title, remark, type, then time. Only the first empty field is
		// reported.
		if (healthMyPlanTitle.getText().toString().equals("")) {
			toast("标题不能为空");
		} else if (healthMyPlanRemark.getText().toString().equals("")) {
			toast("内容不能为空");
		} else if (healthMyPlanType.getText().toString().equals("")) {
			toast("请选择类别");
		} else if (healthMyPlanDate.getText().toString().equals("")) {
			toast("请选择提醒时间");
		} else {
			String date = healthMyPlanDate.getText().toString();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				// The time is checked again here because it may have passed since it was picked.
				// If parsing fails, the error is only logged and the save goes on.
				if (sdf.parse(date).getTime() < System.currentTimeMillis()) {
					toast("不能选择过去时间！");
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			HashMap<String, String> mapJson = new HashMap<String, String>();
			mapJson.put("healthMyPlanId", planId);
			// The field holds text in the form yyyy-MM-dd HH:mm. Characters 0 to 9 are the date,
			// 10 is the space, and 11 to 15 are the time.
			mapJson.put("healthMyPlanDate", healthMyPlanDate.getText()
					.toString().substring(0, 10));
			mapJson.put("healthMyPlanTime", healthMyPlanDate.getText()
					.toString().substring(11, 16));
			mapJson.put("healthMyPlanTitle", healthMyPlanTitle.getText()
					.toString());
			mapJson.put("healthMyPlanType", healthMyPlanType.getText()
					.toString());
			mapJson.put("healthMyPlanRemark", healthMyPlanRemark
					.getText().toString());
			mapJson.put("healthMyPlanUserId",
					appContext.accountId + "");
			mapJson.put("healthMyPlanCategory", Typeid);
			// The plan is sent as one JSON string under the single form key dataJson.
			String dataJson = JsonUtil2.getJsonStringByEntity(mapJson);

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("dataJson", dataJson);
			showMyDialog(true);

			try {
				// Request code 65 lets mHandler recognise this reply as the save.
				AnsynHttpRequest.requestByPost(
						Setting_MyPlan_DetailActivity.this,
						"https://app.example/health/task/myPlan/submit", "", callbackData,
						65, map, false,
						false, new ResultInfoParser());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Unlike the add and save calls, the category id is posted as a plain parameter and is not
	 * wrapped in dataJson.
	 */
	private void delType(String id) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("healthMyPlanCategoryId", id);
		showMyDialog(true);
		try {
			AnsynHttpRequest.requestByPost(this, "https://app.example/health/task/myPlanCategory/delete", "",
					callbackData, 67, map, false,
					false, new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts a new category for the current account under request code 66. The reply's data carries
	 * the created recordId.
	 */
	private void getType(String name) {

		HashMap<String, String> mapJson = new HashMap<String, String>();
		mapJson.put("name", name);
		mapJson.put("healthUserId", appContext.accountId + "");
		String dataJson = JsonUtil2.getJsonStringByEntity(mapJson);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("dataJson", dataJson);
		showMyDialog(true);

		try {
			AnsynHttpRequest.requestByPost(this, "https://app.example/health/task/myPlanCategory/submit", "",
					callbackData, 66, map, false,
					false, new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Left empty; the category popup list installs its own click listeners.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	private void setBackGroundDard(boolean isDark) {
		// Changes the alpha of the whole activity window: 0.6 while the popup is open, 1.0
		// otherwise.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if (isDark) {
			lp.alpha = 0.6f;
		} else {
			lp.alpha = 1.0f;
		}
		getWindow().setAttributes(lp);
	}

	public void showDialog() {
		// The picker opens at the current time. A past choice gets a toast and leaves the field
		// unchanged.
		DateTimePickerDialog dialog = new DateTimePickerDialog(this,
				System.currentTimeMillis());
		dialog.setOnDateTimeSetListener(new OnDateTimeSetListener() {
			public void OnDateTimeSet(AlertDialog dialog, long date) {
				if (date < System.currentTimeMillis()) {
					toast("不能选择过去时间！");
				} else {
					healthMyPlanDate.setText(getStringDate(date));
				}
			}
		});
		dialog.show();
	}

	/**
	 * DateFormat.format accepts a Number, so the Long is formatted as epoch milliseconds in the
	 * same pattern that finishValue and the save branch parse.
	 */
	public static String getStringDate(Long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateString = formatter.format(date);
		return dateString;
	}

	/**
	 * A message with what 1 carries the parsed ResultInfo in obj and the request code in arg1.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				showMyDialog(false);
				toast("获取数据失败");
				break;
			case 1:
				ResultInfo result = (ResultInfo) msg.obj;
				int urlTpye = msg.arg1;

				if (result.getResult()) {
					String data = result.getDataJson();
					// 64: plan loaded, 65: plan saved, 67: category deleted, 66: category added
					if (urlTpye == 64) {

						// Fills every field from the loaded plan. Date and time are joined with a
						// space so the field matches the yyyy-MM-dd HH:mm pattern used elsewhere.
						MyPlandetailBean bean = MyPlandetailBean
								.getMyPlandetaildataFromJson(data);
						healthMyPlanTitle.setText(bean.healthMyPlanTitle);
						healthMyPlanRemark.setText(bean.healthMyPlanRemark);
						healthMyPlanType.setText(bean.healthMyPlanType);
						healthMyPlanDate
								.setText(bean.healthMyPlanDate + " " + bean.healthMyPlanTime);
						planId = bean.healthMyPlanId;
						Typeid = bean.healthMyPlanCategory;
						// Categories are read from the bean class's static detailbean list and
						// appended after the placeholder row.
						if (MyPlandetailBean.detailbean.size() > 0) {
							for (MyPlandetaildata data2 : MyPlandetailBean.detailbean) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("typename", data2.name);
								map.put("typeid", data2.id);
								listType.add(map);
							}
						}
					} else if (urlTpye == 65) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								finish();
								// Splits the field text on the space, then on '-' and ':'. For
								// example, a time of 08:30 gives hour 8 and minutes 30.
								String[] dateTime = healthMyPlanDate.getText()
										.toString().split(" ");
								String[] date = dateTime[0].split("-");
								int year = Integer.parseInt(date[0].toString());
								int month = Integer.parseInt(date[1].toString());
								int day = Integer.parseInt(date[2].toString());
								String[] time = dateTime[1].split(":");
								int hour = Integer.parseInt(time[0].toString());
								int minutes = Integer
										.parseInt(time[1].toString());
								String title = healthMyPlanTitle.getText()
										.toString();
								String mark = healthMyPlanRemark.getText()
										.toString();
								setClock(year, month, day, hour, minutes,
										title, mark);
							}
						});
					} else if (urlTpye == 67) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								toast("删除成功");
								// location was set when the delete was confirmed. Long presses on
								// row 0 open no dialog, so the placeholder is not removed here.
								listType.remove(location);
								adapter.notifyDataSetChanged();
							}
						});
					} else if (urlTpye == 66) {
						try {
							// optString yields an empty id if recordId is absent. The new row is
							// still added with that id.
							JSONObject json = new JSONObject(data);
							addTypeid = json.optString("recordId");
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("typename", addTypename);
							map.put("typeid", addTypeid);
							listNewType.add(map);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Rebuild the list with the new category right after the "new" entry
						for (int i = 1; i < listType.size(); i++) {
							listNewType.add(listType.get(i));
						}
						listType.clear();
						HashMap<String, String> mapp = new HashMap<String, String>();
						mapp.put("typename", "新建类别");
						mapp.put("typeid", "");
						listType.add(mapp);
						for (int i = 0; i < listNewType.size(); i++) {
							listType.add(listNewType.get(i));
						}
						listNewType.clear();
						adapter.notifyDataSetChanged();
						// The rebuild shifts every existing category down one index, so the
						// highlight is matched by name again. For example, a selected row 2
						// becomes row 3.
						for (int i = 1; i < listType.size(); i++) {
							if (healthMyPlanType.getText().toString()
									.equals(listType.get(i).get("typename"))) {
								adapter.SelectId = i;
								adapter.notifyDataSetChanged();
							}
						}
					}
				} else {
					// Only the error code "error" shows a toast and clears the highlight. Other
					// failure codes change nothing on screen.
					if (result.getErrorCode().equals("error")) {
						toast("数据请求发生异常");
						if (adapter != null) {
							adapter.SelectId = -1;
						}
					}
				}
				break;
			}
		}
	};
	
	/**
	 * The one callback for all four requests. It hides the progress dialog before handing the
	 * result to mHandler.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back(AutoType data, int url) {
			showMyDialog(false);
			if (data != null) {
				try {
					// The request code travels in arg1, so mHandler can tell the four replies
					// apart.
					mHandler.obtainMessage(1, url, 0, data)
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

	private void getValue() {
		String id = this.getIntent().getStringExtra("healthMyPlanId");
		// Kept from the intent, so a save after a failed load still edits this plan.
		planId = id;
		HashMap<String, String> map = new HashMap<String, String>();
		// The plan id is posted directly as healthMyPlanId under request code 64.
		map.put("healthMyPlanId", id);
		showMyDialog(true);
		try {
			AnsynHttpRequest.requestByPost(this, "https://app.example/health/task/myPlan/edit",
					"", callbackData, 64, map, false,
					false, new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called after a successful save with the values parsed from the date field. The month is used
	 * as typed (1 to 12), because it goes back through a text pattern and is never passed to
	 * Calendar.
	 */
	public void setClock(int year, int month, int day, int hour, int minutes,
			String title, String mark) {
		Date date = null;
		try {
			// The numbers are not zero-padded. For example, hour 8 and minute 5 give "8:5:00",
			// which still parses because the pattern's letter count is ignored when fields are
			// separated.
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(year + "-" + month + "-" + day + " " + hour + ":"
							+ minutes + ":" + "00");
		} catch (ParseException e) {

			e.printStackTrace();
		}

		// AlarmActivity receives the plan's title and remark as the extras "title" and "mark".
		Intent intent = new Intent(this, AlarmActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("mark", mark);
		// One request code per plan, so saving the plan again replaces its reminder and its text.
		int i = String.valueOf(planId).hashCode();
		PendingIntent pendingIntent = PendingIntent.getActivity(this, i,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires at the wall-clock time and wakes the device if it is asleep.
		alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);
	}
}
