package com.elvonia.merchant.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elvonia.merchant.AppTestCase;
import com.elvonia.merchant.R;
import com.elvonia.merchant.common.UserInfoManager;

import org.junit.Test;

/** Job 24: a request answered HTTP 401 ends the session and opens the logged-out home. */
public class LKApplicationTest extends AppTestCase {

	@Test
	public void expiredSessionClearsUserAndOpensLoggedOutHome() throws Exception {
		// the first screen of this application registers the token_invalid receiver
		setStatic(LKApplication.class, "liveCounter", 0);
		UserInfoManager user = UserInfoManager.instance();
		// This token is the one the request sends, and the request is expected to be answered 401.
		user.updateToken("expired");
		user.updateIdentity("310101199001011234");
		user.updateStoreNum(1);
		// The change-password screen is used because its request sends the token.
		Activity a = start("loukoum://updatepwd");
		((TextView) a.findViewById(R.id.input_oldpwd)).setText(PASSWORD);
		((TextView) a.findViewById(R.id.input_newpwd1)).setText("654321");
		((TextView) a.findViewById(R.id.input_newpwd2)).setText("654321");
		a.findViewById(R.id.btn_done).performClick();

		// The home is started from the application, not from the screen, so it is looked for on
		// app.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals("unloginhome", host(home));
		// The flags must be exactly these two, so the old screens are cleared from the task.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
		assertEquals("账号异常，需要重新登录", lastToast());
		assertNull(user.token());
		assertEquals(0, user.storeNum());
		// The token must also be gone from the stored preferences, not only from memory.
		assertNull(app.getSharedPreferences("userinfo", 0).getString("token", null));
	}
}
