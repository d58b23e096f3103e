package com.galvevio.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.LocalServer;
import com.galvevio.mobile.OnBaseActivityListener;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.jsonBean.DoctorListBean;
import com.galvevio.mobile.ui.fragment.HealthDoctorsFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The doctors tab, a doctor's details and the chat with a doctor, from the list as the user opens
 * them, against the replacement server's doctors.json (12 doctors), doctor-links.json (account 1's
 * approved private doctor 1) and chat.json (three messages between account 1 and doctor 1).
 */
@RunWith(RobolectricTestRunner.class)
public class DoctorsTest {

	@Rule
	public LocalServer local = new LocalServer();

	/**
	 * The doctors tab hosted as MainActivity hosts it: a sliding activity that shows the loading
	 * dialog and toasts for its fragments, with the fragment given the application's image loader.
	 */
	public static class DoctorsTab extends BaseSlidingFragmentActivity implements OnBaseActivityListener {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout container = new FrameLayout(this);
			container.setId(View.generateViewId());
			setContentView(container);
			AnyCheckApplication app = AnyCheckApplication.getInstance();
			HealthDoctorsFragment doctors = new HealthDoctorsFragment();
			doctors.setImgLoad(app.imageLoader, app.animateFirstListener);
			getSupportFragmentManager().beginTransaction().add(container.getId(), doctors).commit();
		}

		@Override
		public void showMDialog(String text) {
			showMyDialog(true);
		}

		@Override
		public void dismissMDialog() {
			showMyDialog(false);
		}

		@Override
		public void toast(final String text) {
			runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
		}
	}

	private void signIn(int accountId) {
		AnyCheckApplication.getInstance().accountId = accountId;
		AnyCheckApplication.getInstance().orgCode = "anycheck";
	}

	@Before
	public void signedInAsOne() {
		signIn(1);
	}

	// ---- helpers: the server, the lists, the pull -------------------------------------------------

	private ResultInfo apply(int accountId, int doctorId) throws Exception {
		return local.post("http://app.clinic.example/doctor/private/apply", "accountId", accountId + "", "doctorId", doctorId + "");
	}

	private void say(int accountId, String content) throws Exception {
		assertTrue(local.post("http://app.clinic.example/health/chart/submit", "senderId", accountId + "", "senderType", "mem",
				"revicerId", "1", "revicerType", "doc", "content", content).getResult());
	}

	/** The doctor whose application the account has pending, or null. */
	private Integer appliedFor(int accountId) throws Exception {
		ResultInfo info = local.post("http://app.clinic.example/doctor/apply", "accountId", accountId + "");
		return info.getResult() ? new JSONObject(info.getDataJson()).getInt("doctorId") : null;
	}

	/** Account 1's conversation with doctor 1 as the server keeps it, newest first. */
	private List<String> storedConversation() throws Exception {
		ResultInfo info = local.post("http://app.clinic.example/health/chart/request/record", "accountId1", "1",
				"account1Type", "mem", "accountId2", "1", "account2Type", "doc", "dataJson", "{\"currentPage\":\"1\",\"pageSize\":\"100\"}");
		JSONArray content = new JSONObject(info.getDataJson()).getJSONArray("content");
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < content.length(); i++) {
			texts.add(content.getJSONObject(i).getString("content"));
		}
		return texts;
	}

	private static PullToRefreshListView pullList(android.app.Activity screen, int id) {
		return (PullToRefreshListView) screen.findViewById(id);
	}

	private static ListAdapter rowsOf(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static List<View> rows(ListView list) {
		ListAdapter adapter = rowsOf(list);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(list)) {
			texts.add(text(row, id));
		}
		return texts;
	}

	private static ListView doctorList(DoctorsTab tab) {
		return pullList(tab, R.id.frame_listview_doctors).getRefreshableView();
	}

	/** The name lines of the doctor rows, top first. */
	private static List<String> names(DoctorsTab tab) {
		return texts(doctorList(tab), R.id.doctor_name);
	}

	private static List<String> jobNumbers(int... numbers) {
		List<String> names = new ArrayList<String>();
		for (int n : numbers) {
			names.add(String.format("工号：D%d", 1000 + n));
		}
		return names;
	}

	private static List<String> firstPage() {
		return jobNumbers(1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
	}

	private static List<String> with(String top, List<String> rest) {
		List<String> all = new ArrayList<String>();
		all.add(top);
		all.addAll(rest);
		return all;
	}

	private static DoctorsTab openTab() throws Exception {
		DoctorsTab tab = Robolectric.buildActivity(DoctorsTab.class).setup().get();
		LocalServer.await(() -> !names(tab).isEmpty() && !tab.loadingDialog.isShowing());
		return tab;
	}

	/**
	 * A pull released past the loading layout, as PullToRefresh 2.1.1 handles it: the drag sets the
	 * current mode (from the start: down; from the end: up), the release sets the refreshing state and
	 * calls the OnRefreshListener.
	 */
	@SuppressWarnings("unchecked")
	private static void pull(PullToRefreshListView view, PullToRefreshBase.Mode mode) throws Exception {
		Field current = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
		current.setAccessible(true);
		current.set(view, mode);
		view.setRefreshing(false);
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(view)).onRefresh(view);
	}

	/** Taps a row (0 is the top row) and opens the screen it starts. */
	private static DoctorsDetailsActivity tapDoctor(DoctorsTab tab, int row) {
		ListView list = doctorList(tab);
		int position = list.getHeaderViewsCount() + row;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals(DoctorsDetailsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(DoctorsDetailsActivity.class, intent).setup().get();
	}

	private static String shown(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static ListView chatList(TalkActivity talk) {
		return pullList(talk, R.id.listview).getRefreshableView();
	}

	private static List<String> messages(TalkActivity talk) {
		return texts(chatList(talk), R.id.chatcontent);
	}

	private static List<Integer> rowTypes(TalkActivity talk) {
		ListAdapter adapter = rowsOf(chatList(talk));
		List<Integer> types = new ArrayList<Integer>();
		for (int i = 0; i < adapter.getCount(); i++) {
			types.add(adapter.getItemViewType(i));
		}
		return types;
	}

	private static int historyMark(TalkActivity talk) {
		return shadowOf(talk.findViewById(R.id.talk_history).getBackground()).getCreatedFromResId();
	}

	/** The chat with doctor 1 (D1001) as its details screen starts it. */
	private static TalkActivity openChat(ShadowActivity.IntentForResult started) throws Exception {
		assertEquals(112, started.requestCode);
		assertEquals(TalkActivity.class.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(TalkActivity.class, started.intent).setup().get();
	}

	private static TalkActivity openChatWithDoctorOne() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class)
				.putExtra("doc_img", "").putExtra("doc_id", "1").putExtra("doc_num", "D1001");
		return Robolectric.buildActivity(TalkActivity.class, intent).setup().get();
	}

	private static final String[] SEEDED = { "您好，我是您的私人医生王建国，有问题随时留言。", "王医生您好，我最近血压有点高。",
			"请每天早晚各测一次血压并上传，我来看趋势。" };

	// ---- the doctor list ------------------------------------------------------------------------

	@Test
	public void doctorListShowsMyPrivateDoctorOnTopAndPagesUp() throws Exception {
		DoctorsTab tab = openTab();
		assertEquals("全部医生", shown(tab, R.id.back));
		assertEquals(with("我的私人医生： D1001", firstPage()), names(tab));
		View mine = rows(doctorList(tab)).get(0);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.privateDoc).getVisibility());
		View second = rows(doctorList(tab)).get(2);
		assertEquals(View.GONE, second.findViewById(R.id.privateDoc).getVisibility());
		assertEquals("内分泌科", text(second, R.id.specialty));
		assertEquals("98", text(second, R.id.zan));
		assertEquals("64", text(second, R.id.renqi));
		// doctor 1's members: 86 seeded and account 1's link
		assertEquals("87", text(mine, R.id.renqi));

		PullToRefreshListView list = pullList(tab, R.id.frame_listview_doctors);
		pull(list, PullToRefreshBase.Mode.PULL_FROM_END);
		LocalServer.await(() -> names(tab).size() == 13 && !list.isRefreshing());
		List<String> all = with("我的私人医生： D1001", jobNumbers(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12));
		assertEquals(all, names(tab));

		pull(list, PullToRefreshBase.Mode.PULL_FROM_END);
		LocalServer.await(() -> !list.isRefreshing());
		assertEquals("没有更多的数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(all, names(tab));
	}

	@Test
	public void pullingDownReloadsAndShowsTheDoctorIAmApplyingForOnTop() throws Exception {
		signIn(2);
		DoctorsTab tab = openTab();
		assertEquals(firstPage(), names(tab));
		assertEquals("120", text(rows(doctorList(tab)).get(2), R.id.renqi));

		assertTrue(apply(2, 3).getResult());
		PullToRefreshListView list = pullList(tab, R.id.frame_listview_doctors);
		pull(list, PullToRefreshBase.Mode.PULL_FROM_START);
		LocalServer.await(() -> names(tab).size() == 11 && !list.isRefreshing());
		assertEquals(with("我正在申请的私人医生： D1003", firstPage()), names(tab));
		View applying = rows(doctorList(tab)).get(0);
		assertEquals(View.VISIBLE, applying.findViewById(R.id.privateDoc).getVisibility());
		assertEquals("全科", text(applying, R.id.specialty));
		assertEquals("121", text(applying, R.id.renqi));
		assertEquals("121", text(rows(doctorList(tab)).get(3), R.id.renqi));
	}

	@Test
	public void specialtyPopupFiltersTheList() throws Exception {
		DoctorsTab tab = openTab();
		tab.findViewById(R.id.more).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView specialties = (ListView) popup.getContentView().findViewById(R.id.plan_listview);
		LocalServer.await(() -> specialties.getAdapter().getCount() == 5);
		assertEquals(Arrays.asList("全部医生", "全科", "内分泌科", "心内科", "营养科"), texts(specialties, R.id.text1));

		specialties.performItemClick(null, 3, 3);
		assertFalse(popup.isShowing());
		assertEquals("心内科", shown(tab, R.id.back));
		LocalServer.await(() -> names(tab).size() == 4);
		assertEquals(with("我的私人医生： D1001", jobNumbers(1, 5, 9)), names(tab));

		tab.findViewById(R.id.more).performClick();
		PopupWindow again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView choices = (ListView) again.getContentView().findViewById(R.id.plan_listview);
		assertEquals(5, choices.getAdapter().getCount());
		List<View> marked = rows(choices);
		assertEquals(0xffd9ebd5, ((ColorDrawable) marked.get(3).getBackground()).getColor());
		assertEquals(0, ((ColorDrawable) marked.get(0).getBackground()).getColor());

		choices.performItemClick(null, 0, 0);
		assertEquals("全部医生", shown(tab, R.id.back));
		LocalServer.await(() -> names(tab).size() == 11);
		assertEquals(with("我的私人医生： D1001", firstPage()), names(tab));
	}

	// ---- doctor details -------------------------------------------------------------------------

	@Test
	public void detailsShowTheDoctorAndApplyThenCancel() throws Exception {
		signIn(2);
		DoctorsTab tab = openTab();
		DoctorsDetailsActivity details = tapDoctor(tab, 2);
		assertEquals("D1003", shown(details, R.id.job_number));
		assertEquals("全科", shown(details, R.id.doctor_position));
		assertEquals("75", shown(details, R.id.zan));
		assertEquals("120", shown(details, R.id.renqi));
		assertEquals("010-62000003", shown(details, R.id.service_hotline));
		assertEquals("全科医师，负责慢病随访与家庭健康指导。", shown(details, R.id.expertise));
		TextView applyButton = (TextView) details.findViewById(R.id.private_apply);
		assertEquals(View.VISIBLE, applyButton.getVisibility());
		assertEquals("申请私人医生", applyButton.getText().toString());

		applyButton.performClick();
		LocalServer.await(() -> "已经申请将医生D1003设置为您的私人医生，请等待审批通过".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("取消申请为私人医生", applyButton.getText().toString());
		assertEquals(Integer.valueOf(3), appliedFor(2));

		applyButton.performClick();
		LocalServer.await(() -> "请求成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("申请为私人医生", applyButton.getText().toString());
		assertNull(appliedFor(2));
	}

	@Test
	public void myPrivateDoctorsDetailsCallTheHotLine() throws Exception {
		DoctorsTab tab = openTab();
		DoctorsDetailsActivity details = tapDoctor(tab, 0);
		assertEquals("D1001", shown(details, R.id.job_number));
		assertEquals(View.GONE, details.findViewById(R.id.private_apply).getVisibility());

		details.findViewById(R.id.service_hotline).performClick();
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-62000001", call.getDataString());
	}

	// ---- chat -----------------------------------------------------------------------------------

	@Test
	public void chatLoadsSendsSwitchesAndBackRefreshesTheDetails() throws Exception {
		say(2, "王医生，我的血糖偏高怎么办？");
		DoctorsTab tab = openTab();
		DoctorsDetailsActivity details = tapDoctor(tab, 0);
		details.findViewById(R.id.service_sms).performClick();
		ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
		TalkActivity talk = openChat(started);
		assertEquals("医生D1001", shown(talk, R.id.header_title));
		LocalServer.await(() -> messages(talk).size() == 3);
		assertEquals(Arrays.asList(SEEDED), messages(talk));
		assertEquals(Arrays.asList(1, 0, 1), rowTypes(talk));
		assertEquals(R.drawable.persion_history, historyMark(talk));

		talk.findViewById(R.id.talk_input).performClick();
		assertEquals(View.VISIBLE, talk.findViewById(R.id.talk_Layout1).getVisibility());
		assertEquals(View.GONE, talk.findViewById(R.id.talk_Layout2).getVisibility());
		EditText input = (EditText) talk.findViewById(R.id.edit_input);
		input.setText("今天早上血压135/85。");
		talk.findViewById(R.id.talk_send).performClick();
		LocalServer.await(() -> messages(talk).size() == 4);
		assertEquals("今天早上血压135/85。", messages(talk).get(3));
		assertEquals(Integer.valueOf(0), rowTypes(talk).get(3));
		assertEquals("", input.getText().toString());
		LocalServer.await(() -> storedConversation().contains("今天早上血压135/85。"));
		assertEquals(4, storedConversation().size());

		talk.findViewById(R.id.all_history).performClick();
		LocalServer.await(() -> messages(talk).size() == 5);
		assertEquals(R.drawable.all_history, historyMark(talk));
		assertEquals(new HashSet<String>(Arrays.asList(SEEDED[0], SEEDED[1], SEEDED[2], "今天早上血压135/85。", "王医生，我的血糖偏高怎么办？")),
				new HashSet<String>(messages(talk)));

		talk.findViewById(R.id.persion_history).performClick();
		LocalServer.await(() -> messages(talk).size() == 4);
		assertEquals(R.drawable.persion_history, historyMark(talk));
		assertFalse(messages(talk).contains("王医生，我的血糖偏高怎么办？"));

		// another member takes doctor 1 while the chat is open: 86 seeded + accounts 1 and 2
		assertTrue(apply(2, 1).getResult());
		talk.findViewById(R.id.header_back).performClick();
		assertTrue(talk.isFinishing());
		assertEquals(200, shadowOf(talk).getResultCode());
		assertEquals("87", shown(details, R.id.renqi));
		shadowOf(details).receiveResult(started.intent, shadowOf(talk).getResultCode(), shadowOf(talk).getResultIntent());
		LocalServer.await(() -> "88".equals(shown(details, R.id.renqi)));
		// the screen shows the counts as /doctor/detail now gives them (answerCount is not shown:
		// 340 seeded answers and the doctor's two chat messages)
		DoctorListBean.DoctorBean counted = DoctorListBean.getDoctorListFromJson(
				local.post("http://app.clinic.example/doctor/detail", "doctorId", "1").getDataJson(), true).doctorDatas.get(0);
		assertEquals(counted.memberCount + "", shown(details, R.id.renqi));
		assertEquals(counted.goodCount + "", shown(details, R.id.zan));
		assertEquals(342, counted.answerCount);
	}

	@Test
	public void pullingDownLoadsOlderMessages() throws Exception {
		List<String> all = new ArrayList<String>(Arrays.asList(SEEDED));
		for (int i = 1; i <= 12; i++) {
			say(1, "留言" + i);
			all.add("留言" + i);
		}
		TalkActivity talk = openChatWithDoctorOne();
		LocalServer.await(() -> messages(talk).size() == 10);
		List<String> newest = messages(talk);

		PullToRefreshListView list = pullList(talk, R.id.listview);
		pull(list, PullToRefreshBase.Mode.PULL_FROM_START);
		LocalServer.await(() -> messages(talk).size() == 15 && !list.isRefreshing());
		assertEquals(newest, messages(talk).subList(5, 15));
		assertEquals(new HashSet<String>(all), new HashSet<String>(messages(talk)));

		pull(list, PullToRefreshBase.Mode.PULL_FROM_START);
		LocalServer.await(() -> !list.isRefreshing());
		assertEquals("没有更多记录了", ShadowToast.getTextOfLatestToast());
		assertEquals(15, messages(talk).size());
	}

	@Test
	public void aPullMadeOfflineStopsAndTheSamePageLoadsOnceBackOnline() throws Exception {
		for (int i = 1; i <= 12; i++) {
			say(1, "留言" + i);
		}
		TalkActivity talk = openChatWithDoctorOne();
		LocalServer.await(() -> messages(talk).size() == 10);
		ConnectivityManager network = (ConnectivityManager) talk.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		PullToRefreshListView list = pullList(talk, R.id.listview);
		pull(list, PullToRefreshBase.Mode.PULL_FROM_START);
		LocalServer.await(() -> !list.isRefreshing());

		shadowOf(network).setActiveNetworkInfo(online);
		pull(list, PullToRefreshBase.Mode.PULL_FROM_START);
		LocalServer.await(() -> messages(talk).size() == 15 && !list.isRefreshing());
	}

	// ---- rules and refusals ---------------------------------------------------------------------

	@Test
	public void anEmptyMessageIsNotSent() throws Exception {
		TalkActivity talk = openChatWithDoctorOne();
		LocalServer.await(() -> messages(talk).size() == 3);
		talk.findViewById(R.id.talk_input).performClick();
		((EditText) talk.findViewById(R.id.edit_input)).setText("   ");
		talk.findViewById(R.id.talk_send).performClick();
		assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
		assertEquals(3, messages(talk).size());
		assertEquals(3, storedConversation().size());
	}

	@Test
	public void aMessageTheServerNeverGetsSaysTheRequestFailed() throws Exception {
		TalkActivity talk = openChatWithDoctorOne();
		LocalServer.await(() -> messages(talk).size() == 3);
		local.server.stop();
		talk.findViewById(R.id.talk_input).performClick();
		((EditText) talk.findViewById(R.id.edit_input)).setText("今天早上血压135/85。");
		talk.findViewById(R.id.talk_send).performClick();
		LocalServer.await(() -> "数据请求发生异常".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void applyingWhileAnApplicationIsPendingIsRefused() throws Exception {
		signIn(2);
		assertTrue(apply(2, 3).getResult());
		DoctorsTab tab = openTab();
		assertEquals(with("我正在申请的私人医生： D1003", firstPage()), names(tab));
		DoctorsDetailsActivity details = tapDoctor(tab, 4);
		assertEquals("D1004", shown(details, R.id.job_number));
		TextView applyButton = (TextView) details.findViewById(R.id.private_apply);
		applyButton.performClick();
		LocalServer.await(() -> "已经存在申请记录!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("申请私人医生", applyButton.getText().toString());
		assertEquals(Integer.valueOf(3), appliedFor(2));
	}

	@Test
	public void applyingWithAPrivateDoctorIsRefused() throws Exception {
		DoctorsTab tab = openTab();
		DoctorsDetailsActivity details = tapDoctor(tab, 2);
		assertEquals("D1002", shown(details, R.id.job_number));
		TextView applyButton = (TextView) details.findViewById(R.id.private_apply);
		applyButton.performClick();
		LocalServer.await(() -> "已经存在申请记录!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("申请私人医生", applyButton.getText().toString());
	}

	@Test
	public void cancellingWithNoApplicationIsRefused() throws Exception {
		signIn(2);
		assertTrue(apply(2, 3).getResult());
		DoctorsTab tab = openTab();
		DoctorsDetailsActivity details = tapDoctor(tab, 0);
		assertEquals("D1003", shown(details, R.id.job_number));
		TextView applyButton = (TextView) details.findViewById(R.id.private_apply);
		assertEquals("取消申请为私人医生", applyButton.getText().toString());
		// the application is withdrawn elsewhere while the screen is open
		assertTrue(local.post("http://app.clinic.example/doctor/cancel/apply", "accountId", "2", "doctorId", "3").getResult());
		applyButton.performClick();
		LocalServer.await(() -> "你没有申请记录!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("取消申请为私人医生", applyButton.getText().toString());
		assertNull(appliedFor(2));
	}
}
