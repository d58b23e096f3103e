/*
 * Shows one plan on a screen without a title bar, filling the title, type and content views from
 * the title, type and content string extras of the starting intent; the back text view finishes
 * the activity.
 */
package com.galvevio.mobile.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galvevio.mobile.R;

public class MyPlanActivity extends BaseActivity implements View.OnClickListener{

	private TextView back,plan_title,plan_type,plan_content;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myplan);
		plan_title = (TextView) findViewById(R.id.plan_title);
		plan_type = (TextView) findViewById(R.id.plan_type);
		plan_content = (TextView) findViewById(R.id.plan_content);
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(this);
		// A missing extra makes getStringExtra return null, and setText with null leaves that view
		// empty.
		plan_title.setText(getIntent().getStringExtra("title"));
		plan_type.setText(getIntent().getStringExtra("type"));
		plan_content.setText(getIntent().getStringExtra("content"));
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			this.finish();
			break;
		}
	}
}
