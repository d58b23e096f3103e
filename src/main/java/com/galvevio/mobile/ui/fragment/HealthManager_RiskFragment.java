/*
 * Hosts the risk-assessment screen: a header with a fixed title, a back control that finishes the
 * activity, and a ViewPager of child fragments from HealthManagerAdapter, linked to a
 * TabPageIndicator for navigation.
 */
package com.galvevio.mobile.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.HealthManagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

public class HealthManager_RiskFragment extends Fragment implements
		OnClickListener {

	public static final String EXTRA_DATA = "extra_data";

	TextView titleText;
	TextView backImage;
	ViewPager pager;

	private View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_risk, null);
		initViews();
		initData();
		return mView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		backImage = (TextView) mView.findViewById(R.id.header_back);
		titleText = (TextView) mView.findViewById(R.id.title);
		titleText.setText("风险评估");
		backImage.setOnClickListener(this);

		// Uses the child fragment manager, so the pages are owned by this fragment rather than by
		// the activity.
		HealthManagerAdapter adapter = new HealthManagerAdapter(
				getChildFragmentManager(), true);

		pager = (ViewPager) mView.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		// Keeps up to three pages on each side of the current one alive, so switching tabs does
		// not rebuild them.
		pager.setOffscreenPageLimit(3);

		TabPageIndicator indicator = (TabPageIndicator) mView
				.findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		// Swallow touches so the pages cannot be swiped
		pager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every event before the pager can scroll it, so pages
				// change only through the indicator.
				return true;
			}
		});

	}

	private void initData() {
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.header_back:
			getActivity().finish();
			break;
		default:
			break;
		}

	}

}
