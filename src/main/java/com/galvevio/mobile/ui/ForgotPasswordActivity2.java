/*
 * Finishes password recovery: the user enters the verification code and the new password twice,
 * and when the two passwords match a reset request is posted with the phone number and code id
 * received from ForgotPasswordActivity. The request uses code 772, which callbackData stores in
 * type so mHandler can match the reply and show a success or error toast.
 */
package com.galvevio.mobile.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.util.JsonUtil2;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 忘记密码
 */
public class ForgotPasswordActivity2 extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout Layout_resetphone;
	private Button next;
	private TextView back;
	private EditText EditText_authCode;
	private EditText EditText_newpass;
	private EditText EditText_newpass2;
	private int type;
	private String phoneNum;
	private String authCode;
	/**
	 * String form of the code id from the previous screen, sent back unchanged inside dataJson.
	 */
	private String authCodeId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password2);
		Layout_resetphone = (LinearLayout) findViewById(R.id.Layout_resetphone);
		EditText_authCode = (EditText) findViewById(R.id.EditText_authCode);
		EditText_newpass = (EditText) findViewById(R.id.EditText_newpass);
		EditText_newpass2 = (EditText) findViewById(R.id.EditText_newpass2);
		next = (Button) findViewById(R.id.next);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		phoneNum = getIntent().getStringExtra("phone");
		authCodeId = getIntent().getStringExtra("authCodeId");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.next:
			// The reset is sent only when both password fields are equal. A mismatch gives no
			// feedback, and two empty fields still count as equal.
			if (EditText_newpass.getText().toString()
					.equals(EditText_newpass2.getText().toString())) {
				sendpassword();
			}
			break;
		default:
			break;
		}
	}

	private void sendpassword() {
		// JsonUtil2 serializes the code id and the typed code into one JSON string, sent as the
		// dataJson parameter next to the plain phone and password parameters.
		HashMap<String, String> mapJson = new HashMap<String, String>();
		mapJson.put("authCodeId", authCodeId);
		mapJson.put("authCode", EditText_authCode.getText().toString());
		String dataJson = JsonUtil2.getJsonStringByEntity(mapJson);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("dataJson", dataJson);
		map.put("phone", phoneNum);
		// The second field is sent; after the check in onClick it equals the first.
		map.put("password", EditText_newpass2.getText().toString());
		showMyDialog(true);
		try {
			AnsynHttpRequest.requestByPost(ForgotPasswordActivity2.this,
					"https://api.healthapp.example/account/reset/password", "", callbackData, 772,
					map, false, false, new ResultInfoParser());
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
			// Non-null data becomes message 1. Null data sends the request code itself as what, so
			// mHandler only reacts when it is 1 or -1.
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
			// The dialog is hidden before dispatch, so it closes for every message, including ones
			// no case handles.
			showMyDialog(false);
			switch (msg.what) {
			case -1:
				Toast.makeText(ForgotPasswordActivity2.this,
						R.string.http_exception_error, Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				ResultInfo result = (ResultInfo) msg.obj;
				if (type == 772) {
					// Success only shows a toast; the screen stays open.
					if (result.getResult()) {
						Toast.makeText(ForgotPasswordActivity2.this, "修改成功",
								Toast.LENGTH_SHORT).show();
					} else {
						// These are two independent checks, and an error code that matches neither
						// produces no message.
						String errorCode = result.getErrorCode();
						if (errorCode.equals("errorCode")) {
							Toast.makeText(ForgotPasswordActivity2.this,
									"验证码错误", Toast.LENGTH_SHORT).show();
						}
						if (errorCode.equals("noRecord")) {
							Toast.makeText(ForgotPasswordActivity2.this,
									"该手机号不存在", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;

			default:
				break;
			}
		};
	};
}
