/*
 * Starts password recovery: it validates the typed phone number, asks the server for a reset
 * verification code, and on success opens ForgotPasswordActivity2 with the phone number and the
 * returned code id. The POST in sendCaptcha carries request code 3. callbackData stores that code
 * in type and posts to mHandler, which processes message 1 only when type is 3.
 */
package com.galvevio.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.util.CommonUtils;
import com.galvevio.mobile.util.VerificationUtil;

import java.util.HashMap;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgotPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText phone;
	private Button next;
	private TextView back;
	/**
	 * Request code of the last callback, which mHandler checks to match replies to sendCaptcha.
	 */
	private int type;
	private String recordId;
	/**
	 * Filled from the server reply; only authCodeId is passed to the next screen, where the user
	 * types the code.
	 */
	private int authCodeId;
	private String authCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		phone = (EditText) findViewById(R.id.phone);
		next = (Button) findViewById(R.id.next);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.next:
			// check edit text info format
			try {
				String phoneNum = phone.getText().toString();
				if (phoneNum.isEmpty()) {
					Toast.makeText(this,
							getResources().getString(R.string.not_be_empty),
							Toast.LENGTH_LONG).show();
				} else if (!VerificationUtil.isMobileNO(phoneNum)) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.format_is_incorrect),
							Toast.LENGTH_LONG).show();
				} else {
					if (!CommonUtils
							.isNetworkConnected(getApplicationContext())) {
						Toast.makeText(this, getString(R.string.net_error),
								Toast.LENGTH_SHORT).show();
						return;
					}
					sendCaptcha(phone.getText().toString());
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Posts the phone with type "reset" under request code 3. The progress dialog is closed by
	 * mHandler, which hides it before handling any message.
	 */
	private void sendCaptcha(String phoneNum) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phone", phoneNum);
		map.put("type", "reset");
	
		showMyDialog(true);
		try {
			AnsynHttpRequest.requestByPost(ForgotPasswordActivity.this,
					"https://api.healthapp.example/account/authcode", "", callbackData, 3, map, false,
					false, new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back(AutoType data, int url) {
			Log.e("zz", "111111===>" + data);
			Log.e("zz", "111111url===>" + url);
			type = url;
			// Non-null data is wrapped as message 1. Null data sends a message whose what is the
			// request code, which mHandler ignores unless it equals 1 or -1.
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

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			showMyDialog(false);
			switch (msg.what) {
			case 1:
				ResultInfo result = (ResultInfo) msg.obj;
				if (type == 3) {
					if (result != null) {
						if (result.getResult()) {
							// dataJson carries authCodeId and authCode. optInt yields 0 when
							// authCodeId is absent, and that value is still forwarded as the
							// string "0".
							String dataJson = result.getDataJson();
							try {
								JSONObject object = new JSONObject(dataJson);
								authCodeId = object.optInt("authCodeId");
								authCode = object.optString("authCode");
								Intent intent = new Intent(
										ForgotPasswordActivity.this,
										ForgotPasswordActivity2.class);
								intent.putExtra("phone",
										phone.getText().toString());
								intent.putExtra("authCodeId", authCodeId + "");
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							// Only exist, sendError and noRecord produce a message; any other code
							// leaves the screen unchanged.
							String errorCode = result.getErrorCode();
							if (errorCode.equals("exist")) {
								Toast.makeText(ForgotPasswordActivity.this,
										"该账号已经存在，提示用户直接登陆",
										Toast.LENGTH_SHORT).show();
							} else if (errorCode.equals("sendError")) {
								Toast.makeText(ForgotPasswordActivity.this,
										"验证码发生失败，重新点击发送验证码",
										Toast.LENGTH_SHORT).show();
							} else if (errorCode.equals("noRecord")) {
								Toast.makeText(ForgotPasswordActivity.this,
										"该号码不存在，请直接注册",
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						// A null parsed result is reported as a generic network error.
						Toast.makeText(
								ForgotPasswordActivity.this,
								getString(R.string.http_exception_error),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case -1:
				Toast.makeText(ForgotPasswordActivity.this,
						R.string.http_exception_error, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		};
	};
}
