/*
 * Lets the user choose which of five measurement types to display. Each CheckBox is tied to a
 * boolean preference whose key is the box's own field name. onCreate reads every key with default
 * true and sets each box and its toggle drawable, and only then registers this activity as the
 * checked-change listener. onCheckedChanged writes the new value under the box's key and swaps the
 * drawable, so the stored value, the box and its picture stay in step. The back view is the only
 * click this activity handles.
 */
package com.galvevio.mobile.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.R;
import com.galvevio.mobile.util.PreferenceUtil;

/**
 * 数据展示类型
 */
public class Setting_DataTpyeActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private TextView back;
	/**
	 * Each box is named after the preference key it stores; the key strings in onCreate and
	 * onCheckedChanged must match exactly, or a saved choice is never read back.
	 */
	private CheckBox CheckBox_xy;
	private CheckBox CheckBox_xt;
	private CheckBox CheckBox_tw;
	private CheckBox CheckBox_tcf;
	private CheckBox CheckBox_xye;
	public AnyCheckApplication appContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datatype);
		back = (TextView) findViewById(R.id.back);
		// 血压
		CheckBox_xy = (CheckBox) findViewById(R.id.CheckBox_xy);
		// 血糖
		CheckBox_xt = (CheckBox) findViewById(R.id.CheckBox_xt);
		// 体温
		CheckBox_tw = (CheckBox) findViewById(R.id.CheckBox_tw);
		// 体成分
		CheckBox_tcf = (CheckBox) findViewById(R.id.CheckBox_tcf);
		// 血氧
		CheckBox_xye = (CheckBox) findViewById(R.id.CheckBox_xye);

		// 取出CheckBox_xy状态
		boolean check1 = PreferenceUtil.getInstance(this).getPreference(
				"CheckBox_xy", true);
		// A key that was never saved reads as true, so on first launch all five types start on.
		// Example: after blood oxygen is unchecked, CheckBox_xye reads false and that box alone
		// starts off.
		if (check1) {
			CheckBox_xy.setChecked(true);
			CheckBox_xy
					.setButtonDrawable(R.drawable.toggle_button_checked);
		} else {
			CheckBox_xy.setChecked(false);
			CheckBox_xy
					.setButtonDrawable(R.drawable.toggle_button_unchecked);
		}
		// 取出CheckBox_xt状态
		boolean check2 = PreferenceUtil.getInstance(this).getPreference(
				"CheckBox_xt", true);
		if (check2) {
			CheckBox_xt.setChecked(true);
			CheckBox_xt
					.setButtonDrawable(R.drawable.toggle_button_checked);
		} else {
			CheckBox_xt.setChecked(false);
			CheckBox_xt
					.setButtonDrawable(R.drawable.toggle_button_unchecked);
		}
		// 取出CheckBox_tw状态
		boolean check3 = PreferenceUtil.getInstance(this).getPreference(
				"CheckBox_tw", true);
		if (check3) {
			CheckBox_tw.setChecked(true);
			CheckBox_tw
					.setButtonDrawable(R.drawable.toggle_button_checked);
		} else {
			CheckBox_tw.setChecked(false);
			CheckBox_tw
					.setButtonDrawable(R.drawable.toggle_button_unchecked);
		}
		// 取出CheckBox_tcf状态
		boolean check4 = PreferenceUtil.getInstance(this).getPreference(
				"CheckBox_tcf", true);
		if (check4) {
			CheckBox_tcf.setChecked(true);
			CheckBox_tcf
					.setButtonDrawable(R.drawable.toggle_button_checked);
		} else {
			CheckBox_tcf.setChecked(false);
			CheckBox_tcf
					.setButtonDrawable(R.drawable.toggle_button_unchecked);
		}
		// 取出CheckBox_xye状态
		boolean check5 = PreferenceUtil.getInstance(this).getPreference(
				"CheckBox_xye", true);
		if (check5) {
			CheckBox_xye.setChecked(true);
			CheckBox_xye
					.setButtonDrawable(R.drawable.toggle_button_checked);
		} else {
			CheckBox_xye.setChecked(false);
			CheckBox_xye
					.setButtonDrawable(R.drawable.toggle_button_unchecked);
		}
		back.setOnClickListener(this);
		// Listeners are attached after all five restores; set earlier, each setChecked that
		// changes a box would fire onCheckedChanged and write back the value just read.
		CheckBox_xy.setOnCheckedChangeListener(this);
		CheckBox_xt.setOnCheckedChangeListener(this);
		CheckBox_tw.setOnCheckedChangeListener(this);
		CheckBox_tcf.setOnCheckedChangeListener(this);
		CheckBox_xye.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only back registers this click listener; any other id falls to default.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;

		}
	}

	// 保存各数据类型的显示状态
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Dispatches by view id, so the case order need not match the field order. Each case
		// stores isChecked under its box's key and swaps the drawable by hand, as onCreate does.
		switch (buttonView.getId()) {
		case R.id.CheckBox_xy:
			// Example: unchecking blood pressure stores CheckBox_xy=false and shows the unchecked
			// drawable; the next onCreate restores the box as off.
			if (isChecked) {
				PreferenceUtil.getInstance(Setting_DataTpyeActivity.this)
						.setPreference("CheckBox_xy", true);
				CheckBox_xy
						.setButtonDrawable(R.drawable.toggle_button_checked);
			} else {
				PreferenceUtil.getInstance(Setting_DataTpyeActivity.this)
						.setPreference("CheckBox_xy", false);
				CheckBox_xy
						.setButtonDrawable(R.drawable.toggle_button_unchecked);
			}
			break;
		case R.id.CheckBox_tw:
			if (isChecked) {
				PreferenceUtil.getInstance(Setting_DataTpyeActivity.this)
						.setPreference("CheckBox_tw", true);
				CheckBox_tw
						.setButtonDrawable(R.drawable.toggle_button_checked);
			} else {
				PreferenceUtil.getInstance(Setting_DataTpyeActivity.this)
						.setPreference("CheckBox_tw", false);
				CheckBox_tw
						.setButtonDrawable(R.drawable.toggle_button_unchecked);
			}
			break;
		case R.id.CheckBox_xt:
			if (isChecked) {
				PreferenceUtil.getInstance(Setting_DataTpyeActivity.this)
						.setPreference("CheckBox_xt", true);
				CheckBox_xt
						.setButtonDrawable(R.drawable.toggle_button_checked);
			} else {
				PreferenceUtil.getInstance(Setting_DataTpyeActivity.this)
						.setPreference("CheckBox_xt", false);
				CheckBox_xt
						.setButtonDrawable(R.drawable.toggle_button_unchecked);
			}
			break;
		case R.id.CheckBox_tcf:
			if (isChecked) {
				PreferenceUtil.getInstance(Setting_DataTpyeActivity.this)
						.setPreference("CheckBox_tcf", true);
				CheckBox_tcf
						.setButtonDrawable(R.drawable.toggle_button_checked);
			} else {
				PreferenceUtil.getInstance(Setting_DataTpyeActivity.this)
						.setPreference("CheckBox_tcf", false);
				CheckBox_tcf
						.setButtonDrawable(R.drawable.toggle_button_unchecked);
			}
			break;
		case R.id.CheckBox_xye:
			if (isChecked) {
				PreferenceUtil.getInstance(Setting_DataTpyeActivity.this)
						.setPreference("CheckBox_xye", true);
				CheckBox_xye
						.setButtonDrawable(R.drawable.toggle_button_checked);
			} else {
				PreferenceUtil.getInstance(Setting_DataTpyeActivity.this)
						.setPreference("CheckBox_xye", false);
				CheckBox_xye
						.setButtonDrawable(R.drawable.toggle_button_unchecked);
			}
			break;
		// Ids of other views that might use this listener fall here and change nothing.
		default:
			break;

		}

	}

}
