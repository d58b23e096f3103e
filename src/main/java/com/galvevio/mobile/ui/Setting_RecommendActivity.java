/*
 * Shares the text typed in the field through the system share chooser; back hides the keyboard and
 * closes the screen.
 */
package com.galvevio.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvevio.mobile.R;

public class Setting_RecommendActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView recommend;
	private TextView back;
	private InputMethodManager imm; // 初始化软键盘隐藏
	private EditText recommendText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recommend);
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		recommend = (ImageView) findViewById(R.id.recommend);
		back = (TextView) findViewById(R.id.back);
		recommendText = (EditText) findViewById(R.id.recommendText);
		// The cursor stays hidden until the field is first tapped.
		recommendText.setCursorVisible(false);
		recommendText.setOnClickListener(this);
		back.setOnClickListener(this);
		recommendText.setOnClickListener(this);
		recommend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;
		case R.id.recommend:
			// Sends the field's current text as plain text; the chooser is titled with this
			// activity's title.
			Intent recommended = new Intent(Intent.ACTION_SEND);
			recommended.setType("text/plain");
			// 分享内容
			recommended.putExtra(Intent.EXTRA_TEXT,
					recommendText.getText().toString());
			// Starts the chosen app in a new task.
			recommended.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(recommended, getTitle()));
			break;
		case R.id.recommendText:
			// Tapping the field reveals the cursor; as the last case it needs no break.
			recommendText.setCursorVisible(true);
		}

	}
}
