/*
 * Tests the order detail screen against orders the server holds. serverOrder finds an order in the
 * server's private list by reflection. It is used both to open the screen with the order's current
 * JSON and to check what the server stored after an action. answer taps an action button and
 * confirms the dialog it opens, typing into the dialog's field when text is given. buttons encodes
 * the visibility of ship, refuse, confirm and call as four characters of 1 or 0, so 0011 means
 * only confirm and call show.
 */
package com.elvonia.merchant.business.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvonia.merchant.AppTestCase;
import com.elvonia.merchant.R;
import com.elvonia.merchant.intent.LKIntentFactory;
import com.elvonia.stub.StoreApiServer;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

/** Job 11: ship, refuse, confirm with the receipt code and call the buyer; buttons by status. */
public class OrderDetailActivityTest extends AppTestCase {

	/** The seeded order as the replacement server holds it now. */
	@SuppressWarnings("unchecked")
	private JsonObject serverOrder(long id) throws Exception {
		Field f = StoreApiServer.class.getDeclaredField("orders");
		f.setAccessible(true);
		// Returns null when no order has the id.
		for (JsonObject o : (List<JsonObject>) f.get(server))
			if (o.get("orderId").getAsLong() == id)
				return o;
		return null;
	}

	private OrderDetailActivity open(JSONObject order) throws Exception {
		return start(LKIntentFactory.geneOrderDetailBuilder().setOrder(order).build());
	}

	/** Taps the button, types into the dialog that opens (when it has a field) and confirms. */
	private static void answer(OrderDetailActivity a, int button, String typed) {
		a.findViewById(button).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		if (typed != null)
			((EditText) shadowOf(dlg).getView()).setText(typed);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String buttons(OrderDetailActivity a) {
		String s = "";
		for (int id : new int[] { R.id.btn_send, R.id.btn_refuse, R.id.btn_ensure, R.id.btn_call })
			s += a.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
		return s;
	}

	private static String status(OrderDetailActivity a) {
		return ((TextView) a.findViewById(R.id.text_status)).getText().toString();
	}

	@Test
	public void shipsRefusesConfirmsWithCodeAndCallsTheBuyer() throws Exception {
		login();
		// The server's Gson object is turned into an org.json object through its string form,
		// because the intent builder takes a JSONObject.
		final OrderDetailActivity a = open(new JSONObject(serverOrder(5001).toString()));
		answer(a, R.id.btn_send, null);
		waitFor(() -> "0011".equals(buttons(a)));
		assertEquals("已发货", status(a));
		// After shipping, the buttons read 0011, as for status 20 in the second test, and the
		// server's order holds 20.
		assertEquals(20, serverOrder(5001).get("status").getAsInt());
		answer(a, R.id.btn_ensure, "000000");
		// A wrong receipt code only brings a toast; the server keeps the status at 20.
		waitFor(() -> "收货码错误".equals(lastToast()));
		assertEquals(20, serverOrder(5001).get("status").getAsInt());

		final OrderDetailActivity b = open(new JSONObject(serverOrder(5002).toString()));
		// Order 5002 is confirmed with its receipt code and reaches status 30, where only the call
		// button remains.
		answer(b, R.id.btn_ensure, "135901");
		waitFor(() -> "0001".equals(buttons(b)));
		assertEquals("已送达", status(b));
		assertEquals(30, serverOrder(5002).get("status").getAsInt());

		final OrderDetailActivity c = open(new JSONObject(serverOrder(5005).toString()));
		answer(c, R.id.btn_refuse, "商品已售完");
		waitFor(() -> "0001".equals(buttons(c)));
		assertEquals("已拒绝", status(c));
		assertEquals(40, serverOrder(5005).get("status").getAsInt());
		// Refusing sends the typed reason, which the server stores together with status 40.
		assertEquals("商品已售完", serverOrder(5005).get("reason").getAsString());

		c.findViewById(R.id.btn_call).performClick();
		Intent dial = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The call button opens the dialer with the buyer's number instead of placing the call.
		assertEquals("tel:13911110006", dial.getDataString());
	}

	@Test
	public void totalAndButtonsFollowTheStatus() throws Exception {
		String[][] cases = { { "10", "1101" }, { "20", "0011" }, { "30", "0001" }, { "40", "0001" } };
		for (String[] c : cases) {
			// The keys are unquoted and the strings single-quoted, which org.json's parser
			// accepts.
			JSONObject order = new JSONObject("{orderId:1,orderSnMain:'1',status:" + c[0]
					+ ",specs:[{price:12.5,quantity:2},{price:3,quantity:1}]}");
			OrderDetailActivity a = open(order);
			// c[0] as the assertion message names the status whose buttons differ.
			assertEquals(c[0], c[1], buttons(a));
			// The total is summed from the specs, 12.5 × 2 + 3 × 1 = 28, and shown with two
			// decimals for every status.
			assertEquals("\uffe528.00", ((TextView) a.findViewById(R.id.text_money)).getText().toString());
		}
	}
}
