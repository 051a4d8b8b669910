/*
 * Drives the login screen through one flow whose steps share a single activity, so their order
 * matters. The login button follows whether the phone and password inputs are acceptable. A wrong
 * password shows the server's message. The right one routes to home and fills UserInfoManager with
 * the session. The forgotten-password link routes to getpwd.
 */
package com.elvonia.merchant.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elvonia.merchant.AppTestCase;
import com.elvonia.merchant.R;
import com.elvonia.merchant.common.UserInfoManager;

import org.junit.Test;

/** Job 3: login enabling, the server's refusal, the stored session and the route, forgotten password. */
public class LoginActivityTest extends AppTestCase {

	@Test
	public void logsInAndRoutesOrShowsTheServersMessage() throws Exception {
		Activity login = start("loukoum://login");
		TextView phone = login.findViewById(R.id.input_phone), pwd = login.findViewById(R.id.input_pwd);
		View btn = login.findViewById(R.id.btn_login), error = login.findViewById(R.id.cont_error);
		// A ten-digit phone keeps the button disabled even with a valid password. PHONE enables
		// it, and a password of one space disables it again.
		phone.setText("1380000000");
		pwd.setText(PASSWORD);
		assertFalse(btn.isEnabled());
		phone.setText(PHONE);
		assertTrue(btn.isEnabled());
		pwd.setText(" ");
		assertFalse(btn.isEnabled());

		pwd.setText("654321");
		btn.performClick();
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("手机号或密码错误", ((TextView) login.findViewById(R.id.text_error)).getText().toString());

		// The error box is already visible here, so retyping the password is what hides it.
		pwd.setText(PASSWORD);
		assertEquals(View.GONE, error.getVisibility());
		btn.performClick();
		// Routing waits for the asynchronous login answer, so the test polls until an intent is
		// queued before taking it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals("home", host(shadowOf(login).getNextStartedActivity()));
		UserInfoManager user = UserInfoManager.instance();
		assertFalse(user.token().isEmpty());
		assertEquals("1", user.merchantId());
		assertEquals(1, user.storeNum());
		assertEquals("1001", user.cvsId());

		login.findViewById(R.id.text_forget_pwd).performClick();
		assertEquals("getpwd", host(shadowOf(login).getNextStartedActivity()));
	}
}
