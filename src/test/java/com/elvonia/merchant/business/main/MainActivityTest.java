/*
 * Exercises the main screen's three tabs and what the More tab opens. home() runs the splash until
 * the H5 config is loaded, drops the route the splash queued, logs in and opens the main screen.
 * tab() clicks a tab and idles the looper so the fragment change has run. fragment() finds a tab's
 * fragment by its tag, tab0 to tab2. tap() clicks a view and returns the intent it queued, or null
 * if none.
 */
package com.elvonia.merchant.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elvonia.merchant.AppTestCase;
import com.elvonia.merchant.R;
import com.elvonia.merchant.business.SplashActivity;
import com.elvonia.merchant.common.ConfigHelper;
import com.elvonia.merchant.common.UserInfoManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Jobs 9, 20, 25, 26: main tabs, the More tab and the screens it opens. */
public class MainActivityTest extends AppTestCase {

	/** Fetches the config through the splash screen, logs in and opens the main tabs. */
	private MainActivity home() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> ConfigHelper.h5s() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// The splash's own route is discarded so that later intents come only from login and the
		// main screen.
		shadowOf(splash).getNextStartedActivity();
		Activity login = login(PHONE, PASSWORD);
		return next(login);
	}

	private static void tab(MainActivity main, int index) {
		((ViewGroup) main.findViewById(R.id.tabview)).getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Fragment fragment(MainActivity main, int index) {
		return main.getFragmentManager().findFragmentByTag("tab" + index);
	}

	/** Taps the view with the id; returns the screen it asked for. */
	private static Intent tap(MainActivity main, int id) {
		main.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void tabsSwitchBetweenOrdersGoodsAndMore() throws Exception {
		MainActivity main = home();
		assertEquals("home", host(main.getIntent()));
		assertEquals("订单\n商品\n更多\n", texts(main.findViewById(R.id.tabview)));
		assertTrue(fragment(main, 0) instanceof MainOrderFragment);
		assertTrue(fragment(main, 0).isVisible());
		tab(main, 1);
		assertTrue(fragment(main, 1) instanceof MainGoodsFragment);
		// Switching tabs hides the previous fragment rather than removing it, so each stays
		// findable by its tag.
		assertTrue(fragment(main, 1).isVisible() && fragment(main, 0).isHidden());
		tab(main, 2);
		assertTrue(fragment(main, 2) instanceof MainMoreFragment);
		assertTrue(fragment(main, 2).isVisible() && fragment(main, 1).isHidden());
		tab(main, 0);
		assertTrue(fragment(main, 0).isVisible() && fragment(main, 2).isHidden());
		assertEquals(0, main.getCurrentTab());
	}

	@Test
	public void moreTabOpensItsScreensAndLogsOut() throws Exception {
		MainActivity main = home();
		// Installed versionName 1.9.0 against a config version of 1.10.0 must show the new-version
		// label. So the comparison cannot be plain string order, under which 1.9.0 sorts after
		// 1.10.0.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9.0";
		ConfigHelper.updateVersion("1.10.0");
		tab(main, 2);
		View version = main.findViewById(R.id.item_version);
		assertTrue(texts(version).contains("有新版本"));

		Intent cash = tap(main, R.id.item_money);
		assertEquals("web", host(cash));
		assertEquals("提现", cash.getStringExtra("title"));
		// The cash link is an H5 page on the test server, with appid as the first parameter and a
		// sign parameter added later.
		assertTrue(cash.getStringExtra("url").startsWith(server.baseUrl() + "/h5/getCash.html?appid="));
		assertTrue(cash.getStringExtra("url").contains("&sign="));
		assertEquals("modifyshop", host(tap(main, R.id.item_shop)));
		assertEquals("userinfo", host(tap(main, R.id.item_people)));
		assertEquals("updatepwd", host(tap(main, R.id.item_safe)));
		assertEquals("setting", host(tap(main, R.id.setting)));

		// The version item counts taps like the logged-out debug button: fifteen taps start
		// nothing and the sixteenth opens debug.
		for (int i = 0; i < 15; i++)
			version.performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("debug", host(tap(main, R.id.item_version)));

		Intent out = tap(main, R.id.btn_logout);
		assertEquals("unloginhome", host(out));
		// Logging out clears the task, finishes the main screen and empties the stored token and
		// store.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, out.getFlags());
		assertTrue(main.isFinishing());
		assertNull(UserInfoManager.instance().token());
		assertNull(UserInfoManager.instance().store());
	}

	@Test
	public void userInfoShowsNamePhoneAndIdNumber() throws Exception {
		MainActivity main = home();
		tab(main, 2);
		UserInfoActivity info = start(tap(main, R.id.item_people));
		String shown = texts(info.getWindow().getDecorView());
		// Passing shown as the assertion message prints the screen's whole text when any of the
		// three values is missing.
		assertTrue(shown, shown.contains("张三") && shown.contains(PHONE) && shown.contains("310101199001011234"));
	}

	@Test
	public void settingsShowTheInstalledVersion() throws Exception {
		MainActivity main = home();
		tab(main, 2);
		SettingActivity setting = start(tap(main, R.id.setting));
		// This test leaves the package's versionName unchanged, unlike the More-tab test, so the
		// screen shows 1.0.0.
		assertTrue(texts(setting.getWindow().getDecorView()).contains("当前版本：1.0.0"));
	}
}
