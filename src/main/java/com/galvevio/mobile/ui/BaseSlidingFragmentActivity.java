/*
 * Base for activities that host a left sliding menu. onCreate hides the title bar, caches the
 * context and an inflater for subclasses, and sets the menu's shadow, offset and touch handling.
 * showMyDialog shows or dismisses the same animated loading dialog as in BaseActivity.
 */
package com.galvevio.mobile.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvevio.mobile.R;
import com.galvevio.mobile.util.DensityUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseSlidingFragmentActivity extends SlidingFragmentActivity {
	/**
	 * Set in onCreate and null before it runs.
	 */
	protected Context mContext;
	protected LayoutInflater mLayoutInflater;
	public Dialog loadingDialog = null; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		mLayoutInflater = LayoutInflater.from(mContext);
		
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setSecondaryShadowDrawable(R.drawable.shadow);
		// The behind offset is one sixth of the screen width, e.g. 1080 gives 180; integer
		// division drops any remainder.
		sm.setBehindOffset(DensityUtil.getScreenWidth(this)/6);
		sm.setFadeEnabled(false);
		 // Full-screen touch mode lets a swipe anywhere over the content open the menu.
		 sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowWidth(20);

	}
	/**
	 * Each true call creates and shows a new dialog, overwriting loadingDialog. A false call
	 * dismisses only the latest one, and nothing happens if none exists.
	 */
	public void showMyDialog(boolean b){
		if(b){
			View v=LayoutInflater.from(this).inflate(R.layout.dialog_loading,null);
            LinearLayout layout=(LinearLayout)v.findViewById(R.id.dialog_view);
            ImageView spaceshipImage=(ImageView)v.findViewById(R.id.img);
            TextView view=(TextView)v.findViewById(R.id.tipTextView);
            Animation hyperspaceJumpAnimation=AnimationUtils.loadAnimation(this, R.anim.dialog_my_animation);
            spaceshipImage.startAnimation(hyperspaceJumpAnimation);
            
            loadingDialog=new Dialog(this,R.style.loading_dialog);
            loadingDialog.setCancelable(true);
            // Uses the inner dialog_view layout as content, stretched to fill the dialog.
            loadingDialog.setContentView(layout,new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            loadingDialog.show();
			
		}else{
			if(loadingDialog!=null)
				loadingDialog.dismiss();
		}
		
	}

}
