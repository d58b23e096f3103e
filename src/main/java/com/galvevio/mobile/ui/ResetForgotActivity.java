/*
 * Lets the user set a new password after requesting a reset, using a 4-character verification code
 * and a password typed twice. Three TextWatchers share the mIsCode, mIsNewPassword and
 * mIsAgainPassword flags and turn the submit button on, with the send_p background, only when the
 * code and both passwords pass their checks and the two passwords match. Tapping submit runs the
 * same checks again in onClick, then a network check, before showMyDialog(true) and
 * reset(username, code, pwd). The Handler built in reset reads a status in msg.what: on 1 it
 * closes every activity through ActivityManager and opens LoginActivity, and on 0 or -1 it clears
 * the form and shows an error toast.
 */
package com.galvevio.mobile.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.mobile.ActivityManager;
import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.ErrorCode;
import com.galvevio.mobile.util.CommonUtils;
import com.galvevio.mobile.util.StringUtils;
import com.galvevio.mobile.util.VerificationUtil;

public class ResetForgotActivity extends BaseActivity implements View.OnClickListener{
	private EditText mCode;
	private EditText mNewPwd;
	private EditText mAgainPwd;
	private String mPhoneNum;
	private String mUsername;
	private AnyCheckApplication mApplication;
	private ProgressDialog mProgressDlg;
	private Button mSubmit;
	private InputMethodManager imm;
	/**
	 * Validity flags written by the watchers through isCode, isNewPassword and isAgainPassword;
	 * every watcher reads them, so one field's state decides whether another field's edit can
	 * enable submit.
	 */
	boolean mIsCode = false;
	boolean mIsNewPassword = false;
	boolean mIsAgainPassword = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forgot_reset);
		// Kept in a field so that the watchers and onClick can hide the soft keyboard once the
		// form is complete or has been submitted.
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
		TextView back = (TextView)findViewById(R.id.back);
		back.setText(R.string.forgot_password_title);
		back.setOnClickListener(this);
		mPhoneNum = getIntent().getStringExtra("phoneNum");

		// Both fields come from the same "phoneNum" extra, and mUsername is the value onClick
		// passes to reset as the username.
		mUsername = getIntent().getStringExtra("phoneNum");
		
		mCode = (EditText) findViewById(R.id.auth_code);
		// The watchers reach mNewPwd, mAgainPwd and mSubmit, which are assigned further down in
		// onCreate; this works because afterTextChanged runs only once the user types, after
		// onCreate has returned.
		mCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A code counts only if its trimmed text has exactly 4 characters and
				// VerificationUtil.isCode accepts it, so "1234" sets mIsCode but "123" or "12345"
				// clears it and grays the button.
				if(!TextUtils.isEmpty(s.toString().trim()) && s.toString().trim().length() == 4 && VerificationUtil.isCode(s.toString().trim())) {
					isCode(true);
					mSubmit.setEnabled(false);
					String newPssword = mNewPwd.getText().toString();
					String againPssword = mAgainPwd.getText().toString();
					// Submit is enabled only when all three flags are set and the two password
					// fields match exactly, untrimmed, so finishing the code last can still
					// complete the form.
					if(!TextUtils.isEmpty(s.toString().trim()) && s.toString().trim().length() == 4 && newPssword.equals(againPssword) && mIsCode && mIsNewPassword && mIsAgainPassword) {
						imm.hideSoftInputFromWindow(mNewPwd.getWindowToken(),0);
						mSubmit.setEnabled(true);
						mSubmit.setBackgroundResource(R.drawable.send_p);
					}
				} else {
					isCode(false);
					mSubmit.setEnabled(false);
					mSubmit.setBackgroundResource(R.drawable.button_gray_selector);
				}
			}
        });

		mNewPwd = (EditText) findViewById(R.id.new_password);
		mNewPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String newPssword = mNewPwd.getText().toString();
				String againPssword = mAgainPwd.getText().toString();
				// Disabling submit first means a valid but unmatched password leaves the button
				// off; it comes back on only if the inner check below also passes.
				if(!TextUtils.isEmpty(s.toString().trim()) && VerificationUtil.isPassword(s.toString().trim())) {
					isNewPassword(true);
					mSubmit.setEnabled(false);
					mSubmit.setBackgroundResource(R.drawable.button_gray_selector);
					if(!TextUtils.isEmpty(s.toString().trim()) && VerificationUtil.isPassword(s.toString().trim()) && newPssword.equals(againPssword) && mIsCode && mIsNewPassword && mIsAgainPassword) {
						imm.hideSoftInputFromWindow(mNewPwd.getWindowToken(),0);
						mSubmit.setEnabled(true);
						mSubmit.setBackgroundResource(R.drawable.send_p);
					}
				} else {
					isNewPassword(false);
					mSubmit.setEnabled(false);
					mSubmit.setBackgroundResource(R.drawable.button_gray_selector);
				}
			}
        });
		
		mAgainPwd = (EditText) findViewById(R.id.again_password);
		mSubmit = (Button) findViewById(R.id.submit);
		// Submit begins disabled and only the watchers turn it on, so a form the user has not
		// touched cannot be submitted.
		mSubmit.setEnabled(false);

		mAgainPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String pwd = mNewPwd.getText().toString();
				String apwd = mAgainPwd.getText().toString();
				if(!TextUtils.isEmpty(s.toString().trim()) && VerificationUtil.isPassword(s.toString().trim())) {
					isAgainPassword(true);
					mSubmit.setEnabled(false);
					mSubmit.setBackgroundResource(R.drawable.button_gray_selector);
					// This check requires mIsCode and mIsNewPassword but not mIsAgainPassword,
					// because the text being tested here is the repeated password itself.
					if(!TextUtils.isEmpty(s.toString().trim()) && VerificationUtil.isPassword(s.toString().trim()) && pwd.equals(apwd) && mIsCode && mIsNewPassword) {
						InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mAgainPwd.getWindowToken(),0);
						mSubmit.setEnabled(true);
						mSubmit.setBackgroundResource(R.drawable.send_p);
					}
				} else {
					mSubmit.setEnabled(false);
					mSubmit.setBackgroundResource(R.drawable.button_gray_selector);
				}
			}
        });
		
		mApplication = AnyCheckApplication.getInstance();
		
		mSubmit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			imm.hideSoftInputFromWindow(v.getWindowToken(),0);
			String username = mUsername;
			String code = mCode.getText().toString();
			String pwd = mNewPwd.getText().toString();
			String apwd = mAgainPwd.getText().toString();
			// The checks run in a fixed order and each failure shows one toast and leaves the
			// switch with break, so the user sees only the first problem: empty code, empty new
			// password, empty repeat, mismatch, then password rules.
			if(StringUtils.isEmpty(code)){
				Toast.makeText(this, getString(R.string.verification_code), Toast.LENGTH_SHORT).show();
				break;
			}
			if(StringUtils.isEmpty(pwd)){
				Toast.makeText(this, getString(R.string.ispassword), Toast.LENGTH_SHORT).show();
				break;
			}
			if(StringUtils.isEmpty(apwd)){
				Toast.makeText(this, getString(R.string.ispassword), Toast.LENGTH_SHORT).show();
				break;
			}
			if(!pwd.equals(apwd)){
				Toast.makeText(this, getString(R.string.new_password_is_inconsistent), Toast.LENGTH_SHORT).show();
				break;
			}
			if((VerificationUtil.isPassword(pwd)) && (VerificationUtil.isPassword(apwd))) {
				// The network check comes after the input checks, so bad input is reported even
				// when the device is offline.
				boolean b = CommonUtils.isNetworkConnected(this);
				if(!b){
					Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
					break;
				}
				showMyDialog(true);
				reset(username, code, pwd);
			} else {
				Toast.makeText(this, getResources().getString(R.string.ispassword), Toast.LENGTH_LONG).show();
			}
			
			break;
		}
	}

	/**
	 * The Handler is created on the calling thread, which onClick makes the UI thread, so
	 * handleMessage can update views and toasts directly; msg.what 1 means success, 0 a server
	 * error code carried as a String in msg.obj, and -1 a failed request.
	 */
	private void reset(final String username, final String code, final String pwd) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// On success, closing all activities before starting LoginActivity leaves the
					// login screen as the only page on the back stack.
					showMyDialog(false);
					deleteAll();
					Toast.makeText(ResetForgotActivity.this, getString(R.string.success), Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(ResetForgotActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				} else if (msg.what == 0) {
					showMyDialog(false);
					String message = (String) msg.obj;
					// A non-empty message is read as a numeric error code; ErrorCode.getName turns
					// it into an index into R.array.error_code, and a negative index falls back to
					// the generic http_exception_error text.
					if (message != null && message.length() > 0) {
						reset();
						int name = ErrorCode.getName(Integer.parseInt(message));
						if (name >= 0) {
							String[] nameList = ResetForgotActivity.this.getResources().getStringArray(
									R.array.error_code);
							System.out.println(nameList[name]);
							Toast.makeText(ResetForgotActivity.this, nameList[name], Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ResetForgotActivity.this,
									R.string.http_exception_error, Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(ResetForgotActivity.this,
								getString(R.string.http_exception_error), Toast.LENGTH_SHORT).show();
					}
				} else if (msg.what == -1) {
					// A failed request clears the code and both passwords, the same as a server
					// error code, so the user must enter them all again.
					reset();
					showMyDialog(false);

					Toast.makeText(ResetForgotActivity.this,
							getString(R.string.http_exception_error), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Clearing the fields runs the watchers, which disable submit. The setEnabled(false) at the end
	 * runs after them, so the button ends up disabled with the gray background.
	 */
	private void reset() {
		mCode.setText("");
		mNewPwd.setText("");
		mAgainPwd.setText("");
		mIsCode = false;
		mIsCode = false;
		mSubmit.setBackgroundResource(R.drawable.button_gray_selector);
		mSubmit.setEnabled(false);
	}
	private void isCode(boolean bool) {
		mIsCode = bool;
	}
	private void isNewPassword(boolean bool) {
		mIsNewPassword = bool;
	}
	private void isAgainPassword(boolean bool) {
		mIsAgainPassword = bool;
	}

	/**
	 * Delegates to the ActivityManager singleton's closeAll; the success path calls it before
	 * opening LoginActivity.
	 */
	public void deleteAll() {
	        ActivityManager.getInstance().closeAll();
	 }	
}
