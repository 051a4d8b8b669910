/*
 * Opens the add-goods entry screen as a logged-in merchant and checks that each of its four
 * buttons starts a different activity.
 */
package com.elvonia.merchant.business.goods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elvonia.merchant.AppTestCase;
import com.elvonia.merchant.R;

import org.junit.Test;

/** Job 13: each button of the add-goods entry opens its own screen. */
public class AddGoodsTypeActivityTest extends AppTestCase {

	private String opened(Activity a, int button) {
		a.findViewById(button).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		// Resolves the started intent through the package manager, so the activity class name is
		// found even when the intent names only a URI.
		return app.getPackageManager().resolveActivity(i, 0).activityInfo.name;
	}

	@Test
	public void buttonsOpenScanSearchCustomAndBatchAdd() throws Exception {
		login();
		Activity a = start("loukoum://addgoodstype");
		assertEquals(ScanSearchActivity.class.getName(), opened(a, R.id.btn_barcode));
		assertEquals(KeySearchActivity.class.getName(), opened(a, R.id.btn_search));
		assertEquals(AddGoodsActivity.class.getName(), opened(a, R.id.btn_custom));
		assertEquals(BatchAddGoodsActivity.class.getName(), opened(a, R.id.btn));
	}
}
