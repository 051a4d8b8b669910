/*
 * Covers registering a merchant and resetting a password. Both start on RegisterAndGetPwdActivity
 * to verify the phone and then set the password on the screen it opens. verify and setPassword
 * hold the steps the two tests share. The SMS code is read straight out of the server's codes map
 * by reflection. setPassword returns the success dialog's message so each test can check its own
 * wording. Registration also needs the city list, which arrives with the config the splash screen
 * loads, so that test starts the splash first.
 */
package com.elvonia.merchant.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvonia.merchant.AppTestCase;
import com.elvonia.merchant.R;
import com.elvonia.merchant.business.SplashActivity;
import com.elvonia.merchant.common.ConfigHelper;
import com.elvonia.stub.StoreApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** Jobs 4 and 5: registering a merchant and resetting a forgotten password. */
public class RegisterAndGetPwdActivityTest extends AppTestCase {

	/** The code the replacement would send by SMS. */
	@SuppressWarnings("unchecked")
	private String smsCode(String phone) throws Exception {
		// Reflection reaches the server's private codes map, keyed by phone. It gives null for a
		// phone that never requested a code.
		Field f = StoreApiServer.class.getDeclaredField("codes");
		f.setAccessible(true);
		return ((Map<String, String>) f.get(server)).get(phone);
	}

	/** Types the phone, gets the code, waits out the 60 s countdown and types the code. */
	private Activity verify(Activity a, String phone) throws Exception {
		Button getCode = a.findViewById(R.id.btn_getcode);
		((TextView) a.findViewById(R.id.input_phone)).setText(phone);
		getCode.performClick();
		// The label changes to the resend countdown only after the server has answered the code
		// request.
		waitFor(() -> getCode.getText().toString().startsWith("重发"));
		// Idling the main looper advances its clock. After 59 of the 60 seconds the button is
		// still disabled, and the last second restores its label and enables it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertFalse(getCode.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("获取验证码", getCode.getText().toString());
		assertTrue(getCode.isEnabled());
		((TextView) a.findViewById(R.id.input_pwd)).setText(smsCode(phone));
		return a;
	}

	/** Types the password twice, sends it and confirms the success dialog; answers its message. */
	private String setPassword(Activity reset, String pwd) throws Exception {
		((TextView) reset.findViewById(R.id.input_pwd)).setText(pwd);
		((TextView) reset.findViewById(R.id.input_pwd_confirm)).setText(pwd + "x");
		// The confirmation is first typed with an extra character, so the mismatch toast is
		// checked before the matching pair is sent.
		reset.findViewById(R.id.btn_done).performClick();
		assertEquals("两次密码不一致", lastToast());
		((TextView) reset.findViewById(R.id.input_pwd_confirm)).setText(pwd);
		reset.findViewById(R.id.btn_done).performClick();
		waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
				.endsWith("返回重新登录"));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's click handler run and start the login screen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent back = shadowOf(reset).getNextStartedActivity();
		assertEquals("login", host(back));
		// NEW_TASK with CLEAR_TASK empties the existing task, so the verification and password
		// screens do not remain under login.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
		return shadowOf(done).getMessage().toString();
	}

	@Test
	public void registersWithCodeAgreementPasswordAndCity() throws Exception {
		// the cities come with the config that the launch screen fetches
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> ConfigHelper.citys() != null);
		// Advancing 1.5 s of main-looper time lets the splash route. With no session it goes to
		// unloginhome.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("unloginhome", host(shadowOf(splash).getNextStartedActivity()));
		Activity reg = verify(start("loukoum://regist"), "13900000001");
		CheckBox agree = reg.findViewById(R.id.checkbox_agree);
		View nextBtn = reg.findViewById(R.id.btn_next);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.cont_agreement).getVisibility());
		// The next button is already enabled, so the agreement box starts checked; unchecking it
		// disables the button.
		assertTrue(nextBtn.isEnabled());
		agree.setChecked(false);
		assertFalse(nextBtn.isEnabled());
		agree.setChecked(true);
		nextBtn.performClick();
		waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
		Activity reset = next(reg);

		((TextView) reset.findViewById(R.id.input_pwd)).setText("abc123");
		((TextView) reset.findViewById(R.id.input_pwd_confirm)).setText("abc123");
		reset.findViewById(R.id.btn_done).performClick();
		// Matching passwords without a city are refused with a toast. A city is then picked from
		// the dialog's first item before setPassword sends again.
		assertEquals("请选择您所在的城市", lastToast());
		reset.findViewById(R.id.item_city).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("注册成功，点击\"确定\"返回重新登录", setPassword(reset, "abc123"));

		Activity login = login("13900000001", "abc123");
		// A newly registered merchant logs in to initid rather than home.
		assertEquals("initid", host(shadowOf(login).getNextStartedActivity()));
	}

	@Test
	public void resetsAForgottenPassword() throws Exception {
		Activity getpwd = verify(start("loukoum://getpwd"), PHONE);
		// The getpwd route hides the agreement block, and its password screen hides the city item.
		assertEquals(View.GONE, getpwd.findViewById(R.id.cont_agreement).getVisibility());
		getpwd.findViewById(R.id.btn_next).performClick();
		waitFor(() -> shadowOf(getpwd).peekNextStartedActivity() != null);
		Activity reset = next(getpwd);
		assertEquals(View.GONE, reset.findViewById(R.id.item_city).getVisibility());
		assertEquals("密码修改成功，点击\"确定\"返回重新登录", setPassword(reset, "654321"));

		// After the reset, the old password shows the login error and the new one routes home.
		Activity old = login(PHONE, PASSWORD);
		assertEquals(View.VISIBLE, old.findViewById(R.id.cont_error).getVisibility());
		Activity login = login(PHONE, "654321");
		assertEquals("home", host(shadowOf(login).getNextStartedActivity()));
	}
}
