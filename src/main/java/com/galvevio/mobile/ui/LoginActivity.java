/*
 * Runs the sign-in screen. It fills the form from the first row of the local account table, checks
 * the input, and posts the credentials. A single callback receives every HTTP response and
 * forwards it to mHandler on the main thread. On a successful login, mHandler saves the account
 * row and copies the profile into the application singleton. It then registers a push alias, loads
 * the avatar on a worker thread, and requests the plan list with id 49 before closing with result
 * 200. A second handler shows a download progress dialog and, at the end, hands the file to the
 * package installer.
 */
package com.galvevio.mobile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.AccountlistAdapter;
import com.galvevio.mobile.bean.Accounts;
import com.galvevio.mobile.bean.AppInfo;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.bean.UserInfo;
import com.galvevio.mobile.db.DbAdapter;
import com.galvevio.mobile.db.DbHelper;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.MyPlanlistBean;
import com.galvevio.mobile.jsonBean.UserBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.util.Base64;
import com.galvevio.mobile.util.CommonUtils;
import com.galvevio.mobile.util.PreferenceUtil;
import com.galvevio.mobile.util.StringUtils;
import com.galvevio.mobile.view.EditTextClearView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Handles clicks for every button on the form itself, while the account list dialog and its rows
 * use the listeners declared below.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Activity aActivity;
	private EditText edit;
	private InputMethodManager imm;

	private RelativeLayout mLogin, mRegister;
	private EditTextClearView mAccounts;
	private EditTextClearView mPassword;
	/**
	 * Follows the checkbox. It decides whether preferences and the account row keep the password,
	 * and whether the row is marked "true" so later prefills decode it.
	 */
	private boolean isRememberMe = true;
	private ImageView moreAccount;

	private TextView mForgotPwd, cancel;

	private UserInfo mUserInfo;

	private CheckBox auto_save_password;
	private DbAdapter mDb;
	protected AlertDialog mDialog;
	private AccountlistAdapter mAdapter;
	private boolean isNetWork = false;
	private AnyCheckApplication appContext;

	private ProgressDialog down_progress;
	private String file_path;
	/**
	 * Byte counters for the download dialog: total_length is the dialog's maximum, and
	 * current_length grows by each chunk size the download handler receives.
	 */
	private int current_length, total_length;
	private long start_time_millis;
	/**
	 * Both markers are negative so they cannot be mistaken for a positive chunk size, which
	 * arrives as a message's what value.
	 */
	private static final int END_STATE = -8888;
	private static final int SHOW_PROGRESS = -7777;
	private String current_version;
	private BroadcastReceiver mReceiver;
	public Map<String, String> map;

	/**
	 * Finishes explicitly before the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		getIntent().getStringExtra("FROM_MODIFY");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Walks up to the outermost parent activity so that error toasts raised from mHandler
		// attach to the top-level window.
		aActivity = this;
		while (aActivity.getParent() != null)
			aActivity = aActivity.getParent();

		moreAccount = (ImageView) findViewById(R.id.more_account);
		moreAccount.setOnClickListener(this);
		mRegister = (RelativeLayout) findViewById(R.id.register);
		mRegister.setOnClickListener(this);
		mLogin = (RelativeLayout) findViewById(R.id.login);
		mLogin.setOnClickListener(this);
		mForgotPwd = (TextView) findViewById(R.id.forgot_pwd);
		mForgotPwd.setText(Html.fromHtml("<u>忘记密码?</u>"));
		mForgotPwd.setOnClickListener(this);
		cancel = (TextView) findViewById(R.id.back);
		cancel.setOnClickListener(this);
		mForgotPwd.setOnClickListener(this);

		mForgotPwd.setOnClickListener(this);
		mAccounts = (EditTextClearView) findViewById(R.id.accounts);

		mPassword = (EditTextClearView) findViewById(R.id.password);
		mAccounts.setText("");
		mPassword.setText("");

		edit = (EditText) findViewById(R.id.edit);
		mAccounts.setOnClickListener(this);
		// Gives focus to a separate edit field so neither credential field starts focused.
		edit.requestFocus();
		// Hides the keyboard when the forgot-password link takes focus.
		mForgotPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		appContext = AnyCheckApplication.getInstance();
		auto_save_password = (CheckBox) findViewById(R.id.auto_save_password);
		// The box starts checked to match the default of isRememberMe, and the drawable is swapped
		// by hand on every change.
		auto_save_password.setChecked(true);
		isRememberMe = true;
		auto_save_password.setButtonDrawable(R.drawable.checkbox_selected);
		auto_save_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isRememberMe = isChecked;
				if (isChecked) {
					auto_save_password
							.setButtonDrawable(R.drawable.checkbox_selected);
				} else {
					auto_save_password
							.setButtonDrawable(R.drawable.checkbox_unselect);
				}

			}
		});

		// Prefills from the first row returned. The saved password is Base64-decoded only when the
		// row's flag is exactly "true" and the value is non-empty; otherwise the password field
		// stays blank.
		ArrayList<Accounts> list = queryAccount();

		if (list != null && list.size() > 0) {
			mAccounts.setText(list.get(0).getName());

			String lpassword = list.get(0).getPassword();
			String lremenber = list.get(0).getRemenber();
			try {
				if (lremenber != null) {
					if (lremenber.equals("true")) {
						if (lpassword != null && lpassword.length() > 0) {

							String epassword = Base64.decode(lpassword);
							mPassword.setText(epassword);

						}

					}

				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Reads every stored account into a list and closes the cursor. A null cursor gives an empty
	 * list. It also assigns mDb, which delAccount and the login handler depend on, so it must run
	 * before either of them.
	 */
	private ArrayList<Accounts> queryAccount() {
		mDb = DbHelper.getDb();
		ArrayList<Accounts> accounts = new ArrayList<Accounts>();
		Cursor cursor = mDb.fetchAllAccounts();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Accounts account = new Accounts();
				String name = cursor.getString(cursor
						.getColumnIndex("name"));
				String password = cursor
						.getString(cursor
								.getColumnIndex("password"));
				String remenber = cursor
						.getString(cursor
								.getColumnIndex("remenber"));
				account.setName(name);
				account.setPassword(password);
				account.setRemenber(remenber);
				accounts.add(account);
			}
			cursor.close();
		}

		return accounts;
	}

	/**
	 * Posts the toast through runOnUiThread, so this overload and the resource-id one below can be
	 * called from any thread.
	 */
	void toastString(String text) {
		final String f_text = text;
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(LoginActivity.this, f_text, 1000).show();

			}
		});
	}

	void toastString(int res_id) {
		final int id = res_id;
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(LoginActivity.this, id, 1000).show();

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.more_account:
			// Re-reads the table each time the list is opened, so deletions show up at once. When
			// no account is stored, no dialog appears.
			final ArrayList<Accounts> arrayList = queryAccount();
			if (arrayList != null && arrayList.size() > 0) {
				mAdapter = new AccountlistAdapter(this, arrayList,
						dismissListner, listener);
				mDialog = new AlertDialog.Builder(this)
						.setAdapter(mAdapter,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Fills both fields from the chosen row. Unlike the
										// startup prefill, a row not marked "true" clears the
										// password field.
										String name = arrayList.get(which)
												.getName();

										System.out.println("mList name: "
												+ name);
										mAccounts.setText(name);

										String apassword = arrayList.get(which)
												.getPassword();
										String remenber = arrayList.get(which)
												.getRemenber();
										String dpassword;
										try {
											if (remenber != null && remenber.equals("true")) {
												if (apassword != null
														&& apassword
																.length() > 0) {
													dpassword = Base64
															.decode(apassword);
													mPassword
															.setText(dpassword);
												}

											} else {
												mPassword.setText("");
											}

										} catch (UnsupportedEncodingException e) {

											e.printStackTrace();
										}

									}

								}).create();
				mDialog.show();
			}
			break;
		case R.id.forgot_pwd:
			Intent pwd=new Intent(LoginActivity.this,ForgotPasswordActivity.class);
			startActivity(pwd);
			break;
		// Checks run in order: empty account, empty password, then connectivity. Each failure
		// shows a toast and returns before any preference is written or any request is sent.
		case R.id.login:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            String lname = mAccounts.getText().toString();

			String lpassword = mPassword.getText().toString();
			if (StringUtils.isEmpty(lname)) {
				Toast.makeText(LoginActivity.this, "请输入手机号/邮箱！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (StringUtils.isEmpty(lpassword)) {
				Toast.makeText(LoginActivity.this,
						getString(R.string.msg_password_null),
						Toast.LENGTH_SHORT).show();
				return;
			}

			isNetWork = CommonUtils.isNetworkConnected(LoginActivity.this);
			if (isNetWork != true) {
				Toast.makeText(LoginActivity.this,
						getString(R.string.net_error), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Writes the entered name and password to preferences when remembering, and empty
			// strings otherwise, so unchecking wipes earlier values.
			if (isRememberMe) {
				PreferenceUtil.getInstance(LoginActivity.this).setPreference(
						"username", mAccounts.getText().toString());
				PreferenceUtil.getInstance(LoginActivity.this).setPreference(
						"pass", mPassword.getText().toString());
			} else {
				PreferenceUtil.getInstance(LoginActivity.this).setPreference(
						"username", "");
				PreferenceUtil.getInstance(LoginActivity.this).setPreference(
						"pass", "");
			}
			// The progress dialog stays up until mHandler handles the reply, because its first
			// step is to hide the dialog.
			showMyDialog(true);
			HashMap< String, String> map = new HashMap<String, String>();
			map.put("account", lname);
			map.put("password", lpassword);
			// Request id 1 marks this as a login reply. The callback stores it in type, and
			// mHandler's first case reads it back.
			try {
				AnsynHttpRequest.requestByPost(LoginActivity.this,
						"https://app.health-portal.example/account/login/submit", "", callbackData, 1,
						map, false, false, new ResultInfoParser());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.register:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;

		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Passed to the account list adapter so a row can close the dialog that holds it.
	 */
	private OnDismissListner dismissListner = new OnDismissListner() {
		@Override
		public void dismiss() {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	};

	/**
	 * Removes the named account from the table and clears both fields whether or not they showed
	 * that account.
	 */
	private OndeleteListner listener = new OndeleteListner() {
		@Override
		@SuppressLint("ShowToast")
		public void delAccount(String account) {

			mDb.deleteAccountsForName(account);
			String accounts = mAccounts.getText().toString();
			String password = mPassword.getText().toString();
			if (!accounts.isEmpty()) {
				mAccounts.setText("");
			}
			if (!password.isEmpty()) {
				mPassword.setText("");
			}
			Toast.makeText(LoginActivity.this, getString(R.string.deleted),
					Toast.LENGTH_SHORT).show();
		}
	};

	public interface OnDismissListner {
		public abstract void dismiss();
	}

	public interface OndeleteListner {
		public abstract void delAccount(String account);
	}

	/**
	 * Shared by the login and plan-list requests. It records requestId in type before posting
	 * anything, so mHandler can tell which reply it is reading.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {
		@Override
		public void back(AutoType data, int requestId) {
			Log.e("zz","111111===>"+data);
			Log.e("zz","111111url===>"+requestId);
			type = requestId;
			// Any non-null result is posted as what 1 whatever the request. With null data the
			// request id itself becomes what: a failed login (1) reaches case 1 with no object,
			// and a failed plan fetch (49) falls through to default.
			if(data!=null)
			{
				try {
					mHandler.obtainMessage(1, data).sendToTarget();
				} catch (Exception ex) {
					ex.printStackTrace();
					Log.e("Exception", "Exception", ex);
				}
			}
			else
			{
				Message msg = new  Message();
				msg.what = requestId;
				mHandler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Copies the stream into memory in 1024-byte chunks until read returns -1. It closes only its
	 * own output buffer, so the caller must close the input stream.
	 */
	public static byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];// 读取用的缓存区
        int len = 0;// 每次读取到的字节数
        while ((len = inputStream.read(buffer)) != -1) {
            // 将数据存储在字节数组流中
            outstream.write(buffer, 0, len);
        }
        outstream.close();
        // 将內容转成字节数组
        return outstream.toByteArray();
    }

	// 下载进度与安装
	Handler handler = new Handler() {
		// Drives the update download. SHOW_PROGRESS builds the dialog, every other what value is
		// added as bytes received, and END_STATE closes it and launches the installer.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case END_STATE:
				// END_STATE assumes SHOW_PROGRESS has already created down_progress and that
				// file_path names the finished file.
				down_progress.dismiss();
				Intent intent = new Intent();
				/* 调用系统安装程序 */
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(file_path)),
						"application/vnd.android.package-archive");
				startActivity(intent);
				break;
			case SHOW_PROGRESS:
				AppInfo versionInfo = (AppInfo) msg.obj;
				down_progress = new ProgressDialog(LoginActivity.this);
				down_progress.setTitle(R.string.down_update);
				if (!StringUtils.isEmpty(versionInfo.getDesc()))
					down_progress.setMessage(versionInfo.getDesc());

				down_progress.setMax(total_length);
				down_progress.setProgress(current_length);
				down_progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				down_progress.setIndeterminate(false);
				down_progress.setCancelable(false);
				down_progress.show();
				break;
			default:
				// For example, with 2048 received so far and a message whose what is 1024, the bar
				// moves to 3072.
				current_length += msg.what;
				down_progress.setProgress(current_length);
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Request id of the latest reply, written by callbackData just before it posts, and read by
	 * case 1 below.
	 */
	private int type;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, including the delayed alias retry, so any loading dialog is
			// dismissed.
			showMyDialog(false);
			switch (msg.what) {
			case 1:
				// Plan-list reply: the JSON is parsed into MyPlanlistBean's static list, then each
				// entry is appended to the application list that getValue cleared.
				if (type==49) {
				 ResultInfo result = (ResultInfo) msg.obj;
				 if (result != null && result.getResult()) {
					 MyPlanlistBean.getMyPlanFromJson(result.getDataJson());
					 for (MyPlanlistBean.MyPlandataJson planBean : MyPlanlistBean.MyPlandata) {
						 appContext.PlanList.add(planBean);
					 }

				 }
			}
				// Login reply: on success it saves the account and profile and starts follow-up
				// work; on failure it maps the server error code to a message.
				if (type==1) {
					ResultInfo result = (ResultInfo) msg.obj;
					 if (result != null) {
					if (result.getResult()) {
					
						Accounts accounts = new Accounts();
						String lname = mAccounts.getText().toString();
						String lpassword = mPassword.getText().toString();
						accounts.setName(lname);
						String epassword;
						// The encoded password is stored only when remembering. Otherwise the row
						// gets the "false" flag and no password is set on it.
						if (isRememberMe) {
							accounts.setRemenber("true");
								epassword =Base64.encode(lpassword);
								accounts.setPassword(epassword);

						} else {
							accounts.setRemenber("false");
						}
						accounts.setTime(System.currentTimeMillis());
						
						// Updates the existing row for this name, or inserts one, so each name has
						// at most one row. The current time is stored with it.
						if (mDb.queryAccountsForName(lname)) {

							mDb.updateAccountsInfo(accounts);
						} else {

							mDb.addAccount(accounts);
						}

						// 转换json为UserBean对象
						UserBean userBean = UserBean.getGsonBean(result
								.getDataJson());
						// Profile fields are copied into the application singleton for other
						// screens to read.
						appContext.accountId = userBean.accountId;
						appContext.accountNo = userBean.accountNo;
						appContext.birthday = userBean.birthday;
						appContext.height = userBean.height;
						appContext.image = userBean.image;
						appContext.sex = userBean.sex;
						appContext.username = userBean.username;
						appContext.orgCode = userBean.orgCode;
						appContext.familyId = userBean.familyId;
						appContext.age=userBean.age;
						appContext.doctor=userBean.doctor;
						appContext.phone=userBean.phone;

						// Registers the account number as the push alias. mAliasCallback retries
						// if the service reports code 6002.
						JPushInterface.setAliasAndTags(
								getApplicationContext(), appContext.accountNo,
								null, mAliasCallback);
						new Thread() {
							@Override
							public void run() {

								// The worker thread prepares a looper, then loads the avatar from
								// the profile image URL and decodes it into the application's
								// bitmap. A bad URL or read error only prints a stack trace.
								Looper.prepare();
								URL mUrl_chat = null;
								try {
									mUrl_chat = new URL(AnyCheckApplication.getInstance().image);
									InputStream in = mUrl_chat.openStream();
									byte[] data;
									try {
										data = getBytes(in);
									} finally {
										in.close();
									}
									appContext.bm = BitmapFactory
											.decodeByteArray(data, 0,
													data.length);
									System.out.println(appContext.bm
											+ "--------------bm");
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}

							};
						}.start();
						// The plan request is started before this screen finishes, and its reply
						// is still handled by mHandler with id 49.
						getValue();
						Intent intentLogin = new Intent();
						// Result code 200 tells the calling screen the login succeeded.
						setResult(200, intentLogin);
						finish();
					} else {
						String errorCode = result.getErrorCode();
						System.out.println(errorCode+ "----------errorCode");
					// "noRecord" and "wrongpwd" get their own messages; any other code shows the
					// generic HTTP error string.
					if (errorCode.equals("noRecord")) {

						toastString("该账号不存在");
							return;
						} else if (errorCode.equals("wrongpwd")) {

							toastString("密码错误");
							return;
						} else {
							toastString(R.string.http_exception_error);
						}
					}
			
				}
			}
	
				
				break;
			// Delayed retry posted by mAliasCallback, carrying the account number as the alias.
			case 1001:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			// A what of -1 shows the generic HTTP error.
			case -1:
				Toast.makeText(aActivity, R.string.http_exception_error,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Asks for the first page of up to 100 plan entries for the logged-in account, under request
	 * id 49.
	 */
	private void getValue() {
		// Clearing first means a new login replaces earlier plan entries instead of adding to
		// them.
		appContext.PlanList.clear();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("currentPage", "1");
		map.put("pageSize", "100");
		map.put("accountId", appContext.accountId + "");
		try {
			AnsynHttpRequest.requestByPost(getApplicationContext(),
					"https://app.health-portal.example/health/task/myPlan", "", callbackData,
					49, map, false, false, new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	// 添加别名的Callback回调
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Code 6002 schedules a retry after 1000 * 60 = 60000 ms, sending message 1001 with
			// the account number.
			switch (code) {
			case 6002:

				// 延迟 60 秒后发送消息
				mHandler.sendMessageDelayed(
						mHandler.obtainMessage(1001,
								appContext.accountNo), 1000 * 60);



				break;
			default:

				// Any other code, success included, is only logged as a failure code.
				String logs = "Failed with errorCode = " + code;
			
				Log.e(TAG, logs);

			}

		
		}

	};

}
