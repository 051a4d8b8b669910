/*
 * Changes the password after logging in, with three submissions in order. New passwords that
 * differ are refused locally with a toast. A wrong old password is refused by the server and keeps
 * the screen open. The right one finishes it. The logins afterwards show that the server now holds
 * the new password.
 */
package com.elvonia.merchant.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elvonia.merchant.AppTestCase;
import com.elvonia.merchant.R;

import org.junit.Test;

/** Job 19: change the password; the server checks the old one and the new one logs in. */
public class UpdatePwdActivityTest extends AppTestCase {

	private static void submit(Activity a, String old, String new1, String new2) {
		((TextView) a.findViewById(R.id.input_oldpwd)).setText(old);
		((TextView) a.findViewById(R.id.input_newpwd1)).setText(new1);
		((TextView) a.findViewById(R.id.input_newpwd2)).setText(new2);
		a.findViewById(R.id.btn_done).performClick();
	}

	@Test
	public void oldPasswordCheckedByServerAndNewOneLogsIn() throws Exception {
		// The intent this login queued is taken off, so later checks see only new ones.
		shadowOf(login(PHONE, PASSWORD)).getNextStartedActivity();
		UpdatePwdActivity update = start("loukoum://updatepwd");
		submit(update, PASSWORD, "654321", "654322");
		assertEquals("两次输入新密码不一致", lastToast());
		// The new passwords match here, so this toast can only come from the server's answer about
		// the old password.
		submit(update, "000000", "654321", "654321");
		waitFor(() -> "原密码错误".equals(lastToast()));
		assertFalse(update.isFinishing());
		submit(update, PASSWORD, "654321", "654321");
		waitFor(update::isFinishing);

		Activity old = login(PHONE, PASSWORD);
		assertEquals(View.VISIBLE, old.findViewById(R.id.cont_error).getVisibility());
		assertEquals("home", host(shadowOf(login(PHONE, "654321")).getNextStartedActivity()));
	}
}
