package com.galvevio.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.geocode.GeoCoder;
import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.LocalServer;
import com.galvevio.mobile.R;
import com.galvevio.mobile.adapter.vipServiceListviewAdapter;
import com.galvevio.mobile.bean.ImageLoaderBean;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.bean.receiveSingleVipBean;
import com.galvevio.mobile.ui.fragment.vipservice_WebviewActivity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My position (Setting_PositionActivity), family positions (Setting_PositionMyfamilyActivity), the
 * app's background position upload, and VIP cards (Setting_vipserviceActivity), over the replacement
 * server: the device's fix comes from Android's LocationManager and its address from a Geocoder answer.
 */
@RunWith(RobolectricTestRunner.class)
public class PositionVipTest {

	private static final String SERVER = "http://app.healthapp.example";

	@Rule
	public LocalServer local = new LocalServer();

	@Before
	public void signedOut() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		AnyCheckApplication.getInstance().accountId = 0;
		AnyCheckApplication.getInstance().familyId = null;
	}

	private static void signIn() {
		AnyCheckApplication.getInstance().accountId = 1;
		AnyCheckApplication.getInstance().familyId = 1;
	}

	/** Sets the device's GPS fix, as the location provider reports it. */
	private static void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Makes the screen's reverse geocoder answer with one address line, or with none. */
	private static void geocoderAnswers(Object screen, String line) throws Exception {
		Field search = screen.getClass().getDeclaredField("mSearch");
		search.setAccessible(true);
		Field inner = GeoCoder.class.getDeclaredField("geocoder");
		inner.setAccessible(true);
		Geocoder geocoder = (Geocoder) inner.get(search.get(screen));
		if (line == null) {
			shadowOf(geocoder).setFromLocation(Collections.<Address>emptyList());
			return;
		}
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, line);
		shadowOf(geocoder).setFromLocation(Arrays.asList(address));
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	// ---- my position

	@Test
	public void myPositionShowsTheFixAndItsAddressAndSendsItBySms() throws Exception {
		Setting_PositionActivity screen = Robolectric.buildActivity(Setting_PositionActivity.class).setup().get();
		screen.findViewById(R.id.setMyLocation).performClick();
		assertTrue(ShadowToast.showedToast("正在定位您的位置，请稍后..."));
		assertNull(shadowOf(screen).getNextStartedActivity());

		geocoderAnswers(screen, "上海市黄浦区南京东路1号");
		fix(31.2304, 121.4737);
		assertEquals("定位成功！", text(screen, R.id.locationsuccess));
		assertEquals("您的位置:上海市黄浦区南京东路1号", text(screen, R.id.myLocation));

		screen.findViewById(R.id.setMyLocation).performClick();
		Intent sms = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.startsWith("\"安测健康\"APP定位到我当前的位置为:上海市黄浦区南京东路1号 " + LocalDate.now()));
	}

	@Test
	public void aFixWithNoAddressIsReportedAndNothingIsSent() throws Exception {
		Setting_PositionActivity screen = Robolectric.buildActivity(Setting_PositionActivity.class).setup().get();
		geocoderAnswers(screen, null);
		fix(31.2304, 121.4737);
		assertEquals("抱歉，未能获取到您的位置", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(screen, R.id.locationsuccess));
		screen.findViewById(R.id.setMyLocation).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void familyPositionsAskForSignInFirstAndOpenOnItsSuccess() {
		Setting_PositionActivity screen = Robolectric.buildActivity(Setting_PositionActivity.class).setup().get();
		screen.findViewById(R.id.setFramilyLocation).performClick();
		ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(111, login.requestCode);
		assertEquals(login.intent, shadowOf(screen).getNextStartedActivity());

		shadowOf(screen).receiveResult(login.intent, 0, null);
		assertNull(shadowOf(screen).getNextStartedActivity());
		signIn();
		shadowOf(screen).receiveResult(login.intent, 200, null);
		assertEquals(Setting_PositionMyfamilyActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		screen.findViewById(R.id.setFramilyLocation).performClick();
		assertEquals(Setting_PositionMyfamilyActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- family positions and the background upload

	private static Setting_PositionMyfamilyActivity openFamily() throws Exception {
		final Setting_PositionMyfamilyActivity family = Robolectric.buildActivity(Setting_PositionMyfamilyActivity.class).setup().get();
		LocalServer.await(() -> ((GridView) family.findViewById(R.id.family_gridview)).getAdapter().getCount() > 0);
		return family;
	}

	private static void tap(Setting_PositionMyfamilyActivity family, int position) {
		GridView grid = (GridView) family.findViewById(R.id.family_gridview);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void signingInUploadsTheNextFixOnceAndFamilyPositionsShowIt() throws Exception {
		// The app's own location client runs from its start: no upload while signed out.
		fix(39.9042, 116.4074);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ResultInfo newest = local.post(SERVER + "/user/position/newest", "accountId", "1");
		assertFalse(newest.getResult());

		signIn();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		LocalServer.await(() -> local.post(SERVER + "/user/position/newest", "accountId", "1").getResult());
		assertTrue(local.post(SERVER + "/user/position/newest", "accountId", "1").getDataJson().contains("\"39.9042,116.4074\""));

		// Once sent, the client stops: a later fix is not uploaded.
		fix(31.2304, 121.4737);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Thread.sleep(300);
		assertTrue(local.post(SERVER + "/user/position/newest", "accountId", "1").getDataJson().contains("\"39.9042,116.4074\""));

		Setting_PositionMyfamilyActivity family = openFamily();
		GridView grid = (GridView) family.findViewById(R.id.family_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("张明", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.family_name)).getText().toString());
		assertEquals("李红", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.family_name)).getText().toString());

		geocoderAnswers(family, "北京市东城区东长安街");
		tap(family, 0);
		LocalServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("成功获取到最近一次的位置", shadowOf(dialog).getTitle().toString());
		assertEquals("张明:北京市东城区东长安街", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void aMemberWithNoUploadedPositionHasNoRecord() throws Exception {
		signIn();
		Setting_PositionMyfamilyActivity family = openFamily();
		tap(family, 1);
		LocalServer.await(() -> "没有记录".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// ---- VIP cards

	private static Setting_vipserviceActivity openVip() {
		return Robolectric.buildActivity(Setting_vipserviceActivity.class).setup().get();
	}

	private static void redeem(Setting_vipserviceActivity vip, String code) throws Exception {
		int toasts = ShadowToast.shownToastCount();
		((EditText) vip.findViewById(R.id.vipcode)).setText(code);
		vip.findViewById(R.id.change).performClick();
		if (code.length() > 0) {
			final int before = toasts;
			LocalServer.await(() -> ShadowToast.shownToastCount() > before);
		}
	}

	private static ListView cards(Setting_vipserviceActivity vip) {
		return ((PullToRefreshListView) vip.findViewById(R.id.listview1)).getRefreshableView();
	}

	private static int cardCount(Setting_vipserviceActivity vip) {
		return ((HeaderViewListAdapter) cards(vip).getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void aRegisteredCodeIsRedeemedOnceAndItsCardListedAndOpened() throws Exception {
		signIn();
		local.server.vip.issue("VIP20261216", "家庭医生包", 12, "一年内不限次数的家庭医生咨询");
		final Setting_vipserviceActivity vip = openVip();
		LocalServer.await(() -> !vip.loadingDialog.isShowing());
		assertEquals(0, cardCount(vip));

		redeem(vip, "");
		assertEquals("VIP码不能为空", ShadowToast.getTextOfLatestToast());
		redeem(vip, "NOSUCHCODE");
		assertEquals("此VIP码不存在!", ShadowToast.getTextOfLatestToast());

		((EditText) vip.findViewById(R.id.vipcode)).setText("VIP20261216");
		vip.findViewById(R.id.change).performClick();
		LocalServer.await(() -> cardCount(vip) == 1);
		assertEquals("您已开通 1 VIP服务", text(vip, R.id.VIPstatus));
		ListView list = cards(vip);
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertEquals("家庭医生包", ((TextView) row.findViewById(R.id.packName)).getText().toString());
		assertEquals("12个月", ((TextView) row.findViewById(R.id.packTime)).getText().toString());
		assertEquals(LocalDate.now().toString(), ((TextView) row.findViewById(R.id.verificationStartTime)).getText().toString());
		assertEquals(LocalDate.now().plusMonths(12).toString(), ((TextView) row.findViewById(R.id.verificationEndTime)).getText().toString());
		assertEquals("一年内不限次数的家庭医生咨询", ((TextView) row.findViewById(R.id.summry)).getText().toString());

		redeem(vip, "VIP20261216");
		assertEquals("此VIP码已验证!", ShadowToast.getTextOfLatestToast());

		list.performItemClick(row, 1, 1);
		Intent page = shadowOf(vip).getNextStartedActivity();
		assertEquals(vipservice_WebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(local.base + "/files/vip1.html", page.getStringExtra("url"));
		vipservice_WebviewActivity web = Robolectric.buildActivity(vipservice_WebviewActivity.class, page).setup().get();
		assertEquals(local.base + "/files/vip1.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void anInvalidCardIsGreyAndARecycledRowTurnsWhiteAgain() {
		Gson gson = new Gson();
		ArrayList<receiveSingleVipBean> beans = new ArrayList<receiveSingleVipBean>();
		beans.add(gson.fromJson("{\"status\":\"invalid\",\"packName\":\"体检包\",\"packTime\":\"1个月\",\"summry\":\" 已过期 \"}", receiveSingleVipBean.class));
		beans.add(gson.fromJson("{\"status\":\"valid\",\"packName\":\"家庭医生包\",\"packTime\":\"12个月\",\"summry\":\"有效\"}", receiveSingleVipBean.class));
		ImageLoaderBean images = new ImageLoaderBean();
		images.imageLoader = AnyCheckApplication.getInstance().imageLoader;
		vipServiceListviewAdapter adapter = new vipServiceListviewAdapter(RuntimeEnvironment.getApplication(), images, beans);

		android.view.View row = adapter.getView(0, null, null);
		assertFalse(row.findViewById(R.id.rlbackground).getBackground() instanceof ColorDrawable);
		assertEquals("已过期", ((TextView) row.findViewById(R.id.summry)).getText().toString());
		assertTrue(adapter.getView(1, row, null) == row);
		assertEquals(0xffffffff, ((ColorDrawable) row.findViewById(R.id.rlbackground).getBackground()).getColor());
	}
}
