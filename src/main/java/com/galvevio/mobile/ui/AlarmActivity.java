/*
 * Shows an alert's title and content, passed as Intent extras, and closes when the confirm view is
 * tapped. As a BaseActivity subclass it is registered for exit and locked to portrait.
 */
package com.galvevio.mobile.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.galvevio.mobile.R;

/**
 * 预警信息
 *
 */
public class AlarmActivity extends BaseActivity implements OnClickListener{
	
	private TextView title,alarmMark,alarmyes;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_crash);
		title=(TextView)findViewById(R.id.alarmTitle);
		alarmMark=(TextView)findViewById(R.id.alarmMark);
		alarmyes=(TextView)findViewById(R.id.alarmyes);
		alarmyes.setOnClickListener(this);
		//获取Intent中传入的数据并赋值
		title.setText("标题："+getIntent().getStringExtra("title"));
		// A missing extra appears as the literal text null after its label.
		alarmMark.setText("内容："+getIntent().getStringExtra("mark"));
		
	}

 
	@Override
	public void onClick(View v) {
	
		switch (v.getId()) {
		case R.id.alarmyes:
			finish();
			break;

		default:
			break;
		}
	}

	
}
