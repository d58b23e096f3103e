/*
 * Lets the user create a plan with a category, a title, content and a future reminder time, and
 * schedules a local alarm once the server accepts it. The four server calls (64 loads categories,
 * 65 submits the plan, 66 adds a category, 67 deletes one) all reply through callbackData, which
 * forwards to mHandler, and mHandler branches on that request code. listType is the state they
 * share: row 0 is always the "新建类别" placeholder with an empty typeid, and real categories follow
 * it. The popup adapter and every reply handler work on that same list.
 */
package com.galvevio.mobile.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.galvevio.mobile.jsonBean.MyPlanNewdetailBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.util.JsonUtil2;
import com.galvevio.mobile.widget.DateTimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加计划
 */
public class Setting_MyPlan_newDetailActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private InputMethodManager imm;
	private PopupWindow popupWindow;
	private View popupWindowView;
	private ListView myplanpopview;
	private List<HashMap<String, String>> listType;// 类型列表
	private List<HashMap<String, String>> listNewType;// 新建类型列表
	private String Typeid;// 类型Id
	private String addTypeid;// 新增类型id
	private String addTypename;// 新增类型名称
	private String planId;
	private int location;
	private MyPlanListViewPopAdapter adapter;
	private AnyCheckApplication appContext;

	private TextView back;// 返回
	private TextView planfinish;// 完成
	private TextView plancancel;// 类型的取消
	private TextView planNew;// 新建
	private TextView healthMyPlanType;// 类型选择
	private EditText healthMyPlanTitle;// 标题
	private TextView healthMyPlanDate;// 时间
	private EditText healthMyPlanRemark;// 内容

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws, so this line has to stay above the layout call.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myplan_detail);
		// initViews must run first because getValue reads appContext.accountId, and the load reply
		// appends to listType, which initViews creates.
		initViews();
		getValue();
	}

	private void initViews() {
		appContext = AnyCheckApplication.getInstance();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		planfinish = (TextView) findViewById(R.id.planfinish);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		planfinish.setOnClickListener(this);

		planNew = (TextView) findViewById(R.id.planNew);
		planNew.setText("新建");
		healthMyPlanType = (TextView) findViewById(R.id.healthMyPlanType);
		healthMyPlanDate = (TextView) findViewById(R.id.healthMyPlanDate);
		healthMyPlanType.setOnClickListener(this);
		healthMyPlanDate.setOnClickListener(this);
		healthMyPlanTitle = (EditText) findViewById(R.id.healthMyPlanTitle);
		healthMyPlanRemark = (EditText) findViewById(R.id.healthMyPlanRemark);

		healthMyPlanTitle.setOnClickListener(this);
		// The title cursor stays hidden until the field is tapped; the healthMyPlanTitle case in
		// onClick turns it back on.
		healthMyPlanTitle.setCursorVisible(false);

		listType = new ArrayList<HashMap<String, String>>();

		// 类型
		listType = new ArrayList<HashMap<String, String>>();
		// This placeholder sits at position 0. The item click handler opens the new-category
		// dialog for it, and the long-click handler refuses to delete it.
		HashMap<String, String> mapp = new HashMap<String, String>();
		mapp.put("typename", "新建类别");
		mapp.put("typeid", "");
		listType.add(mapp);

		listNewType = new ArrayList<HashMap<String, String>>();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.planfinish:
			finishValue();
			break;
		case R.id.healthMyPlanTitle:
			healthMyPlanTitle.setCursorVisible(true);
			break;
		case R.id.healthMyPlanType:// 类型
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			popupWindowView = inflater.inflate(R.layout.setting_myplantype_popview, null);
			// The popup fills the parent and is focusable, so it takes touches and the back key
			// while it is shown.
			popupWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			// 设置动画效果
			popupWindow.setAnimationStyle(R.style.popupAnimation);
			// 设置背景变暗
			setBackGroundDard(true);
			plancancel = (TextView) popupWindowView.findViewById(R.id.plancancel);
			plancancel.setOnClickListener(this);
			popupWindow.showAtLocation(healthMyPlanType, Gravity.CENTER, 0, 0);
			myplanpopview = (ListView) popupWindowView.findViewById(R.id.myplanpopview);
			myplanpopview.setFocusable(true);
			myplanpopview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, final int position,
						long id) {
					// Position 0 is the placeholder, so it asks for a new category name; any other
					// position selects that category.
					if (position == 0) {
						final LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						final View edit = factory.inflate(R.layout.activity_myplan_detail_edit,
								null);
						AlertDialog.Builder ab = new AlertDialog.Builder(Setting_MyPlan_newDetailActivity.this);
						ab.setTitle("请输入类别");
						ab.setView(edit);
						ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								EditText nameEditText = (EditText) edit
										.findViewById(R.id.dialog_edit);
								addTypename = nameEditText.getText().toString();
								// The name must be non-empty and must not exactly match any row.
								// Because the placeholder row is compared too, entering "新建类别" is
								// rejected as a duplicate.
								if (!addTypename.equals("")) {
									for (int i = 0; i < listType.size(); i++) {
										if (listType.get(i).get("typename").equals(addTypename)) {
											toast("类型名已存在");
											imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
											return;
										}
									}
									// addTypename is kept in a field because the 66 reply builds
									// the new row from it rather than from the server data.
									getType(addTypename);
									imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
								} else {
									toast("类型不能为空");
								}

							}
						});
						ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
							}
						});
						ab.create().show();
					} else {
						// The visible name is what gets submitted as healthMyPlanType, and Typeid
						// becomes healthMyPlanCategory.
						healthMyPlanType.setText(listType.get(position).get("typename"));
						Typeid = listType.get(position).get("typeid");
						setBackGroundDard(false);
						popupWindow.dismiss();
					}
				}
			});
			myplanpopview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
						long id) {
					if (position != 0) {
						AlertDialog.Builder ab = new AlertDialog.Builder(Setting_MyPlan_newDetailActivity.this);
						ab.setTitle("确定删除该类别吗 ？");
						ab.setMessage("删除后可能影响到正在使用的计划，且删除后将不能恢复！");
						ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// location tells the 67 reply which row to remove, so it must
								// still point to the same listType row when that reply arrives.
								delType(listType.get(position).get("typeid"));
								location = position;
							}
						});
						ab.setNegativeButton("取消", null);
						ab.create().show();
					}
					// Returning true consumes the long press so no item click follows it; on the
					// placeholder it returns false.
					return position != 0;
				}

			});

			// A new adapter is built each time the popup opens, over the same listType, so rows
			// added by earlier replies appear.
			adapter = new MyPlanListViewPopAdapter(listType, Setting_MyPlan_newDetailActivity.this);

			myplanpopview.setAdapter(adapter);
			adapter.SelectId = -1;

			break;
		case R.id.healthMyPlanDate:// 时间

			showDialog();
			break;
		case R.id.plancancel:

			setBackGroundDard(false);
			popupWindow.dismiss();
			break;

		default:
			break;
		}
	}

	private void finishValue() {// 完成调用方法

		// The checks run in order and only the first empty field is reported; nothing is sent
		// until all four are filled.
		if (healthMyPlanType.getText().toString().equals("")) {
			toast("请选择类别");
		} else if (healthMyPlanTitle.getText().toString().equals("")) {
			toast("标题不能为空");
		} else if (healthMyPlanRemark.getText().toString().equals("")) {
			toast("内容不能为空");
		} else if (healthMyPlanDate.getText().toString().equals("")) {
			toast("请选择提醒时间");
		} else {
			HashMap<String, String> mapJson = new HashMap<String, String>();
			mapJson.put("healthMyPlanId", planId);
			// The text comes from getStringDate in the form "yyyy-MM-dd HH:mm": characters 0–9 are
			// the date, 11–15 the time, and index 10 is the separating space.
			mapJson.put("healthMyPlanDate", healthMyPlanDate.getText().toString().substring(0, 10));
			mapJson.put("healthMyPlanTime", healthMyPlanDate.getText().toString().substring(11, 16));
			mapJson.put("healthMyPlanTitle", healthMyPlanTitle.getText().toString());
			mapJson.put("healthMyPlanType", healthMyPlanType.getText().toString());
			mapJson.put("healthMyPlanRemark", healthMyPlanRemark.getText().toString());
			mapJson.put("healthMyPlanUserId", appContext.accountId + "");
			// Typeid stays null unless a real category row was picked in the popup.
			mapJson.put("healthMyPlanCategory", Typeid);
			String dataJson = JsonUtil2.getJsonStringByEntity(mapJson);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("dataJson", dataJson);
			showMyDialog(true);
			try {
				// Request code 65 is how mHandler recognizes this reply and schedules the alarm.
				AnsynHttpRequest.requestByPost(Setting_MyPlan_newDetailActivity.this,
						"https://app.healthplan.example/health/task/myPlan/submit", "", callbackData,
						65, map, false, false,
						new ResultInfoParser());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	private void delType(String id) {// 根据类别Id 删除类别
		HashMap<String, String> map = new HashMap<String, String>();
		// The id comes from the long-pressed row; the row itself is removed from listType only
		// after the server confirms success.
		map.put("healthMyPlanCategoryId", id);
		showMyDialog(true);
		try {
			AnsynHttpRequest.requestByPost(Setting_MyPlan_newDetailActivity.this,
					"https://app.healthplan.example/health/task/myPlanCategory/delete", "", callbackData,
					67, map, false, false,
					new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getType(String name) {// 添加新的类型
		HashMap<String, String> mapJson = new HashMap<String, String>();
		mapJson.put("name", name);
		mapJson.put("healthUserId", appContext.accountId + "");
		String dataJson = JsonUtil2.getJsonStringByEntity(mapJson);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("dataJson", dataJson);
		// The progress dialog is hidden again in callbackData when the reply arrives.
		showMyDialog(true);
		try {
			AnsynHttpRequest.requestByPost(Setting_MyPlan_newDetailActivity.this,
					"https://app.healthplan.example/health/task/myPlanCategory/submit", "", callbackData,
					66, map, false, false,
					new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getValue() {// 获取类型列表

		HashMap<String, String> map = new HashMap<String, String>();
		// Only the first page of up to 100 categories is requested; any beyond that are not
		// loaded.
		map.put("currentPage", "1");
		map.put("pageSize", "100");
		map.put("accountId", appContext.accountId + "");
		showMyDialog(true);
		try {
			AnsynHttpRequest.requestByPost(Setting_MyPlan_newDetailActivity.this,
					"https://app.healthplan.example/health/task/myPlanCategory", "", callbackData,
					64, map, false, false,
					new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Every request here shares this callback. It hides the progress dialog and, for a non-null
	 * result, posts message 1 with the request code in arg1 and the ResultInfo as obj.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {
		public void back(AutoType data, int url) {
			showMyDialog(false);
			if (data != null) {
				try {
					mHandler.obtainMessage(1, url, 0, data).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Exception", "Exception", e);
				}
			} else {
				// A null result is posted with what set to the request code itself. Only -1
				// reaches the failure toast; codes 64–67 fall to the default branch and nothing is
				// shown.
				Message msg = new Message();
				msg.what = url;
				mHandler.sendMessage(msg);
			}
		};
	};

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so handleMessage runs there. The runOnUiThread calls below therefore run their
	 * Runnables immediately.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				showMyDialog(false);
				toast("获取数据失败");
				break;
			case 1:
				// The cast relies on ResultInfoParser, passed with every request, producing a
				// ResultInfo.
				ResultInfo result = (ResultInfo) msg.obj;// 获取服务器的返回值
				int urlTpye = msg.arg1;
				if (result.getResult()) {
					String data = result.getDataJson();
					if (urlTpye == 64) {// 获取类型列表

						// The parser fills the static detailbean list, and its entries are
						// appended after the rows already in listType, placeholder included.
						MyPlanNewdetailBean.getMyPlandetaildataFromJson(data);
						if (MyPlanNewdetailBean.detailbean.size() > 0) {

							for (MyPlanNewdetailBean.MyPlannewdetaildata detail : MyPlanNewdetailBean.detailbean) {

								HashMap<String, String> map = new HashMap<String, String>();
								map.put("typename", detail.name);
								map.put("typeid", detail.id);
								listType.add(map);
							}
						}
					} else if (urlTpye == 65) {// 完成

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// finish() only schedules destruction, so the views are still read
								// below while the activity closes.
								finish();

								// 设置闹钟，到时间提醒
								String[] dateTime = healthMyPlanDate.getText().toString().split(" ");
								// 日期
								String[] date = dateTime[0].split("-");
								int year = Integer.parseInt(date[0].toString());
								int month = Integer.parseInt(date[1].toString());
								int day = Integer.parseInt(date[2].toString());
								// 分钟
								String[] time = dateTime[1].split(":");
								int hour = Integer.parseInt(time[0].toString());
								int minutes = Integer.parseInt(time[1].toString());
								// 提醒标题
								String title = healthMyPlanTitle.getText().toString();
								// 提醒内容
								String mark = healthMyPlanRemark.getText().toString();

								setClock(year, month, day, hour, minutes, title, mark);
							}
						});

					} else if (urlTpye == 67) {// 删除
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								toast("删除成功");
								// This removes the row saved in location by the delete
								// confirmation; the placeholder at 0 is never chosen there.
								listType.remove(location);
								adapter.SelectId = -1;
								adapter.notifyDataSetChanged();
							}
						});

					} else if (urlTpye == 66) {
						try {
							JSONObject json = new JSONObject(data);
							// recordId is the new category's server id. If parsing fails, the row
							// is not added, but the list below is still rebuilt.
							addTypeid = json.optString("recordId");
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("typename", addTypename);
							map.put("typeid", addTypeid);
							listNewType.add(map);

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The rebuild places the new category right after the placeholder. With
						// [placeholder, A, B] and new C, listNewType becomes [C, A, B], and
						// listType becomes [placeholder, C, A, B].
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
						// listNewType is cleared so it is empty again as scratch space for the
						// next add.
						listNewType.clear();
						adapter.SelectId = -1;
						adapter.notifyDataSetChanged();
					}
				} else {
					// Only an error code of "error" shows a toast; any other failed result is
					// dropped silently.
					if ("error".equals(result.getErrorCode())) {
						toast("数据请求发生异常");
					}
				}
				break;
			default:
				break;
			}
		}
	};

	// 选择构造提醒时间对话框
	public void showDialog() {

		// The picker starts at the current time.
		DateTimePickerDialog dialog = new DateTimePickerDialog(this, System.currentTimeMillis());
		dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
			@Override
			public void OnDateTimeSet(AlertDialog dialog, long date) {
				// A time earlier than now is refused and the field keeps its previous value;
				// otherwise the formatted text becomes the value that finishValue and the 65 reply
				// parse.
				if (date < System.currentTimeMillis()) {
					toast("不能选择过去时间！");
				} else {
					healthMyPlanDate.setText(getStringDate(date));
				}
			}
		});
		dialog.show();
	}

	public static String getStringDate(Long date) {
		// The formatter uses the default locale and time zone, and its minute precision is why the
		// alarm later uses seconds "00".
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateString = formatter.format(date);
		return dateString;
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param IsTrue
	 */
	private void setBackGroundDard(boolean IsTrue) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if (IsTrue) {
			// 0.6 dims the activity window behind the popup; 1 restores full opacity.
			lp.alpha = 0.6f;
		} else {
			lp.alpha = 1f;
		}
		getWindow().setAttributes(lp);
	}

	/**
	 * 设置闹钟，根据时间提醒
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param minutes
	 * @param title
	 * @param mark
	 */
	public void setClock(int year, int month, int day, int hour, int minutes, String title,
			String mark) {
		Date date = null;
		try {
			try {
				// The numbers are joined without zero padding. For example, month 3 and day 7 give
				// "-3-7", which still parses because the numeric fields accept single digits. The
				// month is parsed with "MM", so 1-based values map correctly.
				date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(new StringBuilder()
						.append(year).append("-").append(month).append("-").append(day)
						.append(" ").append(hour).append(":").append(minutes).append(":")
						.append("00").toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(this, AlarmActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("mark", mark);
		Random rand = new Random();
		// A random request code makes each PendingIntent distinct, so a new reminder does not
		// replace one set earlier for the same AlarmActivity intent.
		int i = rand.nextInt();

		PendingIntent pendingIntent = PendingIntent.getActivity(this, i, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC_WAKEUP fires at wall-clock time and wakes the device. If the parse above failed,
		// date is null here.
		alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);
	}
}
