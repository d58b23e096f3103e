package com.galvevio.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.LocalServer;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.HealthRecordValueBean;
import com.galvevio.mobile.jsonBean.DoctorListBean;
import com.galvevio.mobile.ui.fragment.HomeFragment;
import com.galvevio.mobile.util.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home, doctors and news tabs inside the real MainActivity, opened as WelcomeActivity opens it
 * (signed out), with sign-in through LoginActivity as the home buttons ask for it, against the
 * replacement server (accounts.json: account 1 with private doctor 1, account 2 with none).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	private static final String DATA = "https://api.healthapp.example/data/collection";

	@Rule
	public LocalServer local = new LocalServer();

	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void openMainWindow() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	// ---- helpers

	private View tab(int index) {
		return main.fragments.get(index).getView();
	}

	private ListView rows() {
		return (ListView) tab(0).findViewById(R.id.list);
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows().getAdapter().getCount(); i++) {
			titles.add(((TextView) rows().getAdapter().getView(i, null, rows()).findViewById(R.id.health_record_title)).getText().toString());
		}
		return titles;
	}

	private List<Integer> bars() {
		List<Integer> bars = new ArrayList<Integer>();
		for (int i = 0; i < rows().getAdapter().getCount(); i++) {
			bars.add(((ProgressBar) rows().getAdapter().getView(i, null, rows()).findViewById(R.id.health_record_progress)).getProgress());
		}
		return bars;
	}

	private void tapRow(int position) {
		rows().performItemClick(rows().getAdapter().getView(position, null, rows()), position, position);
	}

	private void tap(int id) {
		tab(0).findViewById(id).performClick();
	}

	/** The sign-in the last home tap asked for, under its request code (the fragment's bits aside). */
	private ShadowActivity.IntentForResult askedToSignIn(int code) {
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(code, asked.requestCode & 0xffff);
		assertEquals(asked.intent, shadowOf(main).getNextStartedActivity());
		return asked;
	}

	/**
	 * Signs in on the LoginActivity the home tab started, then hands its result back to the main
	 * window, which comes to the front again as Android brings it back.
	 */
	private void signIn(ShadowActivity.IntentForResult asked, String phone, String password) throws Exception {
		controller.pause();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
		((EditText) login.findViewById(R.id.accounts)).setText(phone);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		LocalServer.await(login::isFinishing);
		assertEquals(200, shadowOf(login).getResultCode());
		shadowOf(main).receiveResult(asked.intent, 200, null);
		controller.resume();
	}

	/** Taps a tab of the main window's bar and lets the switch take place. */
	private void choose(int tab) {
		main.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clears the session's account, as signing out does, so the next home tap asks again. */
	private void signOut() {
		AnyCheckApplication.getInstance().accountId = 0;
	}

	private Intent started(Class<? extends Activity> screen) throws Exception {
		LocalServer.await(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private void store(String type, String json) throws Exception {
		assertTrue(local.post(DATA, "accountId", "1", "dataType", type, "dataJson", json).getResult());
	}

	/** The home overlay (main_layer3) if it is showing. */
	private static ImageView homeOverlay() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			ImageView image = (ImageView) dialog.findViewById(R.id.layout_id);
			if (dialog.isShowing() && image != null
					&& shadowOf(image.getBackground()).getCreatedFromResId() == R.drawable.main_layer3) {
				return image;
			}
		}
		return null;
	}

	private boolean menuShowing() {
		return main.findViewById(R.id.menu_frame).getVisibility() == View.VISIBLE;
	}

	// ---- the home tab signed out

	@Test
	public void signedOutHomeShowsFiveEmptyRowsAndATappedRowOpensAfterSignIn() throws Exception {
		assertEquals(Arrays.asList("血压", "血氧", "血糖", "体温", "体质"), titles());
		assertEquals(Arrays.asList(18, 18, 18, 18, 18), bars());
		assertEquals(2, main.getSlidingMenu().getTouchModeAbove());

		tapRow(2);
		signIn(askedToSignIn(103), "13800000001", "000001");
		HealthRecordValueBean bean = (HealthRecordValueBean) started(HealthRecordActivity.class).getSerializableExtra("extra_data");
		assertEquals("血糖", bean.title);
		assertEquals(R.drawable.check_xuetang, bean.drawableId);
		assertEquals(1, main.getSlidingMenu().getTouchModeAbove());
	}

	@Test
	public void eachHomeButtonSignsInFirstThenResumesWhatWasAsked() throws Exception {
		// leaving the sign-in without signing in resumes nothing
		tap(R.id.header_heathcheck);
		ShadowActivity.IntentForResult left = askedToSignIn(100);
		shadowOf(main).receiveResult(left.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivity());

		tap(R.id.header_heathcheck);
		signIn(askedToSignIn(100), "13800000001", "000001");
		started(HealthCheckActivity.class);

		signOut();
		tap(R.id.header_userplan);
		signIn(askedToSignIn(101), "13800000001", "000001");
		started(HealthManagerTabActivity.class);

		signOut();
		tap(R.id.header_personaldoctor);
		signIn(askedToSignIn(102), "13900000002", "000002");
		LocalServer.await(() -> "您还没有申请私人医生，请申请".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(main).getNextStartedActivity());

		signOut();
		assertFalse(menuShowing());
		tap(R.id.home_menu);
		signIn(askedToSignIn(99), "13900000002", "000002");
		assertTrue(menuShowing());
		ImageView overlay = homeOverlay();
		overlay.performClick();
		assertNull(homeOverlay());
		assertFalse(PreferenceUtil.getInstance(main).getPreference("main_layout3", true));
		// signed in, the menu icon toggles at once and the overlay stays away
		tap(R.id.home_menu);
		assertFalse(menuShowing());
		assertNull(homeOverlay());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	// ---- the home tab signed in

	@Test
	public void signedInHomeShowsEachTypesNewestLevelAndOpensTheRow() throws Exception {
		store("xy", "{\"sbp\":\"170\",\"dbp\":\"105\",\"pulse\":\"80\",\"createTime\":\"2026-12-01 08:00:00\"}");
		store("xy", "{\"sbp\":\"110\",\"dbp\":\"70\",\"pulse\":\"72\",\"createTime\":\"2026-12-02 08:00:00\"}");
		store("xo", "{\"oxygenValue\":\"5a5a\",\"oxygenWaveValue\":\"\",\"prValue\":\"5050\",\"piValue\":\"\",\"createTime\":\"2026-12-02 08:30:00\"}");
		store("tw", "{\"temperature\":\"39.5\",\"temperatureUnit\":\"℃\",\"createTime\":\"2026-12-02 10:00:00\"}");
		store("tz", "{\"height\":\"172\",\"heightUnit\":\"CM\",\"weight\":\"70.0\",\"weightUnit\":\"KG\",\"bmi\":\"\",\"createTime\":\"2026-12-02 07:00:00\"}");

		tap(R.id.header_userplan);
		signIn(askedToSignIn(101), "13800000001", "000001");
		started(HealthManagerTabActivity.class);
		// blood sugar has no record: its bar stays 18 and the chain goes on to the later types
		LocalServer.await(() -> bars().equals(Arrays.asList(19, 55, 18, 90, 55)));

		tapRow(3);
		HealthRecordValueBean bean = (HealthRecordValueBean) started(HealthRecordActivity.class).getSerializableExtra("extra_data");
		assertEquals("体温", bean.title);
		assertEquals(90, bean.progress);

		// a newer weighing shows when the home tab is shown again
		store("tz", "{\"height\":\"172\",\"heightUnit\":\"CM\",\"weight\":\"60.0\",\"weightUnit\":\"KG\",\"bmi\":\"\",\"createTime\":\"2026-12-03 07:00:00\"}");
		choose(R.id.tab_rb_b);
		choose(R.id.tab_rb_a);
		LocalServer.await(() -> bars().equals(Arrays.asList(19, 55, 18, 90, 19)));

		// a main window opened anew while signed in shows the rows and their levels at once
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LocalServer.await(() -> bars().equals(Arrays.asList(19, 55, 18, 90, 19)));
	}

	@Test
	public void signedInPrivateDoctorOpensMyDoctorAndTheShopOpensAndCloses() throws Exception {
		tap(R.id.header_userplan);
		signIn(askedToSignIn(101), "13800000001", "000001");
		started(HealthManagerTabActivity.class);

		tap(R.id.header_personaldoctor);
		Intent details = started(DoctorsDetailsActivity.class);
		DoctorListBean.DoctorBean doctor = (DoctorListBean.DoctorBean) details.getSerializableExtra("doctor");
		assertEquals(1, doctor.doctorId);
		assertEquals("D1001", doctor.jobNo);
		assertTrue(doctor.pridoc);
		DoctorsDetailsActivity screen = Robolectric.buildActivity(DoctorsDetailsActivity.class, details).setup().get();
		assertEquals("D1001", ((TextView) screen.findViewById(R.id.job_number)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.private_apply).getVisibility());

		tap(R.id.home_shopping);
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, started(ShopActivity.class)).setup().get();
		shop.findViewById(R.id.back).performClick();
		assertTrue(shop.isFinishing());
	}

	@Test
	public void withTheServerDownTheBarsKeepTheirValuesAndNothingOpens() throws Exception {
		store("xy", "{\"sbp\":\"170\",\"dbp\":\"105\",\"pulse\":\"80\",\"createTime\":\"2026-12-01 08:00:00\"}");
		tap(R.id.header_userplan);
		signIn(askedToSignIn(101), "13800000001", "000001");
		started(HealthManagerTabActivity.class);
		LocalServer.await(() -> bars().get(0) == 90);

		local.server.stop();
		controller.pause().resume();
		tap(R.id.header_personaldoctor);
		HomeFragment home = (HomeFragment) main.fragments.get(0);
		assertTrue(home.loadingDialog.isShowing());
		LocalServer.await(() -> !home.loadingDialog.isShowing());
		assertEquals(Arrays.asList(90, 18, 18, 18, 18), bars());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	// ---- the doctors and news tabs in the main window

	private ListView doctorList() {
		return ((PullToRefreshListView) tab(1).findViewById(R.id.frame_listview_doctors)).getRefreshableView();
	}

	/** The name lines of the doctor rows, below the pull header. */
	private List<String> doctors() {
		ListAdapter rows = ((HeaderViewListAdapter) doctorList().getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			names.add(((TextView) rows.getView(i, null, doctorList()).findViewById(R.id.doctor_name)).getText().toString());
		}
		return names;
	}

	@Test
	public void doctorsTabListsTheDoctorsAndATapOpensOne() throws Exception {
		choose(R.id.tab_rb_b);
		assertEquals(0xFF6ED653, ((TextView) main.findViewById(R.id.tab_rb_b)).getCurrentTextColor());
		assertEquals(2, main.getSlidingMenu().getTouchModeAbove());
		List<String> firstPage = new ArrayList<String>();
		for (int n = 1; n <= 10; n++) {
			firstPage.add("工号：D" + (1000 + n));
		}
		LocalServer.await(() -> doctors().equals(firstPage));
		ListView list = doctorList();
		int position = list.getHeaderViewsCount() + 2;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent details = started(DoctorsDetailsActivity.class);
		assertEquals("D1003", ((DoctorListBean.DoctorBean) details.getSerializableExtra("doctor")).jobNo);
	}

	private List<String> topics() {
		GridView grid = (GridView) tab(2).findViewById(R.id.new_gridView);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.new_title)).getText().toString());
		}
		return names;
	}

	@Test
	public void newsTabShowsEveryTopicSignedOutAndTheSubscribedOnesSignedIn() throws Exception {
		choose(R.id.tab_rb_c);
		LocalServer.await(() -> topics().equals(Arrays.asList("高血压", "糖尿病", "心脏健康", "饮食营养", "运动健身", "老年保健")));
		GridView grid = (GridView) tab(2).findViewById(R.id.new_gridView);
		grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
		Intent topic = started(NewsDetailsActivity.class);
		assertEquals("5", topic.getStringExtra("id"));
		assertEquals("运动健身", topic.getStringExtra("title"));

		choose(R.id.tab_rb_a);
		tap(R.id.header_userplan);
		signIn(askedToSignIn(101), "13800000001", "000001");
		started(HealthManagerTabActivity.class);
		choose(R.id.tab_rb_c);
		LocalServer.await(() -> topics().equals(Arrays.asList("高血压", "糖尿病")));
	}
}
