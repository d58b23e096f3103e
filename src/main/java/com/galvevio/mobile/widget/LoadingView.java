/*
 * Process-wide helper that wires up a loading panel already present in a layout under R.id.loading
 * and forwards retry taps to registered listeners. createLoadingView finds the panel in an
 * activity or a view, makes its progress bar visible and keeps its text, timeout and no-data views
 * in the single shared instance. setNoDataMode therefore affects only the most recently created
 * panel and must be called after createLoadingView. Tapping the timeout frame calls onRefreshClick
 * on each listener in registration order.
 */
package com.galvevio.mobile.widget;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvevio.mobile.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LoadingView {
	private TextView mTextView;
	private FrameLayout mTimeout;
	private ImageView mNodata;

	/**
	 * Created lazily on the first getInstance call and shared from then on.
	 */
	private static LoadingView instance;
	/**
	 * The list accepts duplicates. A listener added twice is called twice, and each remove call
	 * drops one occurrence.
	 */
	private List<NetworkConnectListener> mList = new ArrayList<NetworkConnectListener>();

	public static LoadingView getInstance() {
		if (instance == null)
			instance = new LoadingView();
		return instance;
	}

	public void addListener(NetworkConnectListener l) {
		mList.add(l);
	}

	public void removeListener(NetworkConnectListener l) {
		mList.remove(l);
	}

	private void notifyRefresh() {
		for (NetworkConnectListener l : mList) {
			l.onRefreshClick();
		}
	}

	private void notifyNetworkConnect() {
		for (NetworkConnectListener l : mList) {
			l.onNetworkConnect();
		}
	}

	/**
	 * The context must be an Activity whose current content contains R.id.loading.
	 */
	public LinearLayout createLoadingView(Context mContext) {
		WeakReference<Activity> ref = new WeakReference<Activity>(
				(Activity) mContext);
		LinearLayout mLoading = (LinearLayout) ref.get().findViewById(
				R.id.loading);
		Log.e("zz", "444==" + mLoading);
		((ProgressBar) mLoading.findViewById(R.id.emprogress))
				.setVisibility(View.VISIBLE);

		mTextView = (TextView) mLoading.findViewById(R.id.promat_text);
		mTimeout = (FrameLayout) mLoading
				.findViewById(R.id.fra_network_timeout);
		mNodata = (ImageView) mLoading.findViewById(R.id.no_data);
		mTimeout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				notifyRefresh();
			}
		});
		return mLoading;

	}

	public LinearLayout createLoadingView(View view) {
		WeakReference<View> ref = new WeakReference<View>(view);
		LinearLayout mLoading = (LinearLayout) ref.get().findViewById(
				R.id.loading);
		((ProgressBar) mLoading.findViewById(R.id.emprogress))
				.setVisibility(View.VISIBLE);

		mTextView = (TextView) mLoading.findViewById(R.id.promat_text);
		mTimeout = (FrameLayout) mLoading
				.findViewById(R.id.fra_network_timeout);
		mNodata = (ImageView) mLoading.findViewById(R.id.no_data);
		mTimeout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				notifyRefresh();
			}
		});
		return mLoading;

	}

	/**
	 * Both arguments are resource ids, a drawable and a string, applied to the views kept by the
	 * last createLoadingView call.
	 */
	public void setNoDataMode(final int drawId, final int strId) {
		mNodata.setBackgroundResource(drawId);
		mTextView.setText(strId);
	}

	public interface NetworkConnectListener {
		void onRefreshClick();

		void onNetworkConnect();
	}
}
