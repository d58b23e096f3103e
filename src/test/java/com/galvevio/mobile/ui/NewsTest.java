package com.galvevio.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevio.mobile.AnyCheckApplication;
import com.galvevio.mobile.LocalServer;
import com.galvevio.mobile.OnBaseActivityListener;
import com.galvevio.mobile.R;
import com.galvevio.mobile.bean.ResultInfo;
import com.galvevio.mobile.jsonBean.HealthSenseListBean;
import com.galvevio.mobile.ui.fragment.HealthManager_WebviewActivity2;
import com.galvevio.mobile.ui.fragment.NewsFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The news tab (NewsFragment, hosted as MainActivity hosts it), a topic's articles
 * (NewsDetailsActivity) and an article's page (HealthManager_WebviewActivity2), over the replacement
 * server's seeded topics and articles.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private static final String SERVER = "http://app.company.example";

	/** Topic 1 (高血压), newest first: its first page of 10, then the 2 of the second page. */
	private static final List<String> FIRST_PAGE = Arrays.asList("降压目标是多少", "隐匿性高血压", "高血压的并发症",
			"血压的昼夜变化", "冬季血压为何升高", "体重与血压", "限酒有助于控制血压", "高血压与睡眠", "运动降压的科学方法", "降压药什么时候吃最好");
	private static final List<String> SECOND_PAGE = Arrays.asList("家庭自测血压的正确方法", "高血压患者的饮食原则");

	@Rule
	public LocalServer local = new LocalServer();

	@Before
	public void signedIn() {
		AnyCheckApplication.getInstance().accountId = 1;
		AnyCheckApplication.getInstance().orgCode = "anycheck";
	}

	/**
	 * The tab's host as MainActivity is one: a sliding activity that shows dialogs and toasts for its
	 * fragments, with the news fragment added to its content.
	 */
	public static class NewsTab extends BaseSlidingFragmentActivity implements OnBaseActivityListener {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout content = new FrameLayout(this);
			content.setId(R.id.tab_content);
			setContentView(content);
			getSupportFragmentManager().beginTransaction().add(R.id.tab_content, new NewsFragment()).commit();
		}

		@Override
		public void toast(final String message) {
			runOnUiThread(() -> Toast.makeText(NewsTab.this, message, Toast.LENGTH_SHORT).show());
		}

		@Override
		public void showMDialog(String msg) {
			showMyDialog(true);
		}

		@Override
		public void dismissMDialog() {
			showMyDialog(false);
		}
	}

	// ---- the tab

	private static ActivityController<NewsTab> openTab() {
		return Robolectric.buildActivity(NewsTab.class).setup();
	}

	private static GridView grid(NewsTab tab) {
		return (GridView) tab.findViewById(R.id.new_gridView);
	}

	private static List<String> topics(NewsTab tab) {
		GridView grid = grid(tab);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.new_title)).getText().toString());
		}
		return names;
	}

	private static void awaitTopics(NewsTab tab, String... names) throws Exception {
		LocalServer.await(() -> topics(tab).equals(Arrays.asList(names)));
	}

	private static Intent tapTopic(NewsTab tab, int position) {
		GridView grid = grid(tab);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return shadowOf(tab).getNextStartedActivity();
	}

	/** The subscribed topics of an account as the server lists them. */
	private List<Integer> subscribed(String accountId) throws Exception {
		ResultInfo list = local.post(SERVER + "/health/sense/list", "accountId", accountId,
				"dataJson", "{\"currentPage\":\"1\",\"pageSize\":\"30\"}");
		List<Integer> ids = new ArrayList<Integer>();
		for (HealthSenseListBean.HealthSenseList topic : HealthSenseListBean.getHealthSenseListFromJson(list.getDataJson()).healthSenseDatas) {
			if (topic.subscribe) {
				ids.add(topic.senseId);
			}
		}
		return ids;
	}

	// ---- a topic's articles

	private static NewsDetailsActivity openTopic(Intent intent) {
		return Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
	}

	private static PullToRefreshListView pullList(NewsDetailsActivity screen) {
		return (PullToRefreshListView) screen.findViewById(R.id.frame_listview_news);
	}

	private static ListAdapter rows(NewsDetailsActivity screen) {
		return ((HeaderViewListAdapter) pullList(screen).getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static List<String> titles(NewsDetailsActivity screen) {
		ListView list = pullList(screen).getRefreshableView();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows(screen).getCount(); i++) {
			titles.add(text(rows(screen).getView(i, null, list), R.id.process_title));
		}
		return titles;
	}

	private static List<String> concat(List<String> first, List<String> second) {
		List<String> all = new ArrayList<String>(first);
		all.addAll(second);
		return all;
	}

	/**
	 * Pulls the list as the library does when a drag is released: the pulled end becomes the current
	 * mode, the list starts refreshing and its OnRefreshListener is called.
	 */
	@SuppressWarnings("unchecked")
	private static void pull(PullToRefreshListView list, Mode end) throws Exception {
		Field current = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
		current.setAccessible(true);
		current.set(list, end);
		Method setState = PullToRefreshBase.class.getDeclaredMethod("setState", PullToRefreshBase.State.class, boolean[].class);
		setState.setAccessible(true);
		setState.invoke(list, PullToRefreshBase.State.REFRESHING, new boolean[] { true });
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		((OnRefreshListener<ListView>) listener.get(list)).onRefresh(list);
	}

	/** Taps the article at index (0 for the first) of the list, below its pull header. */
	private static Intent tapArticle(NewsDetailsActivity screen, int index) {
		ListView list = pullList(screen).getRefreshableView();
		int position = index + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(screen).getNextStartedActivity();
	}

	private static String served(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	// ---- topics and their articles

	@Test
	public void signedInTabShowsTheSubscribedTopicsWhoseArticlesComePageByPageAndOpen() throws Exception {
		NewsTab tab = openTab().get();
		awaitTopics(tab, "高血压", "糖尿病");
		assertEquals(View.VISIBLE, tab.findViewById(R.id.Linearnew_gridView).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.Linearnewbook).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.searchImg).getVisibility());

		Intent topic = tapTopic(tab, 0);
		assertEquals(NewsDetailsActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("1", topic.getStringExtra("id"));
		assertEquals("高血压", topic.getStringExtra("title"));

		NewsDetailsActivity screen = openTopic(topic);
		assertEquals("高血压", text(screen.getWindow().getDecorView(), R.id.header_title));
		LocalServer.await(() -> rows(screen).getCount() == 10);
		assertEquals(FIRST_PAGE, titles(screen));
		View first = rows(screen).getView(0, null, pullList(screen).getRefreshableView());
		assertEquals("一般低于140/90毫米汞柱。", text(first, R.id.process_content).trim());
		assertEquals("赞(11)", text(first, R.id.zan));
		assertFalse(screen.loadingDialog.isShowing());

		pull(pullList(screen), Mode.PULL_FROM_END);
		LocalServer.await(() -> !pullList(screen).isRefreshing());
		assertEquals(concat(FIRST_PAGE, SECOND_PAGE), titles(screen));

		pull(pullList(screen), Mode.PULL_FROM_END);
		LocalServer.await(() -> !pullList(screen).isRefreshing());
		assertEquals("没有更多的数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(12, rows(screen).getCount());

		pull(pullList(screen), Mode.PULL_FROM_START);
		assertTrue(pullList(screen).isRefreshing());
		LocalServer.await(() -> !pullList(screen).isRefreshing());
		assertEquals(concat(FIRST_PAGE, SECOND_PAGE), titles(screen));

		Intent article = tapArticle(screen, 10);
		assertEquals(HealthManager_WebviewActivity2.class.getName(), article.getComponent().getClassName());
		String url = article.getStringExtra("url");
		assertEquals(local.base + "/files/article-2.html", url);
		HealthManager_WebviewActivity2 page = Robolectric.buildActivity(HealthManager_WebviewActivity2.class, article).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("详情", ((TextView) ((ViewGroup) page.findViewById(R.id.back).getParent()).getChildAt(1)).getText());
		assertTrue(served(url).contains("<h3>家庭自测血压的正确方法</h3>"));

		screen.findViewById(R.id.header_back).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void signedOutTabShowsEveryTopic() throws Exception {
		AnyCheckApplication.getInstance().accountId = 0;
		NewsTab tab = openTab().get();
		awaitTopics(tab, "高血压", "糖尿病", "心脏健康", "饮食营养", "运动健身", "老年保健");
		assertEquals(View.GONE, tab.findViewById(R.id.Linearnewbook).getVisibility());

		Intent topic = tapTopic(tab, 4);
		assertEquals("5", topic.getStringExtra("id"));
		assertEquals("运动健身", topic.getStringExtra("title"));
		NewsDetailsActivity screen = openTopic(topic);
		LocalServer.await(() -> titles(screen).equals(Arrays.asList("快走的好处")));
	}

	@Test
	public void changedSubscriptionsShowOnReloadAndNoneLeadsToTheSubscriptionPage() throws Exception {
		ActivityController<NewsTab> controller = openTab();
		NewsTab tab = controller.get();
		awaitTopics(tab, "高血压", "糖尿病");

		assertTrue(local.post(SERVER + "/health/sense/subscribe", "accountId", "1", "senseIds", "2,4").getResult());
		tab.findViewById(R.id.refluse).performClick();
		awaitTopics(tab, "糖尿病", "饮食营养");

		assertTrue(local.post(SERVER + "/health/sense/subscribe", "accountId", "1", "senseIds", "").getResult());
		tab.findViewById(R.id.refluse).performClick();
		LocalServer.await(() -> tab.findViewById(R.id.Linearnewbook).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, tab.findViewById(R.id.Linearnew_gridView).getVisibility());
		assertEquals(0, grid(tab).getAdapter().getCount());

		tab.findViewById(R.id.newbook).performClick();
		Intent subscribe = shadowOf(tab).getNextStartedActivity();
		assertEquals(Setting_NewsBookActivity.class.getName(), subscribe.getComponent().getClassName());

		Setting_NewsBookActivity book = Robolectric.buildActivity(Setting_NewsBookActivity.class, subscribe).setup().get();
		GridView choices = (GridView) book.findViewById(R.id.book_gridview);
		LocalServer.await(() -> choices.getAdapter().getCount() == 6);
		choices.performItemClick(null, 2, 2);
		book.findViewById(R.id.finish).performClick();
		assertTrue(book.isFinishing());
		// back on the tab, which reloads while the subscription is still being posted
		controller.pause().resume();
		LocalServer.await(() -> subscribed("1").equals(Arrays.asList(3)));
		tab.findViewById(R.id.refluse).performClick();
		awaitTopics(tab, "心脏健康");
		assertEquals(View.VISIBLE, tab.findViewById(R.id.Linearnew_gridView).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.Linearnewbook).getVisibility());
	}

	// ---- rules and error paths

	@Test
	public void aTopicWithOnePageOrNoArticlesHasNoMoreToLoad() throws Exception {
		NewsTab tab = openTab().get();
		awaitTopics(tab, "高血压", "糖尿病");
		NewsDetailsActivity diabetes = openTopic(tapTopic(tab, 1));
		LocalServer.await(() -> titles(diabetes).equals(Arrays.asList("空腹血糖与餐后血糖", "糖尿病人如何吃水果")));
		pull(pullList(diabetes), Mode.PULL_FROM_END);
		LocalServer.await(() -> !pullList(diabetes).isRefreshing());
		assertEquals("没有更多的数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows(diabetes).getCount());

		// a topic the server has no articles for, opened as the tab opens a topic
		ShadowToast.reset();
		Intent empty = new Intent(tab, NewsDetailsActivity.class).putExtra("id", "7").putExtra("title", "睡眠");
		NewsDetailsActivity screen = openTopic(empty);
		LocalServer.await(() -> !screen.loadingDialog.isShowing());
		assertEquals(0, rows(screen).getCount());
		assertEquals("睡眠", text(screen.getWindow().getDecorView(), R.id.header_title));
		pull(pullList(screen), Mode.PULL_FROM_END);
		LocalServer.await(() -> !pullList(screen).isRefreshing());
		assertEquals("没有更多的数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(screen).getCount());
	}

	@Test
	public void comingBackFromAnArticleReloadsTheFirstPageAndPullingUpStillReachesTheSecond() throws Exception {
		NewsTab tab = openTab().get();
		awaitTopics(tab, "高血压", "糖尿病");
		ActivityController<NewsDetailsActivity> controller = Robolectric.buildActivity(NewsDetailsActivity.class, tapTopic(tab, 0)).setup();
		NewsDetailsActivity screen = controller.get();
		LocalServer.await(() -> rows(screen).getCount() == 10);
		pull(pullList(screen), Mode.PULL_FROM_END);
		LocalServer.await(() -> rows(screen).getCount() == 12);

		tapArticle(screen, 11);
		controller.pause().stop().restart().resume();
		LocalServer.await(() -> titles(screen).equals(FIRST_PAGE));
		pull(pullList(screen), Mode.PULL_FROM_END);
		LocalServer.await(() -> !pullList(screen).isRefreshing());
		assertEquals(concat(FIRST_PAGE, SECOND_PAGE), titles(screen));
	}

	@Test
	public void serverDownShowsTheFailureToastOnTheTabAndTheArticles() throws Exception {
		local.server.stop();
		NewsTab tab = openTab().get();
		LocalServer.await(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, grid(tab).getAdapter().getCount());

		ShadowToast.reset();
		Intent topic = new Intent(tab, NewsDetailsActivity.class).putExtra("id", "1").putExtra("title", "高血压");
		NewsDetailsActivity screen = openTopic(topic);
		LocalServer.await(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		LocalServer.await(() -> !screen.loadingDialog.isShowing());
		assertEquals(0, rows(screen).getCount());
	}
}
