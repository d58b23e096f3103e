package com.galvevio.mobile.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.galvevio.mobile.OnBaseActivityListener;
import com.galvevio.mobile.OnInputMethodManagerListener;
import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.ManageDetailPageAdapter;
import com.viewpagerindicator.TabPageIndicator;

/**
 * The health survey the profile's edit opens: the personal, family-history and lifestyle pages.
 */
public class PersonalEditActivity extends BaseFragmentActivity implements OnBaseActivityListener,
		OnInputMethodManagerListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_edit);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ManageDetailPageAdapter(getSupportFragmentManager()));
		pager.setOffscreenPageLimit(2);
		((TabPageIndicator) findViewById(R.id.indicator)).setViewPager(pager);
	}
}
