/*
 * Opens the web screen on a page of the run's server and checks the URL and headers it loads with,
 * the title bar, the back button's history handling, and that the token is not sent on links to
 * other hosts.
 */
package com.elvonia.merchant.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.elvonia.merchant.AppTestCase;
import com.elvonia.merchant.R;
import com.elvonia.merchant.common.UserInfoManager;
import com.elvonia.merchant.intent.LKIntentFactory;
import com.elvonia.merchant.web.activity.ComplexWebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** Job 21: the web page loads with the app's headers, shows its title, goes back then closes. */
public class ComplexWebActivityTest extends AppTestCase {

	@Test
	public void loadsWithHeadersShowsTitleAndGoesBackThenCloses() throws Exception {
		login(PHONE, PASSWORD);
		String url = server.baseUrl() + "/h5/getCash.html";
		ComplexWebActivity web = start(LKIntentFactory.geneWebBuilder().setTitle("提现").setUrl(url).build());
		LKWebView view = (LKWebView) web.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(view);
		assertEquals(url, shadow.getLastLoadedUrl());
		// Header "t" carries the logged-in token.
		assertEquals(UserInfoManager.instance().token(), shadow.getLastAdditionalHttpHeaders().get("t"));
		assertEquals("1.0.0", shadow.getLastAdditionalHttpHeaders().get("av"));

		// Robolectric's WebView loads nothing, so page start is called by hand. The title shown is
		// the one set on the intent.
		shadow.getWebViewClient().onPageStarted(view, url, null);
		assertEquals("提现", ((TextView) web.findViewById(R.id.web_title_bar).findViewById(android.R.id.title)).getText().toString());

		// Two history entries let the back button go back once instead of closing.
		shadow.pushEntryToHistory(url);
		shadow.pushEntryToHistory(url + "#detail");
		web.findViewById(R.id.left_title_button).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(web.isFinishing());
		// With no history left, the same button finishes the screen.
		web.findViewById(R.id.left_title_button).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void keepsTokenToAppHostAndSavesNoPassword() throws Exception {
		login(PHONE, PASSWORD);
		ComplexWebActivity web = start(LKIntentFactory.geneWebBuilder().setUrl(server.baseUrl() + "/h5/getCash.html").build());
		LKWebView view = (LKWebView) web.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(view);
		assertFalse(view.getSettings().getSavePassword());
		String outside = "http://outside.example/page.html";
		// A link to another host is taken over by the client (true) and loaded without the app's
		// "t" header.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, outside));
		assertEquals(outside, shadow.getLastLoadedUrl());
		assertFalse(shadow.getLastAdditionalHttpHeaders().containsKey("t"));
	}
}
