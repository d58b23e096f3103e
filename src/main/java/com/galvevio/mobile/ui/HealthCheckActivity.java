/*
 * Hosts one measurement screen at a time in the R.id.content container and switches among them
 * from a drop-down menu under the header arrow. onCreate wires the header, builds one fragment per
 * tag with initFragment or initFragment2 (chosen by appContext.ble), shows the "血压" screen and
 * prepares the menu, and onResume opens that menu one second later through popupHandler. Menu
 * buttons route to onClick, which maps the button id to a tag string, and showFragments maps that
 * tag back to a fragment. A lock mode is entered with the header lock button and left by a slide
 * on mSlidingButton. It disables navigation, dims the window and records its state in
 * appContext.lock, which also suppresses the delayed menu.
 */
package com.galvevio.mobile.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.OnInputMethodManagerListener;
import com.galvevio.mobile.OnLockActivityListener;
import com.galvevio.mobile.OnReplaceActivityListener;
import com.galvevio.mobile.R;
import com.galvevio.mobile.ui.fragment.healthcheck2.DuogongnengFragment;
import com.galvevio.mobile.ui.fragment.healthcheck2.JibuqiFragment2;
import com.galvevio.mobile.ui.fragment.healthcheck2.TichengfenFragment2;
import com.galvevio.mobile.ui.fragment.healthcheck2.TiwenFragment2;
import com.galvevio.mobile.ui.fragment.healthcheck2.XindianFragment2;
import com.galvevio.mobile.ui.fragment.healthcheck2.XuetangFragment2;
import com.galvevio.mobile.ui.fragment.healthcheck2.XueyaFragment2;
import com.galvevio.mobile.ui.fragment.healthcheck2.XueyangFragment2;
import com.galvevio.mobile.ui.fragment.healthcheck4.XindianFragmentNew;
import com.galvevio.mobile.ui.fragment.healthcheck4.XueyaFragment;
import com.galvevio.mobile.util.AnimationSetting;
import com.galvevio.mobile.util.DensityUtil;
import com.galvevio.mobile.util.PreferenceUtil;
import com.galvevio.mobile.widget.SlidingButton;

public class HealthCheckActivity extends BaseFragmentActivity implements
		OnClickListener, OnLockActivityListener, OnReplaceActivityListener,
		OnInputMethodManagerListener {
	private PopupWindow popupwindow;
	private Animation rotateAnimation;

	TextView header_back, header_lock;
	ImageView header_right, header_arrow, header_icon;
	/**
	 * Set true when locking and false after unlocking; onAttachedToWindow reads it to pick the
	 * window type.
	 */
	private boolean mCatchKey = false;
	/**
	 * Current tag, starting on "血压". Besides picking the fragment, it decides whether opening the
	 * menu dims the window: every tag but "血压" dims to 0.8.
	 */
	private String mFragmentTag = "血压";
	/**
	 * Built once in onCreate and reused on every switch, so each tag shows the same fragment
	 * instance; onReplace bypasses these with fresh instances.
	 */
	private Fragment currentFragment;
	private Fragment xueyaFragment, xindianFragment, tiwenFragment,
			xuetangFragment, xueyangFragment, tichengfenFragment,
			jibuqiFragment, duogongnengFragment;
	protected AnyCheckApplication appContext;
	private FragmentManager mFragmentManager;
	private RelativeLayout mTitleFloatingView, lockwindow;
	private SlidingButton mSlidingButton;
	private Context mContext;
	TextView header_title;
	private TextView mLockSlot;
	private static final int HEADER_ARROW_ROTATE = 0;
	private LinearLayout mBanner, mScreen;
	/**
	 * Lock slot width in pixels passed to the sliding button; stays 0 until the window first gains
	 * focus.
	 */
	private int mWidth;
	private InputMethodManager imm;
	private Dialog mGuideDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 标题是属于View的，所以窗口所有的修饰部分被隐藏后标题依然有效,需要去除标题
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_health_check);
		mContext = this;
		appContext = AnyCheckApplication.getInstance();
		imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		mFragmentManager = getSupportFragmentManager();
		header_icon = (ImageView) findViewById(R.id.header_icon);
		header_back = (TextView) findViewById(R.id.header_back);

		header_lock = (TextView) findViewById(R.id.header_lock);
		header_right = (ImageView) findViewById(R.id.header_right);
		header_title = (TextView) findViewById(R.id.header_title);
		header_arrow = (ImageView) findViewById(R.id.header_arrow);

		mScreen = (LinearLayout) findViewById(R.id.ll_up);
		mTitleFloatingView = (RelativeLayout) findViewById(R.id.title_bar_title_bar);
		// 0 and 4 are View.VISIBLE and View.INVISIBLE, so the title bar shows while the lock bar
		// keeps its space but stays hidden.
		mTitleFloatingView.setVisibility(0);
		lockwindow = (RelativeLayout) findViewById(R.id.lockwindow_title);
		lockwindow.setVisibility(4);
		mSlidingButton = (SlidingButton) findViewById(R.id.lockwindow_btn_sliding);
		mBanner = (LinearLayout) findViewById(R.id.banner);
		mLockSlot = (TextView) findViewById(R.id.lock_slot);

		// Locking runs in two phases. The overlay, key catching and slider reset happen at once,
		// while the shared flag, disabled buttons, 0.5 dimming and the swap to the lock bar wait
		// for the slide-out animation to end.
		header_lock.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation localAnimation = AnimationSetting.floatingTopOut();
				mTitleFloatingView.startAnimation(localAnimation);
				localAnimation
						.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(
									Animation paramAnimation) {

							}

							@Override
							public void onAnimationRepeat(
									Animation paramAnimation) {

							}

							@Override
							public void onAnimationEnd(Animation paramAnimation) {
								header_lock.findFocus();
								// Shared with popupHandler, which skips the delayed menu while
								// this is true.
								appContext.lock = true;
								header_back.setEnabled(false);
								header_arrow.setEnabled(false);
								setBackGroundDard(true, 0.5f);
								mTitleFloatingView.setVisibility(View.INVISIBLE);
								lockwindow.setVisibility(View.VISIBLE);

								mLockSlot.setVisibility(View.VISIBLE);

								mSlidingButton.setVisibility(View.VISIBLE);
							}
						});
				mScreen.setVisibility(View.VISIBLE);
				mCatchKey = true;
				mSlidingButton.reset();
			}
		});

		header_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				finish();
			}
		});
		// A value of 1 uses initFragment; any other value uses initFragment2.
		if (appContext.ble == 1)
			initFragment();
		else
			initFragment2();
		showFragments(mFragmentTag);

		initmPopupWindowView(); // 初始化popwindowview

	}

	private void initFragment2() {
		xueyaFragment = new XueyaFragment2();
		xindianFragment = new XindianFragment2();
		tiwenFragment = new TiwenFragment2();
		xuetangFragment = new XuetangFragment2();
		xueyangFragment = new XueyangFragment2();
		tichengfenFragment = new TichengfenFragment2();
		jibuqiFragment = new JibuqiFragment2();
		duogongnengFragment = new DuogongnengFragment();
	}

	/**
	 * Builds the set used when ble is 1. It leaves duogongnengFragment unset, and
	 * initmPopupWindowView hides the dgn button in the same mode.
	 */
	private void initFragment() {
		// Only the stored value "PC80B" selects XindianFragmentNew; a missing key reads as
		// "finltop" and gets XindianFragment2.
		if (PreferenceUtil.getInstance(this).getPreference("whichOne", "finltop")
				.equals("PC80B")) {
			xindianFragment = new XindianFragmentNew(mContext);
		} else {
			xindianFragment = new XindianFragment2();
		}
		// XueyaFragment and XindianFragmentNew take the activity context in their constructors,
		// unlike the initFragment2 fragments.
		xueyaFragment = new XueyaFragment(mContext);

		tiwenFragment = new TiwenFragment2();
		xuetangFragment = new XuetangFragment2();
		xueyangFragment = new XueyangFragment2();
		tichengfenFragment = new TichengfenFragment2();
		jibuqiFragment = new JibuqiFragment2();
	}

	/**
	 * 根据Tag替换填充页
	 * 
	 * @param tag
	 *            Fragment标识
	 */
	private void showFragments(String tag) {

		// The title comes from mFragmentTag, not from tag; both callers pass mFragmentTag, so they
		// agree.
		setTitle(mFragmentTag);

		// Tags are compared ignoring case. A tag that matches none leaves currentFragment
		// unchanged, so the previous fragment is shown again.
		if (tag.equalsIgnoreCase("血压")) {
			currentFragment = xueyaFragment;
		} else if (tag.equalsIgnoreCase("心电")) {
			currentFragment = xindianFragment;
		} else if (tag.equalsIgnoreCase("体温")) {
			currentFragment = tiwenFragment;
		} else if (tag.equalsIgnoreCase("血糖")) {
			currentFragment = xuetangFragment;
		} else if (tag.equalsIgnoreCase("血氧")) {
			currentFragment = xueyangFragment;
		} else if (tag.equalsIgnoreCase("体成分")) {
			currentFragment = tichengfenFragment;
		} else if (tag.equalsIgnoreCase("计步器")) {
			currentFragment = jibuqiFragment;
		} else if (tag.equalsIgnoreCase("血液")) {
			currentFragment = duogongnengFragment;
		}
		FragmentTransaction trans = mFragmentManager.beginTransaction();
		// replace removes whatever sits in R.id.content, including a fragment placed there by
		// onReplace, and registers the new one under the tag.
		trans.replace(R.id.content, currentFragment, tag);
		trans.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 对话框弹出 延时一秒
		popupHandler.sendEmptyMessageDelayed(HEADER_ARROW_ROTATE, 1000);
		header_arrow.setVisibility(View.VISIBLE);
		// Reassigned on every resume. A click closes a showing menu and turns the arrow back;
		// otherwise it builds a fresh menu, drops it 5 pixels below the arrow and turns the arrow.
		header_arrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				if (popupwindow != null && popupwindow.isShowing()) {
					rotateAnimation = AnimationUtils.loadAnimation(mContext,
							R.anim.arrow_rotate_f);
					rotateAnimation.setFillAfter(true);
					header_arrow.startAnimation(rotateAnimation);
					popupwindow.dismiss();
				} else {
					// A new window is built because a touch on the menu view may have nulled the
					// previous one.
					initmPopupWindowView();
					popupwindow.showAsDropDown(v, 0, 5);

					rotateAnimation = AnimationUtils.loadAnimation(mContext,
							R.anim.arrow_rotate);
					rotateAnimation.setFillAfter(true);
					header_arrow.startAnimation(rotateAnimation);

					if (!mFragmentTag.equals("血压")) {
						setBackGroundDard(true, 0.8f);
					}
				}
			}
		});
		boolean b = PreferenceUtil.getInstance(this).getPreference(
				"main_layout2", true);
		// One-time guide overlay, shown on a resume where it is not already up, until its image is
		// tapped, which stores false.
		if (b && (mGuideDialog == null || !mGuideDialog.isShowing())) {
			final Dialog dialog = new Dialog(this, R.style.mydialog);
			mGuideDialog = dialog;
			dialog.setContentView(R.layout.layout);

			ImageView img = (ImageView) dialog.findViewById(R.id.layout_id);
			img.setBackgroundResource(R.drawable.main_layer2);
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PreferenceUtil.getInstance(HealthCheckActivity.this)
							.setPreference("main_layout2", false);
					dialog.dismiss();
				}
			});
			// Sizes the dialog to full width and to the screen height minus the top of the visible
			// frame. For example, a 1920-pixel screen with a frame top of 72 gives 1848.
			WindowManager.LayoutParams lay = dialog.getWindow().getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			Rect rect = new Rect();
			View view = getWindow().getDecorView();
			view.getWindowVisibleDisplayFrame(rect);
			lay.height = dm.heightPixels - rect.top;
			lay.width = dm.widthPixels;
			dialog.show();
		}
		setTitle(mFragmentTag);
	}

	/**
	 * 
	 * 创建PopWin的布局样式
	 */
	public void initmPopupWindowView() {
		// 实例化customView对应的View和PopupWindow
		View customView = getLayoutInflater().inflate(
				R.layout.check_popview_item, null, false);
		// Each call replaces popupwindow, so the dismiss and touch listeners belong only to the
		// latest window.
		popupwindow = new PopupWindow(customView, DensityUtil
				.getScreenWidth(mContext), WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置动画
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		// 设置Pop Window的焦点
		popupwindow.setFocusable(true);
		// Every dismissal, whether from a button, the arrow or a touch, turns the arrow back and
		// restores full window opacity.
		popupwindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				rotateAnimation = AnimationUtils.loadAnimation(mContext,
						R.anim.arrow_rotate_f);
				rotateAnimation.setFillAfter(true);
				header_arrow.startAnimation(rotateAnimation);
				setBackGroundDard(false, 1.0f);
			}
		});
		// A touch that reaches the menu view itself closes the menu and drops the reference, so
		// the next arrow click rebuilds it and the delayed handler skips it. Returning false
		// leaves the event unconsumed.
		customView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}

				return false;
			}
		});

		Button xueya = (Button) customView.findViewById(R.id.xueya);
		Button xindian = (Button) customView.findViewById(R.id.xindian);
		Button tiwen = (Button) customView.findViewById(R.id.tiwen);
		Button xuetang = (Button) customView.findViewById(R.id.xuetang);
		Button xueyang = (Button) customView.findViewById(R.id.xueyang);
		Button tichengfen = (Button) customView.findViewById(R.id.tichengfen);
		Button jibuqi = (Button) customView.findViewById(R.id.jibuqi);
		Button dgn = (Button) customView.findViewById(R.id.dgn);
		// In ble mode 1 the dgn button is made invisible but keeps its place.
		if (appContext.ble == 1)
			dgn.setVisibility(4);

		// All eight buttons report to this activity's onClick.
		xueya.setOnClickListener(this);
		xindian.setOnClickListener(this);
		tiwen.setOnClickListener(this);
		xuetang.setOnClickListener(this);
		xueyang.setOnClickListener(this);
		tichengfen.setOnClickListener(this);
		jibuqi.setOnClickListener(this);
		dgn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Closing the menu first also runs its dismiss listener, which restores the arrow and
		// opacity.
		if (popupwindow != null && popupwindow.isShowing()) {
			popupwindow.dismiss();
		}

		// Example: tapping R.id.xindian sets the tag to "心电", which showFragments maps to
		// xindianFragment and shows as the title. An unknown id keeps the current tag and reloads
		// its fragment.
		int id = v.getId();

		switch (id) {

		case R.id.xueya:
			mFragmentTag = "血压";
			break;
		case R.id.xindian:
			mFragmentTag = "心电";
			break;
		case R.id.tiwen:
			mFragmentTag = "体温";
			break;
		case R.id.xuetang:
			mFragmentTag = "血糖";
			break;
		case R.id.xueyang:
			mFragmentTag = "血氧";
			break;
		case R.id.tichengfen:
			mFragmentTag = "体成分";
			break;
		case R.id.jibuqi:
			mFragmentTag = "计步器";
			break;
		case R.id.dgn:
			mFragmentTag = "血液";
			break;
		default:
			break;
		}

		showFragments(mFragmentTag);
	}

	/**
	 * Changes the alpha of the whole activity window. When isDark is false it always restores 1.0
	 * and ignores f.
	 */
	private void setBackGroundDard(boolean isDark, float f) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if (isDark) { // 需要变暗
			lp.alpha = f;
		} else {
			lp.alpha = 1.0f;
		}
		getWindow().setAttributes(lp);
	}

	@Override
	protected void onDestroy() {
		// Drops the pending delayed message so the handler cannot show the menu after destruction.
		// A showing guide dialog is dismissed so its window does not outlive the activity.
		popupHandler.removeCallbacksAndMessages(null);
		if (mGuideDialog != null && mGuideDialog.isShowing()) {
			mGuideDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Created while the activity is constructed, so it binds to that thread's looper and handles
	 * messages there.
	 */
	private Handler popupHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HEADER_ARROW_ROTATE:
				if (popupwindow != null && !appContext.lock) {
					try {
						popupwindow.showAsDropDown(header_arrow, 0, 5);
						rotateAnimation = AnimationUtils.loadAnimation(
								mContext, R.anim.arrow_rotate);
						rotateAnimation.setFillAfter(true);
						header_arrow.startAnimation(rotateAnimation);
						if (!mFragmentTag.equals("血压")) {
							setBackGroundDard(true, 0.8f);
						}
					} catch (Exception e) {
						// If showing throws, the same message is queued again one second later.
						// This repeats until it succeeds, the menu is nulled, the screen locks or
						// onDestroy clears the queue.
						popupHandler.sendEmptyMessageDelayed(HEADER_ARROW_ROTATE,
								1000);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Does nothing while header_title has not been looked up yet.
	 */
	public void setTitle(String title) {
		if (header_title != null) {
			header_title.setText(title);
		}
	}

	@Override
	public void show(boolean b) {
		if (b) {
			header_lock.setVisibility(View.VISIBLE);
		} else {
			header_lock.setVisibility(View.GONE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Views have been laid out by the time the window gains focus, so the width is valid here;
		// it is refreshed on every focus change.
		mWidth = mLockSlot.getWidth();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Unlocks when mSlidingButton.handleActivityEvent reports true for this event and slot
		// width. The overlay and navigation return only when the lock bar's slide-out animation
		// ends, and the event always goes on to the superclass.
		if (mSlidingButton.handleActivityEvent(e, mWidth)) {
			Toast.makeText(this, R.string.unlock_success, Toast.LENGTH_SHORT)
					.show();
			Animation localAnimation = AnimationSetting.floatingTopOut();
			lockwindow.startAnimation(localAnimation);;
			localAnimation
			.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(
						Animation paramAnimation) {

				}

				@Override
				public void onAnimationRepeat(
						Animation paramAnimation) {

				}

				@Override
				public void onAnimationEnd(Animation paramAnimation) {
					mScreen.setVisibility(View.GONE);
					mCatchKey = false;
				    mTitleFloatingView.setVisibility(View.VISIBLE);
					lockwindow.setVisibility(View.INVISIBLE);
					header_arrow.setEnabled(true);
					header_back.setEnabled(true);
					
					// Clearing the shared flag lets later delayed menu messages show again.
					appContext.lock = false;
					setBackGroundDard(false, 1.0f);
				}
			});
		}
		return super.onTouchEvent(e);
	}
	
	@Override
	public void onAttachedToWindow() {
		// Only while locked does attaching switch the window type to TYPE_KEYGUARD; nothing here
		// changes it back.
		if (mCatchKey)
			getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		super.onAttachedToWindow();
	}

	@Override
	public void onReplace(String msg) {
		if (msg.equals("ecg")) {
			FragmentTransaction trans = mFragmentManager.beginTransaction();
			trans.replace(R.id.content, new XindianFragment2());
			trans.commit();
		} else if (msg.equals("sugar")) {
			FragmentTransaction trans = mFragmentManager.beginTransaction();
			XuetangFragment2 xt = new XuetangFragment2();
			// setBool(true) applies only to this new instance, not to the shared xuetangFragment.
			xt.setBool(true);
			trans.replace(R.id.content, xt);
			trans.commit();
		} else if (msg.equals("oxygen")) {
			FragmentTransaction trans = mFragmentManager.beginTransaction();
			XueyangFragment2 xt = new XueyangFragment2();
			trans.replace(R.id.content, xt);
			trans.commit();
		}
	}
	@Override 
	
	public void onInput(View v){
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
