package com.galvevio.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.galvevio.server.HealthServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric, its host, as Android would. Robolectric creates the
 * Application from the manifest; this starts the replacement health server (stubs/server) and
 * points the app at it, then opens the launcher activity (or the activity named by
 * -Dstart=ui.SomeActivity), and follows each activity the app starts, printing its name and
 * writing a PNG of its screen to target/screens/. It is not a test: surefire runs it only when
 * named, e.g. mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private static final int MAX_SCREENS = 10;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		HealthServer server = new HealthServer();
		System.setProperty("anycheck.server", server.start());
		try {
			bindDeclaredServices(app);
			show(app, firstIntent(app));
		} finally {
			server.stop();
		}
	}

	private static void show(Application app, Intent intent) throws Exception {
		File screens = new File("target/screens");
		screens.mkdirs();
		for (int shown = 1; intent != null && shown <= MAX_SCREENS; shown++) {
			String name = intent.getComponent().getClassName();
			Class<? extends Activity> type;
			try {
				type = Class.forName(name).asSubclass(Activity.class);
			} catch (ClassNotFoundException notInBuild) {
				System.out.println("not in the build yet: " + name);
				return;
			}
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			settle();
			File png = new File(screens, String.format("%02d-%s.png", shown, type.getSimpleName()));
			screenshot(activity, png);
			System.out.println("shown: " + name + " -> " + png.getPath());
			intent = shadowOf(app).getNextStartedActivity();
		}
	}

	/** The activity named by -Dstart, else the manifest's launcher. */
	private static Intent firstIntent(Application app) {
		String start = System.getProperty("start", "");
		if (start.isEmpty()) {
			return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		}
		String name = start.startsWith(app.getPackageName()) ? start : app.getPackageName() + "." + start;
		return new Intent().setClassName(app, name);
	}

	/**
	 * Android creates a declared service when it is bound and hands its binder to the caller;
	 * Robolectric hands back none by itself, so each declared service that the build holds is
	 * created here and its binder registered for binding.
	 */
	private static void bindDeclaredServices(Application app) throws Exception {
		ServiceInfo[] services = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
		for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
			Class<? extends Service> type;
			try {
				type = Class.forName(info.name).asSubclass(Service.class);
			} catch (ClassNotFoundException notInBuild) {
				continue;
			}
			Intent intent = new Intent(app, type);
			Service service = Robolectric.buildService(type, intent).create().get();
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
					new ComponentName(app, type), service.onBind(intent));
		}
	}

	/** Lets posted work and the app's HTTP worker threads finish. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void screenshot(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = Math.max(1, root.getWidth());
		int height = Math.max(1, root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
