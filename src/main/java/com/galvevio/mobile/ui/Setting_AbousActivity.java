/*
 * Shows the about screen with the app version, a switch for the guide pages, and entries for the
 * feature intro, the terms, feedback and the update check. The switch reads the four preferences
 * main_layout1 to main_layout4 together and writes them together. The update row posts the app
 * version to the version endpoint; callbackData hands the reply to mHandler as message 1, and a
 * successful ResultInfo with a parsed UpdatetBean opens UpdateActivity. Feedback goes through
 * login first when no account is set, using request code 108, and onActivityResult continues on
 * result 200.
 */
package com.galvevio.mobile.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.jsonBean.UpdatetBean;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.util.PreferenceUtil;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 设置关于的界面
 */
public class Setting_AbousActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView back;
	/**
	 * Application singleton; its accountId decides in onClick whether feedback needs a login
	 * first.
	 */
	private AnyCheckApplication mApplication;
	// 帮助界面
	private CheckBox about_help;
	private TextView introduct;
	// 服务条款
	private TextView servicetip;
	// 问题反馈
	private TextView feedback;
	// 软件更新
	private RelativeLayout softupdate;
	// 软件当前版本
	private TextView softupdate_version;
	// 保存软件当前版本
	private String version;

	/**
	 * 网络返回数据后
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {

		// Receives the parsed reply and the request code given to requestByPost, 54 here. It
		// closes the loading dialog first. A non-null reply goes to mHandler as message 1; a null
		// one is sent with what set to that request code.
		@Override
		public void back(AutoType data, int url) {
			Log.e("zz", "111111===>" + data);
			Log.e("zz", "111111url===>" + url);
			showMyDialog(false);

			if (data != null) {
				try {
					mHandler.obtainMessage(1, data).sendToTarget();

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

	// 接受handler
	private Handler mHandler = new Handler() {
		// Message 1 carries the reply cast to ResultInfo: on a true result the data JSON becomes
		// an UpdatetBean and is passed as the serializable extra "update" to UpdateActivity, and a
		// null bean opens nothing. Message -1 closes the dialog and shows a load-failure toast.
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:

				ResultInfo result = (ResultInfo) msg.obj;
				// 获取成功后调用成功后的方法
				if (result.getResult()) {

					String dataJson = result.getDataJson();
					UpdatetBean Bean = UpdatetBean.getUpdatetFromJson(dataJson);
					if (Bean != null) {
						System.out.println(Bean.version);
						Intent bean = new Intent(
								Setting_AbousActivity.this,
								UpdateActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("update", Bean);
						bean.putExtras(bundle);

						startActivity(bean);

					}

				} else {
					softupdate_version.setText("当前为最新版本:" + version);
				}
				break;
			case -1:
				showMyDialog(false);
				toast("获取数据失败");
				break;

			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_abous);
		back = (TextView) findViewById(R.id.back);// 返回
		mApplication = AnyCheckApplication.getInstance();
		/**
		 * 新功能指引
		 */
		about_help = (CheckBox) findViewById(R.id.about_help);
		// 功能介绍
		introduct = (TextView) findViewById(R.id.introduct);
		// 服务条款
		servicetip = (TextView) findViewById(R.id.servicetip);
		// 问题反馈
		feedback = (TextView) findViewById(R.id.feedback);
		// 软件当前版本
		softupdate_version = (TextView) findViewById(R.id.softupdate_version);
		// 软件更新
		softupdate = (RelativeLayout) findViewById(R.id.softupdate);
		back.setOnClickListener(this);
		about_help.setOnClickListener(this);
		introduct.setOnClickListener(this);
		servicetip.setOnClickListener(this);
		feedback.setOnClickListener(this);
		// about_help is registered here, but onClick has no case for its id, so its clicks fall to
		// default; its state is handled by the checked-change listener below.
		softupdate.setOnClickListener(this);

		// 取出各引导界面的显示状态
		boolean check1 = PreferenceUtil.getInstance(this).getPreference(
				"main_layout1", true);
		boolean check2 = PreferenceUtil.getInstance(this).getPreference(
				"main_layout2", true);
		boolean check3 = PreferenceUtil.getInstance(this).getPreference(
				"main_layout3", true);
		boolean check4 = PreferenceUtil.getInstance(this).getPreference(
				"main_layout4", true);


			// Each key defaults to true, and the switch shows on while any guide page is enabled.
			// Example: main_layout1 false and the other three true gives checked; all four false
			// gives unchecked.
			if (check1 || check2 || check3 || check4) {
				about_help.setChecked(true);
				about_help
						.setButtonDrawable(R.drawable.toggle_button_checked);
			} else {
				about_help.setChecked(false);
				about_help
						.setButtonDrawable(R.drawable.toggle_button_unchecked);
			}
	

		// 监听帮助界面状态是否改变
		about_help.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			// Registered after the setChecked above, so restoring the state writes nothing back.
			// Each toggle sets all four keys to the same value, so a mixed state read in onCreate
			// is replaced as a whole.
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (buttonView.getId() == R.id.about_help) {
					// 判断是否选中
					if (isChecked) {
						PreferenceUtil.getInstance(
								Setting_AbousActivity.this).setPreference(
								"main_layout1", true);
						PreferenceUtil.getInstance(
								Setting_AbousActivity.this).setPreference(
								"main_layout2", true);
						PreferenceUtil.getInstance(
								Setting_AbousActivity.this).setPreference(
								"main_layout3", true);
						PreferenceUtil.getInstance(
								Setting_AbousActivity.this).setPreference(
								"main_layout4", true);
						about_help
								.setButtonDrawable(R.drawable.toggle_button_checked);
					} else {
						PreferenceUtil.getInstance(
								Setting_AbousActivity.this).setPreference(
								"main_layout1", false);
						PreferenceUtil.getInstance(
								Setting_AbousActivity.this).setPreference(
								"main_layout2", false);
						PreferenceUtil.getInstance(
								Setting_AbousActivity.this).setPreference(
								"main_layout3", false);
						PreferenceUtil.getInstance(
								Setting_AbousActivity.this).setPreference(
								"main_layout4", false);
						about_help
								.setButtonDrawable(R.drawable.toggle_button_unchecked);
					}
				}
			}
		});

		// If the package lookup throws, the label keeps its layout text and version stays null.
		try {
			version = getVersionCode();
			softupdate_version.setText(version);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回
			finish();
			break;
		case R.id.introduct:
			// 功能介绍，弹出用户引导界面
			Intent introduct = new Intent(Setting_AbousActivity.this,
					WelcomeActivity.class);
			introduct.putExtra("about", 1);
			startActivity(introduct);

			break;
		case R.id.servicetip:
			// 启动服务条款
			Intent servicetip = new Intent(Setting_AbousActivity.this,
					DisclaimerActivity.class);
			startActivity(servicetip);
			break;
		case R.id.softupdate:
			// 软件更新

			// 设置post请求Map
			HashMap<String, String> map = new HashMap<String, String>();

			// 当前软件版本
			map.put("version",
					AnyCheckApplication.getInstance().version);

			// The version sent comes from the application object, not from the versionName shown
			// on this screen.
			map.put("type", "androidphone");

			showMyDialog(true);// 加载动画
			try {
				AnsynHttpRequest.requestByPost(this,
						"https://app.vendor.example/personal/version", "",
						callbackData, 54, map, false,
						false, new ResultInfoParser());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		case R.id.feedback:// 问题反馈

			// accountId 0 counts as not logged in; login starts for result with code 108, which
			// onActivityResult matches.
			if (mApplication.accountId == 0) {
				// 未登录跳转到登录界面
				Intent loginIntent = new Intent(Setting_AbousActivity.this,
						LoginActivity.class);
				startActivityForResult(loginIntent, 108);
			} else {
				// 已登陆跳转到问题反馈界面
				Intent feedback = new Intent(
						Setting_AbousActivity.this,
						Setting_FeedBackActivity.class);
				startActivity(feedback);
			}

			break;
		default:
			break;
		}

	}

	// 获得当前版本
	private String getVersionCode() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		// Despite the method name, this returns versionName, the display string, not the integer
		// versionCode.
		String versionCode = packInfo.versionName;
		return versionCode;
	}

	/**
	 * 登录成功后跳转到问题反馈界面
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 108 with result code 200 opens feedback; any other result, such as a
		// cancelled login, stays here.
		switch (requestCode) {
		case 108:
			if (resultCode == 200) {
				Intent modify_pwd = new Intent(Setting_AbousActivity.this,
						Setting_FeedBackActivity.class);
				startActivity(modify_pwd);
			}
			break;
		}
	}
}
