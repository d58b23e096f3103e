/*
 * Lets the user change their account password: onCreate binds three password fields and the back,
 * clear and submit controls, and onClick checks the input before posting the account id with the
 * old and new passwords. The asynchronous reply arrives in callbackData, which forwards it to
 * mHandler so that dialogs are shown on the main thread. A non-null reply travels as message 1
 * carrying a parsed ResultInfo; a null reply travels with the callback's int argument as its what
 * value. A progress dialog is shown before the request and hidden by mHandler in the cases it
 * handles.
 */
package com.galvevio.mobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.parser.ResultInfoParser;

import java.util.HashMap;

import org.json.JSONException;

public class Setting_ModifyActivity extends BaseActivity implements View.OnClickListener {
	public AnyCheckApplication appContext;
	private InputMethodManager imm;
	private ObserverCallBack callbackData = new ObserverCallBack() {
		@Override
		public void back(AutoType data, int url) {
			Log.e("zz", "111111===>" + data);
			Log.e("zz", "111111url===>" + url);
			if (data != null) {
				try {
					// Message 1 carries the reply object, which the handler casts to ResultInfo,
					// matching the ResultInfoParser given with the request.
					mHandler.obtainMessage(1, data).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Exception", "Exception", e);
				}
			} else {
				// 发生异常
				Message msg = new Message();
				// The what value is the callback's int argument, so handleMessage reacts only when
				// it is 1 or -1 and ignores any other value.
				msg.what = url;
				mHandler.sendMessage(msg);
			}
		}
	};
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AlertDialog.Builder ab;
			switch (msg.what) {
			case 1:

				showMyDialog(false);
				ResultInfo result = (ResultInfo) msg.obj;
				if (result.getResult()) {
					 ab = new AlertDialog.Builder(Setting_ModifyActivity.this);
					ab.setTitle("修改成功!");
					ab.setMessage("请牢记您的密码");
					ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
							public void onClick(DialogInterface dialog, int which) {
						       // Closing the activity after the user confirms returns them to the
						       // previous screen.
						       Setting_ModifyActivity.this.finish();
					 }
					 });
					ab.create().show();
				} else {
					// Only the "wrongpwd" code opens a dialog; any other error code just leaves
					// the screen as it is once the progress dialog is hidden.
					String str = result.getErrorCode();
					if (str.equals("wrongpwd")) {
						ab = new AlertDialog.Builder(Setting_ModifyActivity.this);
						ab.setTitle("提交出错");
						ab.setMessage("原密码错误");
						ab.setPositiveButton("确定", null);
						ab.create().show();
					}
				}
				break;
			case -1:
				//数据获取失败请稍后重新尝试
				 ab = new AlertDialog.Builder(Setting_ModifyActivity.this);
				ab.setTitle("提交出错");
				ab.setMessage("获取数据失败");
				ab.setPositiveButton("确定", null);
				ab.create().show();
				showMyDialog(false);
				break;
			}
		}
	};
	private EditText oldpassword,newpassword,newpassword2;
	private TextView back;
	private Button submit,clear;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		oldpassword=(EditText) findViewById(R.id.oldpassword);
		newpassword=(EditText) findViewById(R.id.newpassword);
		newpassword2=(EditText) findViewById(R.id.newpassword2);
		back=(TextView) findViewById(R.id.back);
		submit=(Button) findViewById(R.id.submit);
		clear=(Button) findViewById(R.id.clear);
	
		// The cursor stays hidden until the old-password field is tapped, which turns it on in
		// onClick.
		oldpassword.setCursorVisible(false);
		oldpassword.setOnClickListener(this);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		clear.setOnClickListener(this);
		// appContext supplies the accountId sent in the request body.
		appContext = AnyCheckApplication.getInstance();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;
		case R.id.clear:
			oldpassword.setText("");
			newpassword.setText("");
			newpassword2.setText("");
			break;
		case R.id.oldpassword:
			oldpassword.setCursorVisible(true);
			break;
		case R.id.submit:
			
			// Checks run in order and stop at the first failure with a toast; for example, a
			// five-character new password fails the length check before the two new entries are
			// compared.
			if (oldpassword.getText().toString().equals("")) {
				toast("旧密码不能为空");
				break;
			}
			if (newpassword.getText().toString().length() < 6) {
				toast("新密码长度为6-20");
				break;
			}
			if (!newpassword2.getText().toString().equals(newpassword.getText().toString())) {
				toast("两次输入的密码不一致");
				break;
			}
			if (oldpassword.getText().toString().equals(newpassword.getText().toString())) {
				toast(oldpassword.getText().toString() + "新密码不能和旧密码相同" + newpassword.getText().toString());
				break;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("accountId", appContext.accountId+"");
			map.put("oldPwd", oldpassword.getText().toString());
			map.put("newPwd", newpassword.getText().toString());
			// Progress is shown before posting, and mHandler hides it when the reply is handled.
			showMyDialog(true);
			try {
				// The reply is parsed by ResultInfoParser and delivered to callbackData, not
				// returned from this call.
				AnsynHttpRequest.requestByPost(Setting_ModifyActivity.this, "https://app.service.example/account/update/password", "", callbackData, 5, map,false, false,new ResultInfoParser());
			 
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			break;
		default:
			break;
		}
	}

}
