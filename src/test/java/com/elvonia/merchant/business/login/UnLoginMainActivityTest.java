/*
 * Checks the logged-out home's entries: the login and register buttons each open their screen, and
 * the debug button opens the debug panel only on its sixteenth tap.
 */
package com.elvonia.merchant.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.elvonia.merchant.AppTestCase;
import com.elvonia.merchant.R;
import com.elvonia.merchant.common.DebugPanelActivity;

import org.junit.Test;

/** Job 2: the logged-out home opens login, register and, after 16 taps, the debug panel. */
public class UnLoginMainActivityTest extends AppTestCase {

	@Test
	public void opensLoginRegisterAndDebugPanel() throws Exception {
		Activity home = start("loukoum://unloginhome");
		home.findViewById(R.id.btn_login).performClick();
		assertTrue(next(home) instanceof LoginActivity);
		home.findViewById(R.id.btn_register).performClick();
		assertTrue(next(home) instanceof RegisterAndGetPwdActivity);

		View debug = home.findViewById(R.id.btn_debug);
		for (int i = 0; i < 15; i++)
			debug.performClick();
		// Taking the next started activity after fifteen taps proves none was queued, so the
		// sixteenth tap alone starts the panel.
		assertNull(shadowOf(home).getNextStartedActivity());
		debug.performClick();
		assertTrue(next(home) instanceof DebugPanelActivity);
	}
}
