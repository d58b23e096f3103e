/*
 * Collects free-text feedback and posts it with the logged-in account id to the feedback endpoint.
 * The text field hides its cursor until tapped, and both back and submit hide the soft keyboard
 * first. Submit rejects empty text, opens the loading dialog and sends the request with code 54.
 * callbackData closes the dialog and passes the reply to mHandler as message 1. On a true result a
 * thank-you dialog appears, and its confirm button finishes the activity.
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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

/**
 * 反馈界面
 */
public class Setting_FeedBackActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView back;
	private TextView finish;
	private EditText toldText;
	
	/**
	 * Used to hide the soft keyboard before leaving or submitting.
	 */
	private InputMethodManager imm;
	/**
	 * 网络返回数据后
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {

		@Override
		public void back(AutoType data, int url) {
			Log.e("zz", "111111===>" + data);
			Log.e("zz", "111111url===>"+url);
			showMyDialog(false);

			if(data != null){
				try {
					mHandler.obtainMessage(1, data).sendToTarget();

				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Exception", "Exception", e);
				}
			}
			else{
				Message msg=new Message();
				msg.what=url;
				mHandler.sendMessage(msg);
			}

		}
	};

	// 接受handler
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				
				// A false result shows nothing, since callbackData has already closed the dialog,
				// and the typed text stays for another try.
				ResultInfo result=(ResultInfo)msg.obj;
				//获取成功后调用成功后的方法
				if (result.getResult()) {
					AlertDialog.Builder ab = new AlertDialog.Builder(
							Setting_FeedBackActivity.this);
					ab.setMessage("谢谢您的反馈意见，我们会做的更好！");
					ab.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,int which) {
									Setting_FeedBackActivity.this.finish();
								}
							});
					ab.create().show();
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
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.activity_feedback);
		//提交反馈
		finish=(TextView)findViewById(R.id.finish);
		//光标控制
		imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		back=(TextView)findViewById(R.id.back);

		toldText=(EditText)findViewById(R.id.toldText);
		// The cursor stays hidden until the field is tapped; the toldText click case turns it on.
		toldText.setCursorVisible(false);
		back.setOnClickListener(this);
		toldText.setOnClickListener(this);
		finish.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			//返回
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;
		case R.id.finish:
			//提交
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// Only an exactly empty string is rejected; text made only of spaces is sent as typed.
			// Both branches end in break, so neither falls through into the toldText case.
			if(toldText.getText().toString().equals("")){
				toast("反馈内容输入不能为空！");
				break;
			}else{
			HashMap<String, String> map=new HashMap<String, String>();
			// accountId is turned into a decimal string, since the map holds only strings.
			map.put("accountId", AnyCheckApplication.getInstance().accountId+"");
			map.put("content", toldText.getText().toString());
			
			showMyDialog(true);//加载动画
			
			try {
				AnsynHttpRequest.requestByPost(this,"https://app.vendor.example/account/feedback", "", 
						callbackData , 54,map,false,false,new ResultInfoParser());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			}
		case R.id.toldText:
			//光标监听
			toldText.setCursorVisible(true);
			break;

		default:
			break;

		}
		
	}

}
