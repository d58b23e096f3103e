package com.galvevio.mobile.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Switches a screen's fragments from a RadioGroup: the i-th button shows the i-th fragment in the
 * container. Fragments are added once and then shown or hidden, so each keeps its view, and the one
 * left gets onPause while the one shown gets onResume.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}

	private final FragmentActivity activity;
	private final List<Fragment> fragments;
	private final int containerId;
	private final RadioGroup radioGroup;
	private int current;
	private OnRgsExtraCheckedChangedListener extraListener;

	public FragmentTabAdapter(FragmentActivity activity, List<Fragment> fragments, int containerId, RadioGroup radioGroup) {
		this.activity = activity;
		this.fragments = fragments;
		this.containerId = containerId;
		this.radioGroup = radioGroup;
		activity.getSupportFragmentManager().beginTransaction().add(containerId, fragments.get(0)).commit();
		radioGroup.setOnCheckedChangeListener(this);
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener listener) {
		extraListener = listener;
	}

	/** Switches to the doctors tab (the second), as after applying for a doctor's service. */
	public void checkDoc() {
		radioGroup.check(radioGroup.getChildAt(1).getId());
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			if (radioGroup.getChildAt(i).getId() == checkedId) {
				show(i);
				if (extraListener != null) {
					extraListener.OnRgsExtraCheckedChanged(group, checkedId, i);
				}
				return;
			}
		}
	}

	private void show(int index) {
		if (index == current) {
			return;
		}
		Fragment leaving = fragments.get(current);
		Fragment shown = fragments.get(index);
		leaving.onPause();
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		if (!shown.isAdded()) {
			transaction.add(containerId, shown);
		} else {
			shown.onResume();
		}
		transaction.hide(leaving).show(shown).commit();
		current = index;
	}
}
