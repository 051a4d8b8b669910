/*
 * Drives the debug panel from a cold start: the splash loads the config, a login follows, then the
 * panel is opened by its URI. Picking a host in the panel's dialog is then checked three ways: the
 * domain the panel shows, DomainManager's main domain and secret, and the "main" preference stored
 * under DomainManager's class name.
 */
package com.elvonia.merchant.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.elvonia.merchant.AppTestCase;
import com.elvonia.merchant.R;
import com.elvonia.merchant.business.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Job 22: the debug panel switches the API domain and signing secret and shows the domain. */
public class DebugPanelActivityTest extends AppTestCase {

	/** Picks the host at index in the panel's dialog; returns the domain the panel then shows. */
	private static String choose(DebugPanelActivity panel, int index) {
		// The row shows the current domain; clicking it opens the host dialog that clickOnItem
		// answers next.
		View item = panel.findViewById(R.id.item_main);
		item.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		// Runs what the dialog click queued on the main looper, so the text read next reflects the
		// new choice.
		shadowOf(Looper.getMainLooper()).idle();
		return texts(item);
	}

	@Test
	public void switchesDomainAndSecretAndShowsThem() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash must finish loading the config before the clock is moved on.
		waitFor(() -> ConfigHelper.citys() != null);
		// Lets delayed splash steps of up to 1.5 s run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// Takes the splash's started activity off the queue so it is not mistaken for a later one.
		shadowOf(splash).getNextStartedActivity();
		login(PHONE, PASSWORD);
		DebugPanelActivity panel = start("loukoum://debug");
		assertTrue(texts(panel.findViewById(R.id.item_main)).contains(server.baseUrl()));

		String intranet = "http://10.49.0.138:8877";
		// Index 1 is the intranet host; choosing it also switches the secret and persists the
		// host.
		assertTrue(choose(panel, 1).contains(intranet));
		assertEquals("YOUR_DEV_SECRET", DomainManager.instance().getSecret());
		assertEquals(intranet, app.getSharedPreferences(DomainManager.class.getName(), Context.MODE_PRIVATE)
				.getString("main", null));

		// Index 0 brings back the server this run points at, with its own secret.
		assertTrue(choose(panel, 0).contains(server.baseUrl()));
		assertEquals(server.baseUrl(), DomainManager.instance().getMainDomain());
		assertEquals("YOUR_API_SECRET", DomainManager.instance().getSecret());
	}
}
