package com.galvevio.mobile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.galvevio.mobile.R;

/** The shop, opened from the home tab's shop icon; nothing in the app says what it sells. Back closes it. */
public class ShopActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
