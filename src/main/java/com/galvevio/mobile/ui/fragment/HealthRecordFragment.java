/*
 * Shows a single ImageView with the logo drawable as this fragment's whole view.
 */
package com.galvevio.mobile.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvevio.mobile.R;

public class HealthRecordFragment extends Fragment {

	private String mTag = "";

	public HealthRecordFragment() {
	}

	/**
	 * mTag is set only here; a fragment the system recreates goes through the no-argument
	 * constructor, so mTag is then empty.
	 */
	public HealthRecordFragment(String text) {
		this.mTag = text;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ImageView img = new ImageView(getActivity());
		img.setBackgroundResource(R.drawable.my_logo);
		return img;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
