package com.galvevio.mobile.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.OnBaseActivityListener;
import com.galvevio.mobile.OnInputMethodManagerListener;
import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.HealthManagerAdapter;
import com.galvevio.mobile.ui.fragment.HealthManager_PlanFragment;
import com.galvevio.mobile.ui.fragment.HealthManager_ProcessFragment;
import com.galvevio.mobile.ui.fragment.HealthManager_RiskFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Health management: tabs for the risk assessment, the intervention plan, the health process and
 * the effect evaluation. The header above the tabs belongs to the plan page, which fills it.
 */
public class HealthManagerTabActivity extends BaseFragmentActivity implements OnBaseActivityListener,
		OnInputMethodManagerListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_health_manager);
		// The pages of this screen reach their host through this field.
		AnyCheckApplication.getInstance().healthManagerContext = this;
		final View planHeader = findViewById(R.id.plan_header);
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new HealthManager_RiskFragment());
		fragments.add(new HealthManager_PlanFragment());
		fragments.add(new HealthManager_ProcessFragment());
		fragments.add(new EffectFragment());
		new FragmentTabAdapter(this, fragments, R.id.tab_content, (RadioGroup) findViewById(R.id.tabs_rg))
				.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
					@Override
					public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
						planHeader.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
					}
				});
	}

	/** The effect evaluation: the four effect lists, one tab each. */
	public static class EffectFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_risk, container, false);
			((TextView) view.findViewById(R.id.title)).setText("效果评估");
			view.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
			ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
			pager.setAdapter(new HealthManagerAdapter(getChildFragmentManager(), false));
			pager.setOffscreenPageLimit(3);
			((TabPageIndicator) view.findViewById(R.id.indicator)).setViewPager(pager);
			return view;
		}
	}
}
