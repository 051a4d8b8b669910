/*
 * Tests input rules directly on the widgets, without the server. An adapter built over plain row
 * maps checks the batch price filter, which writes the shown text back into the row's "price". A
 * bare ShopSpecView checks which empty field a spec row reports first.
 */
package com.elvonia.merchant.business.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.elvonia.merchant.AppTestCase;
import com.elvonia.merchant.R;
import com.elvonia.merchant.widget.ShopSpecView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Rules of the goods forms: the batch list's price input and a spec row's empty-field check. */
public class GoodsInputRulesTest extends AppTestCase {
	/**
	 * A bare activity, set up once per test instance, gives the widgets their context.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** A batch row with no price typed yet. */
	private static Map<String, Object> row() {
		// A row with an empty price and unchecked, so each typed price starts from nothing.
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("image", "");
		row.put("goodsName", "雪饼");
		row.put("price", "");
		row.put("stockNum", "99");
		row.put("check", false);
		return row;
	}

	@Test
	public void batchPriceKeepsTwoDecimalsSixDigitsAndNoLeadingZero() {
		Map<String, Object> row = row();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(row);
		AddGoodsListAdapter adapter = new AddGoodsListAdapter(activity, rows, null);
		EditText price = adapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.edit_price);

		// Pairs of typed and kept text: a third decimal is dropped, a seventh integer digit is
		// dropped, a lone dot becomes "0.", a digit after a leading zero is dropped, and 1234567.5
		// keeps 123456.5.
		String[][] typed = { { "12.345", "12.34" }, { "1234567", "123456" }, { ".", "0." },
				{ "05", "0" }, { "0.5", "0.5" }, { "123456.5", "123456.5" }, { "1234567.5", "123456.5" } };
		for (String[] t : typed) {
			price.setText(t[0]);
			assertEquals(t[0], t[1], price.getText().toString());
			// The row map must hold the same text as the field after every edit.
			assertEquals(t[0], t[1], row.get("price"));
		}
	}

	@Test
	public void batchPriceTooLongRestoresItsOwnRowsPrice() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		AddGoodsListAdapter adapter = new AddGoodsListAdapter(activity, rows, null);
		EditText[] prices = new EditText[2];
		for (int i = 0; i < 2; i++) {
			rows.add(row());
			prices[i] = adapter.getView(i, null, new FrameLayout(activity)).findViewById(R.id.edit_price);
		}
		// Too long a price restores the row's earlier price, here empty.
		prices[1].setText("1234567.5");
		assertEquals("", prices[1].getText().toString());
		prices[0].setText("5.5");
		// After row 0 holds 5.5, row 1 still falls back to its own empty price, not to row 0's.
		prices[1].setText("1234567.5");
		assertEquals("", prices[1].getText().toString());
		assertEquals("", rows.get(1).get("price"));
	}

	@Test
	public void specCheckNamesTheFirstEmptyField() {
		ShopSpecView spec = new ShopSpecView(activity);
		// Checks run in the order name, price, stock; blank or whitespace-only text counts as
		// empty, and null means every field is filled.
		assertEquals("规格不能为空", spec.checkEmpty());
		spec.setPrice("5");
		spec.setStock("3");
		spec.setName("  ");
		assertEquals("规格不能为空", spec.checkEmpty());
		spec.setName("500g");
		spec.setPrice(" ");
		assertEquals("价格不能为空", spec.checkEmpty());
		spec.setPrice("5");
		spec.setStock("");
		assertEquals("库存不能为空", spec.checkEmpty());
		spec.setStock("3");
		assertNull(spec.checkEmpty());
	}
}
