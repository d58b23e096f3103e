package com.galvevio.mobile.ui;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvevio.mobile.R;

/**
 * Base of the fragment-hosting screens, with the loading dialog and toast of BaseActivity. Its
 * fragments may call the dialog, toast and keyboard members from the HTTP worker thread.
 */
public class BaseFragmentActivity extends FragmentActivity {

	public Dialog loadingDialog = null;

	public void toast(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Shows the loading dialog unless it is already showing, so pages loading at once share one. */
	public void showMDialog(String text) {
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			showMyDialog(true);
		}
	}

	public void dismissMDialog() {
		showMyDialog(false);
	}

	/** Hides the soft keyboard shown for the given view. */
	public void onInput(View view) {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * true shows a new loading dialog; false dismisses the latest one.
	 */
	public void showMyDialog(final boolean b) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (b) {
					View v = LayoutInflater.from(BaseFragmentActivity.this).inflate(R.layout.dialog_loading, null);
					LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
					ImageView image = (ImageView) v.findViewById(R.id.img);
					image.startAnimation(AnimationUtils.loadAnimation(BaseFragmentActivity.this, R.anim.dialog_my_animation));
					loadingDialog = new Dialog(BaseFragmentActivity.this, R.style.loading_dialog);
					loadingDialog.setCancelable(true);
					loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					loadingDialog.show();
				} else if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		});
	}
}
