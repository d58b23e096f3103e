/*
 * Phone-number sign-up screen: the user requests an SMS verification code, types it, ticks the
 * terms checkbox and submits. Button taps in onClick validate the input and start one of two
 * asynchronous POSTs, sendCaptcha tagged 3 or register tagged 4, both answered through
 * callbackData. That callback records the tag in the shared field type and forwards the parsed
 * ResultInfo to mHandler, which branches on type. The code request must succeed first, since it
 * stores the authCodeId that register later sends; a successful code request also starts the
 * 60-second TimeCount that locks the code button.
 */
package com.galvevio.mobile.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.ClientContext;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.bean.ErrorCode;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.http.AnsynHttpRequest;
import com.galvevio.mobile.http.ObserverCallBack;
import com.galvevio.mobile.parser.ResultInfoParser;
import com.galvevio.mobile.util.CommonUtils;
import com.galvevio.mobile.util.JsonUtil2;
import com.galvevio.mobile.util.VerificationUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so onClick handles the back, submit, phone field, get-code and
 * disclaimer taps.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/** 是否可以发送验证码 */
	private boolean mIsSend = true;

	private String authCode;
	/**
	 * Read from the code request's dataJson and sent by register together with the typed code; an
	 * int field, so it is 0 until assigned.
	 */
	private int authCodeId;
	private int code;
	
	private EditText mCaptcha;
	private EditText mPhone;
	private Button mRegister;
	private Button mGetcode;
	private TextView mDisclaimer;
	private String recordId;
	private AnyCheckApplication appContext;
	private InputMethodManager imm;
	private CheckBox is_read;


	private ClientContext mContext;
	private ProgressDialog mProgressDlg;

	/**
	 * 随机码发送定时器
	 */
	private Timer mTimer = null;
	/**
	 * Timer and task used by startTimer for the per-second tick; closeTimer clears both.
	 */
	private TimerTask mTimerTask = null;
	/** 倒计时 */
	private int recLen = 0;
	/** 已符合手机号格式 */
	boolean mIsPhoneNo = false;
	/**
	 * Countdown of 60 s in 1 s steps that blocks repeat code requests; it is started only after
	 * the server accepts a code request, and onDestroy cancels it.
	 */
	private TimeCount time; 
	@SuppressLint("ResourceAsColor")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		setContentView(R.layout.activity_register);
		  time = new TimeCount(60000, 1000);
		 imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); 
			is_read = (CheckBox) findViewById(R.id.is_read);
			// Swaps the checkbox image to match its state; the checked state itself is read again
			// at submit time.
			is_read.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						is_read.setButtonDrawable(R.drawable.checkbox_selected);
					}else{
						is_read.setButtonDrawable(R.drawable.checkbox_unselect);
					}
				}
			});
		mCaptcha = (EditText) findViewById(R.id.captcha_code);
		mGetcode = (Button) findViewById(R.id.open_getcode);
		mGetcode.setText(R.string.get_verification_code);
		mGetcode.setTextColor(getResources().getColor(R.color.graydeep));
		mGetcode.setEnabled(true);
		TextView back = (TextView)findViewById(R.id.back);
		back.setOnClickListener(this);
		mPhone = (EditText) findViewById(R.id.et_quick_phone);
		mRegister = (Button) findViewById(R.id.register);
		mPhone.setOnClickListener(this);
		// The cursor stays hidden until the phone field is tapped, which onClick handles by
		// showing it.
		mPhone.setCursorVisible(false);
		mRegister.setOnClickListener(this);
		mContext = ClientContext.createClientContext();
		mContext.addBusinessData("phoneNumber","");
		appContext = AnyCheckApplication.getInstance();
		mGetcode.setOnClickListener(this);
		mDisclaimer = (TextView) findViewById(R.id.disclaimer);
		// The disclaimer is rendered as underlined green HTML and opens DisclaimerActivity when
		// tapped.
		mDisclaimer.setText(Html.fromHtml("<u><font color=" + "#6ED852" + ">"
                + getResources().getString(R.string.disclaimer) + "</font></u>"));
		mDisclaimer.setOnClickListener(this);
		
		mPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps mIsPhoneNo current on every edit: an empty or whitespace-only entry, or
				// one that fails VerificationUtil.isMobileNO after trimming, records false.
				if (TextUtils.isEmpty(s.toString().trim())
						|| !VerificationUtil.isMobileNO(s.toString().trim())) {
					isMobileNO(false);
				} else {
					isMobileNO(true);
				}
			}
		});
	}

	/**
	 * 记录当前输入是否为合法手机号
	 */
	private void isMobileNO(boolean isMobile) {
		mIsPhoneNo = isMobile;
	}

	@Override
	public void onClick(View v) {	
		// Dispatches by view id; the submit and get-code branches check their input before any
		// network call and return after a toast at the first failed check.
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.register:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			String phone = mPhone.getText().toString();
			String code = mCaptcha.getText().toString();
			if (phone.isEmpty()) {
				Toast.makeText(this, this.getResources().getString(R.string.not_be_empty), Toast.LENGTH_LONG)
				.show();
				return;
			}
			if (!VerificationUtil.isMobileNO(phone)) {
				Toast.makeText(this, this.getResources().getString(R.string.format_is_incorrect), Toast.LENGTH_LONG)
						.show();
				return;
			}
			if (code.isEmpty()) {
				Toast.makeText(this, this.getResources().getString(R.string.code_not_be_empty), Toast.LENGTH_LONG)
						.show();
				return;
			}
			// Submitting requires the terms checkbox; without it only a toast is shown and no
			// request is sent.
			if (is_read.isChecked() != true) {
			    toast("请勾选“已阅读并同意使用条款及隐私协议”");
				return;
			}
			// The progress dialog shown here is dismissed by mHandler when callbackData reports
			// back.
			mRegister.setBackgroundResource(R.drawable.send_p);
			showMyDialog(true);
			register(phone, code);

			break;

		case R.id.et_quick_phone:
			mPhone.setCursorVisible(true);
			break;
		case R.id.open_getcode:
			try{
			String phoneNum = mPhone.getText().toString();
				if (phoneNum.isEmpty()) {
					Toast.makeText(this, this.getResources().getString(R.string.not_be_empty), Toast.LENGTH_LONG)
							.show();
					return;
				}
				if (!VerificationUtil.isMobileNO(phoneNum)) {
					Toast.makeText(this, this.getResources().getString(R.string.format_is_incorrect), Toast.LENGTH_LONG)
							.show();
					return;
				}
				// The network check happens only for the code request; register submits without
				// it.
				boolean net = CommonUtils.isNetworkConnected(this
						.getApplicationContext());
				if(net){
					mContext.getBusinessData("phoneNumber").toString();
					showMyDialog(true);
					// Stores the number in the client context before sending; the request itself
					// is built from phoneNum.
					mContext.addBusinessData("phoneNumber", phoneNum);
					sendCaptcha(phoneNum);
				}else{
					Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				}
			
			}catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		case R.id.disclaimer:
			Intent intent = new Intent();
			intent.setClass(this, DisclaimerActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	

	/**
	 * Main-looper handler for status codes -1 to 3; code 2 is the per-second tick posted by
	 * setState from the Timer thread, so all view changes happen on the UI thread.
	 */
	final Handler ghandler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case -1:
				Toast.makeText(RegisterActivity.this, getString(R.string.exception), Toast.LENGTH_SHORT).show();
				break;
			case 0:
				showMyDialog(false);
				// The payload is a numeric error code string; ErrorCode.getName turns it into an
				// index into the error_code string array, and a negative index falls back to the
				// generic HTTP error text.
				String exceptionCode = (String) msg.obj;
				if (exceptionCode != null && exceptionCode.length() > 0) {
					int position = ErrorCode.getName(Integer
							.parseInt(exceptionCode));
					if (position >= 0) {
						String[] error_code = getResources()
								.getStringArray(R.array.error_code);
						Toast.makeText(RegisterActivity.this,
								error_code[position], Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(RegisterActivity.this,
								R.string.http_exception_error,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RegisterActivity.this,
							getString(R.string.http_exception_error),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				showMyDialog(false);
				Toast.makeText(RegisterActivity.this,getString(R.string.sent_promat), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				showMyDialog(false);
				// recLen holds the seconds left; at 0 or below the timer stops, mIsSend allows
				// sending again and the button gets the get-again label, otherwise it shows the
				// remainder, e.g. 30 becomes 29 plus the seconds suffix.
				recLen--;
				
				if(recLen <= 0) {	
					mIsSend = true;
					closeTimer();
					mGetcode.setBackgroundResource(R.drawable.register_bg_selector);
					mGetcode.setText(recLen + getString(R.string.second));
					mGetcode.setEnabled(true);
					mGetcode.setTextColor(getResources().getColor(R.color.graydeep));
					mGetcode.setText(R.string.get_again);
				} else {
					
					mGetcode.setBackgroundResource(R.drawable.register_btn_bg_click);
					mGetcode.setTextColor(getResources().getColor(R.color.app_blue));
					mGetcode.setText(recLen + getString(R.string.second) );
				}
				break;
			case 3:
				showMyDialog(false);
				String userMsg = (String) msg.obj;
				Toast.makeText(RegisterActivity.this, userMsg, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Receives each HTTP result together with the request tag, 3 or 4 here, in url.
	 */
	private ObserverCallBack callbackData = new ObserverCallBack() {
		@Override
		public void back(AutoType data,int url) {
			Log.e("zz", "111111===>"+data);
			Log.e("zz", "111111url===>"+url);
			// Saved before posting so mHandler can tell which request the message answers; it
			// holds only the most recent tag.
			type = url;
			if(data!=null)
				try {
					mHandler.obtainMessage(1,data).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("Exception", "Exception", e);
				}
			else{
				// Without data the tag becomes the message code; for tags 3 and 4 mHandler matches
				// no case and only dismisses the dialog.
				Message msg = new Message();
				msg.what = url;
				mHandler.sendMessage(msg);
			}
		}
	};
	
	private int type;
	
	/**
	 * Bound to the looper of the thread that builds the activity; every message first dismisses
	 * the progress dialog.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			showMyDialog(false);
			switch (msg.what) {
			case 1:
				ResultInfo resultInfo = (ResultInfo) msg.obj;
				// 3：获取验证码
				if (type == 3) {
					if (resultInfo != null) {
						if(resultInfo.getResult()==true){
					    String dataJson = resultInfo.getDataJson();
					    JSONObject jsonObject = null;
						try {
							// The code response's dataJson carries authCodeId and authCode; optInt
							// and optString give 0 and an empty string for a missing key, and a
							// parse failure keeps the earlier values and skips the countdown.
							jsonObject = new JSONObject(dataJson);
							authCodeId = jsonObject.optInt("authCodeId");
							authCode = jsonObject.optString("authCode");
							time.start();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						}else{
							// A false result on the code request is reported as the number already
							// being registered, and the phone field is cleared.
							Toast.makeText(RegisterActivity.this, "手机号码已被注册", Toast.LENGTH_SHORT).show();
							mPhone.setText("");
						}

					}
					else
						Toast.makeText(RegisterActivity.this, getString(R.string.http_exception_error), Toast.LENGTH_SHORT).show();
				// 4：提交注册
				} else if (type == 4) {
					// Success opens a dialog telling the user the password is the last six digits
					// of the phone number; its button closes this screen, while a false result is
					// shown as a wrong code and clears the code field.
					if (resultInfo.getResult()) {
						resultInfo.getDataJson();
						JSONObject object = new JSONObject();
						authCodeId = object.optInt("recordId");
						AlertDialog.Builder ab = new AlertDialog.Builder(RegisterActivity.this); 
						ab.setTitle("注册成功");
						ab.setMessage("您的登录密码为手机号码的后6位！");
						ab.setPositiveButton("立即体验", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								RegisterActivity.this.finish();
							}
						});
						ab.create().show();
					} else {
						Toast.makeText(RegisterActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
						mCaptcha.setText("");
					}
				} else {
					// Any other tag shows the server's error code text as it is.
					String errorCode = resultInfo.getErrorCode();

					Toast.makeText(RegisterActivity.this, errorCode,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case -1:
				Toast.makeText(RegisterActivity.this,  R.string.http_exception_error,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};	
	};
	
	/**
	 * Posts the phone with the purpose register under tag 3; the reply arrives in callbackData,
	 * and a JSONException here is only logged.
	 */
	private void sendCaptcha(String phoneNum) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phone", phoneNum);
		map.put("type","register");
		try {
			AnsynHttpRequest.requestByPost(this,
					"https://app.service.example/account/authcode", "", callbackData,
					3, map, false, false,
					new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so its ticks no longer touch the views once the activity is gone.
		time.cancel();
		super.onDestroy();
	}

	/**
	 * Clears the typed code, restores the gray register background and re-enables both buttons.
	 */
	private void reset() {
		mCaptcha.setText("");
		mRegister.setBackgroundResource(R.drawable.button_gray_selector);
		mRegister.setEnabled(true);
		mGetcode.setEnabled(true);
	}

	private void register(String mobileno, String authCode) {

		HashMap<String, String> mapJson = new HashMap<String, String>();
		// authCodeId comes from the last accepted code request; the user's code travels beside it
		// inside a JSON string built by JsonUtil2.
		mapJson.put("authCodeId", new StringBuilder(String.valueOf(authCodeId)).toString()); 
		mapJson.put("authCode", authCode);
		String queryJson = JsonUtil2.getJsonStringByEntity(mapJson);
		System.out.println(queryJson+"---------------"+authCodeId);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phone", mobileno);
		// The phone goes as a plain field and the code pair as dataJson; tag 4 routes the answer
		// to the registration branch of mHandler.
		map.put("dataJson", queryJson);
		try {
			AnsynHttpRequest.requestByPost(this,
					"https://app.service.example/account/register/submit", "",
					callbackData, 4, map, false, false,
					new ResultInfoParser());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels the Timer and clears both fields, so a later startTimer builds a fresh Timer and
	 * task; a second call finds both null and does nothing.
	 */
	public void closeTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if(mTimerTask != null) {
			mTimerTask = null;
		}
	}

	/**
	 * Ignores state and posts tick message 2 to ghandler, moving the work from the Timer thread to
	 * the main thread.
	 */
	private synchronized void setState(int state) {

		ghandler.obtainMessage(2).sendToTarget();
	}

	/**
	 * Schedules a one-second tick after a one-second delay only when no task exists, so repeated
	 * calls do not stack timers; closeTimer clears the task to allow a restart.
	 */
	private void startTimer() {
		if(mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					RegisterActivity.this.setState(1);
				}
			};
			mTimer = new Timer();
			if(mTimerTask != null) {
				mTimer.schedule(mTimerTask, 1000, 1000);
			}
		}

	}
	/**
	 * Drives the code button during the wait: each tick blocks clicks and shows the whole seconds
	 * left, and the finish makes it clickable again.
	 */
	class TimeCount extends CountDownTimer {
	       public TimeCount(long millisInFuture, long countDownInterval) {
	           super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
	       }
	       @Override
	       public void onFinish() {//计时完毕时触发
	           // Once the 60 s run out, the button gets a get-again label and accepts clicks
	           // again.
	           mGetcode.setText("重新获取");
	           mGetcode.setClickable(true);
	       }
	       @Override
	       public void onTick(long millisUntilFinished){//计时过程显示
	           mGetcode.setClickable(false);
	           // Integer division rounds down, e.g. 45900 ms left shows 45s.
	           mGetcode.setText(millisUntilFinished /1000 + "s");
	       }
	   }
}
