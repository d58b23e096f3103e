package com.galvevio.mobile.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.galvevio.mobile.LocalServer;
import com.galvevio.mobile.R;
import com.galvevio.mobile.ui.fragment.HealthDoctorsFragment;
import com.galvevio.mobile.ui.fragment.HomeFragment;
import com.galvevio.mobile.ui.fragment.NewsFragment;
import com.galvevio.mobile.ui.fragment.SettingFragment;
import com.galvevio.mobile.util.PreferenceUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The app's shell as a user meets it: the launcher (WelcomeActivity) with its guide, the main
 * window (MainActivity) with its tabs, first-run overlay, version check and update download, and
 * the double back press, against the replacement server's versions.json (androidphone 1.1, not
 * forced) and its files/androidphone2.apk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainWindowTest.AskedProgress.class)
public class MainWindowTest {

	private static final int GREEN = 0xFF6ED653;
	private static final int WHITE = 0xFFFFFFFF;

	@Rule
	public LocalServer local = new LocalServer();

	private final Application app = RuntimeEnvironment.getApplication();

	private PreferenceUtil prefs() {
		return PreferenceUtil.getInstance(app);
	}

	// ---- the launcher and the main window

	/** The launcher as Android opens it: the manifest's MAIN/LAUNCHER activity. */
	private WelcomeActivity launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
	}

	private static ViewPager pager(WelcomeActivity guide) {
		return (ViewPager) guide.findViewById(R.id.pager);
	}

	/** Taps the button on the guide page being shown. */
	private static void leaveGuide(WelcomeActivity guide) {
		ViewPager pager = pager(guide);
		Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
		page.getView().findViewById(R.id.welcomeButton).performClick();
	}

	private static void assertStarts(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	/** Launches the app and follows it into the main window, leaving the guide when it shows. */
	private MainActivity startMain() {
		WelcomeActivity welcome = launch();
		if (pager(welcome).getAdapter() != null) {
			leaveGuide(welcome);
		}
		Intent main = shadowOf(welcome).getNextStartedActivity();
		assertStarts(MainActivity.class, main);
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	/** The first-run overlays the app has shown and not yet dismissed. */
	private static List<Dialog> overlays() {
		List<Dialog> shown = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.layout_id) != null) {
				shown.add(dialog);
			}
		}
		return shown;
	}

	// ---- the version check

	/** What the app posted to the server, as its HTTP worker logs each form field. */
	private static boolean posted(String key, String value) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnsynHttpRequest")) {
			if (item.msg.equals("params===>" + key + ",  " + value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Waits until MainActivity's version-check callback has had the server's answer (it logs it,
	 * then hands it to the main thread), and the main thread has handled it.
	 */
	private static void awaitVersionAnswer() throws Exception {
		LocalServer.await(() -> ShadowLog.getLogsForTag("zz").stream().anyMatch(item -> item.msg.equals("111111url===>54")));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private byte[] served(String file) throws Exception {
		try (InputStream in = new URL(local.base + "/files/" + file).openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * Keeps each value the app asks the update's progress bar to show, before the bar clamps it to
	 * its maximum (100).
	 */
	@Implements(ProgressDialog.class)
	public static class AskedProgress extends ShadowProgressDialog {
		static final List<Integer> asked = new ArrayList<Integer>();

		@RealObject
		private ProgressDialog dialog;

		@Implementation
		protected void setProgress(int value) {
			asked.add(value);
			reflector(Real.class, dialog).setProgress(value);
		}

		@ForType(ProgressDialog.class)
		interface Real {
			@Direct
			void setProgress(int value);
		}
	}

	private static ProgressDialog progress() {
		return (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	// ---- the welcome guide

	@Test
	public void theGuideShowsOnFirstLaunchOnlyAndLeadsToTheMainWindow() {
		WelcomeActivity first = launch();
		assertEquals(5, pager(first).getAdapter().getCount());
		leaveGuide(first);
		assertStarts(MainActivity.class, shadowOf(first).getNextStartedActivity());
		assertTrue(first.isFinishing());
		assertEquals("true", prefs().getPreference("prefer_isNavigated", "false"));

		WelcomeActivity later = launch();
		assertStarts(MainActivity.class, shadowOf(later).getNextStartedActivity());
		assertTrue(later.isFinishing());
		assertNull(pager(later).getAdapter());
	}

	@Test
	public void theGuideTurnedWithThePhoneKeepsItsPageAndStillLeads() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<WelcomeActivity> guide = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
		pager(guide.get()).setCurrentItem(2);
		guide.recreate();
		WelcomeActivity turned = guide.get();
		assertEquals(2, pager(turned).getCurrentItem());
		leaveGuide(turned);
		assertStarts(MainActivity.class, shadowOf(turned).getNextStartedActivity());
	}

	@Test
	public void featureIntroductionFromAboutShowsTheGuideAndOnlyClosesIt() {
		MainActivity main = startMain();
		main.findViewById(R.id.tab_rb_d).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.about).performClick();
		Intent aboutScreen = shadowOf(main).getNextStartedActivity();
		assertStarts(Setting_AbousActivity.class, aboutScreen);
		Setting_AbousActivity about = Robolectric.buildActivity(Setting_AbousActivity.class, aboutScreen).setup().get();

		about.findViewById(R.id.introduct).performClick();
		Intent intro = shadowOf(about).getNextStartedActivity();
		assertStarts(WelcomeActivity.class, intro);
		assertEquals(1, intro.getIntExtra("about", 0));
		WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class, intro).setup().get();
		assertEquals(5, pager(guide).getAdapter().getCount());
		leaveGuide(guide);
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(guide).getNextStartedActivity());
	}

	// ---- the version check and the update

	@Test
	public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = startMain();
		LocalServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(posted("version", "1.0"));
		assertTrue(posted("type", "androidphone"));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(offer).getTitle().toString());
		assertEquals("发现新版本，是否下载更新？", shadowOf(offer).getMessage().toString());

		byte[] apk = served("androidphone2.apk");
		AskedProgress.asked.clear();
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		LocalServer.await(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File saved = new File(install[0].getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "anycheck/androidphone2.apk"), saved);
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		// All bytes arrived, so the bar ends at 100 and is never asked for more (a chunk counted twice would ask 200).
		assertEquals(Integer.valueOf(100), AskedProgress.asked.get(AskedProgress.asked.size() - 1));
		assertEquals(Integer.valueOf(100), Collections.max(AskedProgress.asked));
		assertEquals(100, progress().getProgress());
		assertFalse(progress().isShowing());
	}

	@Test
	public void theNewestVersionGetsNoOffer() throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		startMain();
		awaitVersionAnswer();
		assertTrue(posted("version", "1.1"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aDeclinedOfferOrMissingStorageDownloadsNothing() throws Exception {
		MainActivity declined = startMain();
		LocalServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(offer.isShowing());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MainActivity noCard = startMain();
		LocalServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LocalServer.await(() -> "SD卡不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertNull(shadowOf(declined).getNextStartedActivity());
		assertNull(shadowOf(noCard).getNextStartedActivity());
	}

	// ---- the tabs and the first-run overlay

	@Test
	public void theTabsSwitchTheContentAndMarkTheChosenTab() throws Exception {
		MainActivity main = startMain();
		int[] tabs = { R.id.tab_rb_a, R.id.tab_rb_b, R.id.tab_rb_c, R.id.tab_rb_d };
		Class<?>[] shown = { HomeFragment.class, HealthDoctorsFragment.class, NewsFragment.class, SettingFragment.class };
		for (int chosen : new int[] { 1, 2, 3, 0 }) {
			main.findViewById(tabs[chosen]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			List<Class<?>> visible = new ArrayList<Class<?>>();
			for (Fragment fragment : main.fragments) {
				if (fragment.isVisible()) {
					visible.add(fragment.getClass());
				}
			}
			assertEquals(List.of(shown[chosen]), visible);
			for (int tab = 0; tab < tabs.length; tab++) {
				assertEquals(tab == chosen ? GREEN : WHITE, ((RadioButton) main.findViewById(tabs[tab])).getCurrentTextColor());
			}
		}
	}

	@Test
	public void theFirstRunOverlayShowsUntilTapped() {
		startMain();
		List<Dialog> first = overlays();
		assertEquals(1, first.size());
		first.get(0).findViewById(R.id.layout_id).performClick();
		assertFalse(first.get(0).isShowing());
		assertFalse(prefs().getPreference("main_layout1", true));

		startMain();
		assertTrue(overlays().isEmpty());
	}

	// ---- back twice to leave

	@Test
	public void backShowsTheExitPromptAndAgainAfterTwoSeconds() throws Exception {
		MainActivity main = startMain();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(main.dispatchKeyEvent(back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// MainActivity reads the real wall clock, not Robolectric's: a press within 2 s would call System.exit.
		Thread.sleep(2100);
		assertTrue(main.dispatchKeyEvent(back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}
}
