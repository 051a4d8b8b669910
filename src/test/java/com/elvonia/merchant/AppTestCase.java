package com.elvonia.merchant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.elvonia.merchant.common.DomainManager;
import com.elvonia.merchant.common.UserInfoManager;
import com.elvonia.network.HttpService;
import com.elvonia.network.VolleyRequestQueue;
import com.elvonia.stub.StoreApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Base of the job tests: a store API replacement per test on 127.0.0.1, DomainManager pointed at
 * it, the app's singletons reset after each test, and helpers to start screens as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/** The merchant seeded in stubs/com/elvonia/stub/seed.json. */
	protected static final String PHONE = "13800000000", PASSWORD = "123456";
	protected StoreApiServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port for each test.
		server = StoreApiServer.start(0);
		// commit writes at once, so DomainManager sees the replacement's url as soon as it is
		// created.
		app.getSharedPreferences(DomainManager.class.getName(), Context.MODE_PRIVATE).edit()
				.putString("main", server.baseUrl()).commit();
		// DomainManager is cleared so it is created again and reads the url just stored.
		setStatic(DomainManager.class, "_instance", null);
	}

	@After
	public void resetSingletons() throws Exception {
		RequestQueue queue = (RequestQueue) getStatic(VolleyRequestQueue.class, "_queue");
		// Stops the queue's threads so they do not keep running into the next test.
		if (queue != null)
			queue.stop();
		setStatic(VolleyRequestQueue.class, "_queue", null);
		// Every singleton is cleared so the next test starts from a fresh state.
		setStatic(HttpService.class, "_instance", null);
		setStatic(UserInfoManager.class, "instance", null);
		setStatic(DomainManager.class, "_instance", null);
		// Stopped last, after nothing can send to it any more.
		server.stop();
	}

	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	protected static Object getStatic(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** Starts the stopped replacement again on its port, keeping its sessions. */
	@SuppressWarnings("unchecked")
	protected static StoreApiServer restart(StoreApiServer old) throws Exception {
		// The same port keeps urls already stored in the app pointing at the new replacement.
		StoreApiServer s = StoreApiServer.start(old.port());
		Field f = StoreApiServer.class.getDeclaredField("sessions");
		f.setAccessible(true);
		((Map<Object, Object>) f.get(s)).putAll((Map<Object, Object>) f.get(old));
		return s;
	}

	/** Runs the main looper until the condition holds (Volley answers there), 10 s at most. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// Volley's answers are posted to the main looper, which only runs when idled here; the
			// sleep lets the network threads progress.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One more idle runs whatever was posted while the condition was last checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in as the seeded merchant through the app's own login screen. */
	protected void login() throws Exception {
		login(PHONE, PASSWORD);
	}

	protected Activity login(String phone, String password) throws Exception {
		Activity login = start("loukoum://login");
		((TextView) login.findViewById(R.id.input_phone)).setText(phone);
		((TextView) login.findViewById(R.id.input_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		final Activity a = login;
		// peek leaves the started intent in place, so a caller can still open it with next.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null
				|| a.findViewById(R.id.cont_error).getVisibility() == View.VISIBLE);
		return login;
	}

	/** Starts the activity that the manifest maps to the intent, as the app's startActivity does. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) throws Exception {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0);
		assertTrue("no activity for " + intent, info != null);
		// The manifest's class for the intent; setup runs create, start and resume and makes the
		// window visible.
		Class<T> cls = (Class<T>) Class.forName(info.activityInfo.name);
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	protected static <T extends Activity> T start(String url) throws Exception {
		return start(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
	}

	/** Starts the screen that the activity asked for last. */
	protected static <T extends Activity> T next(Activity from) throws Exception {
		// get removes the intent, so each started screen is followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started", intent != null);
		return start(intent);
	}

	protected static String host(Intent intent) {
		return intent == null || intent.getData() == null ? null : intent.getData().getHost();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Every visible text under the view, one per line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A hidden or gone view is skipped with its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Texts are collected depth first, in child order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
