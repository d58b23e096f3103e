package com.galvevio.mobile.ui;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvevio.mobile.R;

/**
 * Base of the fragment-hosting screens, with the loading dialog and toast of BaseActivity.
 */
public class BaseFragmentActivity extends FragmentActivity {

	public Dialog loadingDialog = null;

	public void toast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * true shows a new loading dialog; false dismisses the latest one.
	 */
	public void showMyDialog(boolean b) {
		if (b) {
			View v = LayoutInflater.from(this).inflate(R.layout.dialog_loading, null);
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
			ImageView image = (ImageView) v.findViewById(R.id.img);
			image.startAnimation(AnimationUtils.loadAnimation(this, R.anim.dialog_my_animation));
			loadingDialog = new Dialog(this, R.style.loading_dialog);
			loadingDialog.setCancelable(true);
			loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			loadingDialog.show();
		} else if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
}
