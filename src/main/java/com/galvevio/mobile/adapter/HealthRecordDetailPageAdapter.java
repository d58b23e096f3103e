/*
 * Feeds a tabbed pager nine health-record pages, one per entry of a fixed title array, by matching
 * each title string to a record fragment class. getCount, getPageTitle and getItem all index that
 * array, so its order is the tab order.
 */
package com.galvevio.mobile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvevio.mobile.ui.fragment.HealthRecordFragment;
import com.galvevio.mobile.ui.fragment.record.Record_Jibuqi;
import com.galvevio.mobile.ui.fragment.record.Record_Niaosuan;
import com.galvevio.mobile.ui.fragment.record.Record_Tichengfeng;
import com.galvevio.mobile.ui.fragment.record.Record_Xindian;
import com.galvevio.mobile.ui.fragment.record.Record_Xuetang;
import com.galvevio.mobile.ui.fragment.record.Record_Xueya;
import com.galvevio.mobile.ui.fragment.record.Record_Xueyang;
import com.galvevio.mobile.ui.fragment.record.Record_danguchun;

public class HealthRecordDetailPageAdapter extends FragmentPagerAdapter {
	/**
	 * Several titles carry two trailing spaces that are part of the key. getItem compares them
	 * with equalsIgnoreCase, so the padding here and in getItem must stay identical, or the match
	 * falls through to the default page.
	 */
	private String[] fragmentTags = { "血压  ", "心电  ", "体温  ", "血糖  ", "血氧  ",
			"体质  ", "计步器", "尿酸", "总胆固醇" };

	public HealthRecordDetailPageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		String tag = fragmentTags[position];
		if (tag.equalsIgnoreCase("血糖  ")) {
			fragment = new Record_Xuetang();
		} else if (tag.equalsIgnoreCase("血压  ")) {
			fragment = new Record_Xueya();
		} else if (tag.equalsIgnoreCase("体温  ")) {
			fragment = new Record_Xueya();
		} else if (tag.equalsIgnoreCase("血氧  ")) {
			fragment = new Record_Xueyang();
		} else if (tag.equalsIgnoreCase("心电  ")) {
			fragment = new Record_Xindian();
		} else if (tag.equalsIgnoreCase("计步器")) {
			fragment = new Record_Jibuqi();
		} else if (tag.equalsIgnoreCase("体质  ")) {
			fragment = new Record_Tichengfeng();
		} else if (tag.equalsIgnoreCase("尿酸")) {
			fragment = new Record_Niaosuan();
		} else if (tag.equalsIgnoreCase("总胆固醇")) {
			fragment = new Record_danguchun();
		} else {

			// Reached only when a title matches no branch above. The page is then a generic record
			// fragment built with that title.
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
