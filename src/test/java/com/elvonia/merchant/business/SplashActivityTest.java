/*
 * Drives the launch screen under Robolectric and checks where it routes and which config it loads.
 * route() sets up a fresh splash screen, advances the main looper 1.5 seconds, asserts the screen
 * is finishing and returns the host of the activity it started. Between calls the first test
 * changes the user's token, identity and store count to walk every route. The second test stops
 * the stub server first, so the bundled config must be used.
 */
package com.elvonia.merchant.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elvonia.merchant.AppTestCase;
import com.elvonia.merchant.common.ConfigHelper;
import com.elvonia.merchant.common.DomainManager;
import com.elvonia.merchant.common.UserInfoManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Job 1: launch, config and routing by token, identity and store count. */
public class SplashActivityTest extends AppTestCase {

	private String route() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advances the main looper's clock by 1500 ms so that work posted with a delay during
		// setup has run before the started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(true, splash.isFinishing());
		return host(next);
	}

	@Test
	public void fetchesConfigAndRoutesByTokenIdentityAndStores() throws Exception {
		// No token yet, so the route is unloginhome.
		assertEquals("unloginhome", route());
		// The config arrives asynchronously; its first city's domain is the stub server's base
		// URL.
		waitFor(() -> ConfigHelper.citys() != null);
		assertEquals(server.baseUrl(), ConfigHelper.citys().getJSONObject(0).getString("domain"));

		// Each update adds one condition: token only gives initid, then identity gives addshop,
		// then one store gives home.
		UserInfoManager user = UserInfoManager.instance();
		user.updateToken("t1");
		assertEquals("initid", route());
		user.updateIdentity("310101199001011234");
		assertEquals("addshop", route());
		user.updateStoreNum(1);
		assertEquals("home", route());
	}

	@Test
	public void usesBundledConfigWhenTheRequestFails() throws Exception {
		// With the server down the config request fails, yet categories still load, first id 0,
		// and the first city's domain is not the server's, so the bundled data is in use.
		server.stop();
		route();
		waitFor(() -> ConfigHelper.category() != null);
		assertEquals(0, ConfigHelper.category().getJSONObject(0).getInt("id"));
		assertEquals(false, server.baseUrl().equals(
				ConfigHelper.citys().getJSONObject(0).optString("domain")));
		// The main domain still points at the server's base URL after the fallback.
		assertEquals(server.baseUrl(), DomainManager.instance().getMainDomain());
	}
}
