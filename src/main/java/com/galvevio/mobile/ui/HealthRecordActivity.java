/*
 * Shows nine health-record pages, one at a time, in the R.id.pager container, chosen from a
 * horizontal tab strip. onCreate fills the strip from getData and opens the page named by the
 * launching intent's HealthRecordValueBean title. Later strip taps go through getFragment, which
 * moves the highlight and swaps the page. onResume shows a full-screen guide image until it is
 * tapped, tracked by the "main_layout4" preference, and onDestroy dismisses that guide and clears
 * the "hisDate" preference.
 */
package com.galvevio.mobile.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.HorizontalAdapter;
import com.galvevio.mobile.bean.HealthRecordValueBean;
import com.galvevio.mobile.ui.fragment.record.Record_Jibuqi;
import com.galvevio.mobile.ui.fragment.record.Record_Niaosuan;
import com.galvevio.mobile.ui.fragment.record.Record_Tichengfeng;
import com.galvevio.mobile.ui.fragment.record.Record_Tiwen;
import com.galvevio.mobile.ui.fragment.record.Record_Xindian;
import com.galvevio.mobile.ui.fragment.record.Record_Xuetang;
import com.galvevio.mobile.ui.fragment.record.Record_Xueya;
import com.galvevio.mobile.ui.fragment.record.Record_Xueyang;
import com.galvevio.mobile.ui.fragment.record.Record_danguchun;
import com.galvevio.mobile.util.HorizontalListView;
import com.galvevio.mobile.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class HealthRecordActivity extends BaseFragmentActivity {
	/**
	 * The order must match getData and the switch in getFragment, because a title's index here is
	 * its page position: "心电" at index 1 opens case 1.
	 */
	public String[] fragmentTags = { "血压", "心电", "体温", "血糖", "血氧", "体质", "计步器","尿酸","总胆固醇" };
	private LinearLayout pager;
	private HorizontalAdapter mAdapter;
	private List<String> list;
	private FragmentManager fm;
	private FragmentTransaction ft;
	private Context mContext;
	private HorizontalListView listView;
	/**
	 * Kept so onResume does not stack a second guide over one already showing, and so onDestroy
	 * can dismiss it.
	 */
	private Dialog guideDialog;
	protected void onResume() {
		// The preference defaults to true, so the guide reappears on every resume until a tap on
		// the image stores false.
		final boolean b=PreferenceUtil.getInstance(this).getPreference("main_layout4", true);
		if(b && (guideDialog == null || !guideDialog.isShowing())){
		final Dialog dialog = new Dialog(this, R.style.mydialog);  
        dialog.setContentView(R.layout.layout);  
  
        ImageView img  = (ImageView) dialog.findViewById(R.id.layout_id);
        img.setBackgroundResource(R.drawable.main_layer4);
        img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PreferenceUtil.getInstance(HealthRecordActivity.this).setPreference("main_layout4", false);
				dialog.dismiss();
				
			}
		});
        
        // These are the dialog window's own attributes, changed before show so the new size
        // applies when the dialog appears.
        WindowManager.LayoutParams lay = dialog.getWindow().getAttributes();      
    	DisplayMetrics dm = new DisplayMetrics();      
    	getWindowManager().getDefaultDisplay().getMetrics(dm); 
    	Rect rect = new Rect();      
    	View view = getWindow().getDecorView();      
    	view.getWindowVisibleDisplayFrame(rect);     
    	 // The height leaves out the strip above the visible frame; for example, a 1920-pixel
    	 // display with rect.top at 72 gives a 1848-pixel dialog.
    	 lay.height = dm.heightPixels-rect.top;     
    	 lay.width = dm.widthPixels ;
           guideDialog = dialog;
           dialog.show();
		}
		super.onResume();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// No saved record pages are handed on: their inner pages cannot be re-created by the
		// system, and getFragment below puts a new page in place anyway.
		super.onCreate(null);
		// This must be called before setContentView, so it sits after super.onCreate but ahead of
		// the layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_health_record);
		mContext = this;
		TextView header_back = (TextView) this.findViewById(R.id.header_back);
		TextView header_title = (TextView) this.findViewById(R.id.header_title);
		header_title.setText("健康历史");
		fm = this.getSupportFragmentManager();
		listView = (HorizontalListView) findViewById(R.id.listView);
		list = getData();
		mAdapter = new HorizontalAdapter(HealthRecordActivity.this, list);
		listView.setAdapter(mAdapter);
		Intent intent = getIntent();
		if (intent != null) {
			HealthRecordValueBean bean = (HealthRecordValueBean) intent.getSerializableExtra("extra_data");
			// A title that is not in fragmentTags falls back to position 0, the first page.
			getFragment(getPositionByTitle(bean.title));
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				getFragment(position);
			}
		});

		header_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Clears "hisDate" each time the screen is destroyed, so a later read of that preference
		// gets an empty string rather than a value set during this visit.
		PreferenceUtil.getInstance(this).setPreference("hisDate", "");
		// Dismissing a showing dialog before the activity goes away keeps its window from
		// outliving the activity.
		if (guideDialog != null && guideDialog.isShowing()) {
			guideDialog.dismiss();
		}
		super.onDestroy();
	}

	// 添加数据
	private List<String> getData() {
		// Reassigns the list field as well as returning it; onCreate then stores the same list
		// again and hands it to HorizontalAdapter.
		list = new ArrayList<String>();
		list.add("血压");
		list.add("心电");
		list.add("体温");
		list.add("血糖");
		list.add("血氧");
		list.add("体质");
		list.add("计步器");
		list.add("尿酸");
		list.add("总胆固醇");

		return list;
	}

	// Index of the title in fragmentTags, or 0 when not found
	private int getPositionByTitle(String title) {
		for (int i = 0; i < fragmentTags.length; i++) {
			// The match ignores case, and a null title never matches, so it also yields 0.
			if (fragmentTags[i].equalsIgnoreCase(title)) {
				return i;
			}
		}
		return 0;
	}

	private void getFragment(int position) {
		// The adapter marks the tab whose index equals id, and notifying redraws the strip so the
		// highlight follows the page.
		mAdapter.id = position;
		mAdapter.notifyDataSetChanged();
		// A position outside 0 to 8 matches no case, so only the highlight moves and the current
		// page stays.
		switch (position) {
		case 0:
			ft = fm.beginTransaction();
			ft.replace(R.id.pager, new Record_Xueya());
			// Allowing state loss lets the swap run even after the activity's state was saved, but
			// then the swap is not kept in that saved state.
			ft.commitAllowingStateLoss();
			break;
		case 1:
			ft = fm.beginTransaction();
			ft.replace(R.id.pager, new Record_Xindian());
			ft.commitAllowingStateLoss();
			break;
		case 2:
			ft = fm.beginTransaction();
			// This is the only page given the activity context through its constructor.
			ft.replace(R.id.pager, new Record_Tiwen(mContext));
			ft.commitAllowingStateLoss();
			break;
		case 3:
			ft = fm.beginTransaction();
			ft.replace(R.id.pager, new Record_Xuetang());
			ft.commitAllowingStateLoss();
			break;
		case 4:
			ft = fm.beginTransaction();
			ft.replace(R.id.pager, new Record_Xueyang());
			ft.commitAllowingStateLoss();
			break;
		case 5:
			ft = fm.beginTransaction();
			ft.replace(R.id.pager, new Record_Tichengfeng());
			ft.commitAllowingStateLoss();
			break;
		case 6:
			ft = fm.beginTransaction();
			ft.replace(R.id.pager, new Record_Jibuqi());
			ft.commitAllowingStateLoss();
			break;
		case 7:
			ft = fm.beginTransaction();
			ft.replace(R.id.pager, new Record_Niaosuan());
			ft.commitAllowingStateLoss();
			break;
		case 8:
			ft = fm.beginTransaction();
			ft.replace(R.id.pager, new Record_danguchun());
			ft.commitAllowingStateLoss();
			break;
		}
	}

}
