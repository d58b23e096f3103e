/*
 * Serves three editing pages for a tabbed pager, mapping each fixed title to its editing fragment.
 * The title array drives the tab count, the titles and the getItem lookup alike.
 */
package com.galvevio.mobile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvevio.mobile.ui.fragment.HabitsEditFragment;
import com.galvevio.mobile.ui.fragment.HealthManager_Edit_Family;
import com.galvevio.mobile.ui.fragment.HealthManager_Edit_Persional;
import com.galvevio.mobile.ui.fragment.HealthRecordFragment;

public class ManageDetailPageAdapter extends FragmentPagerAdapter {
	/**
	 * getItem matches these exact strings, so the entries must be kept in step with its branches.
	 */
	private String[] fragmentTags = {"个人情况", "家族史", "生活习惯" };
	
	public ManageDetailPageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		String tag = fragmentTags[position];
		if (tag.equalsIgnoreCase("个人情况")) {
			fragment = new HealthManager_Edit_Persional();
		} else if (tag.equalsIgnoreCase("家族史")) {
			fragment = new HealthManager_Edit_Family();
		} else if (tag.equalsIgnoreCase("生活习惯")) {
			fragment = new HabitsEditFragment();
		}else{
			// Fallback for a title that matches no branch: a generic fragment given that title.
			fragment = new HealthRecordFragment(fragmentTags[position]);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return fragmentTags.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return fragmentTags[position];
	}
	
	
}
