package com.elvonia.merchant.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elvonia.merchant.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One goods spec: name, price and stock inputs, and a delete button shown only when the row may
 * be removed.
 */
public class ShopSpecView extends LinearLayout {
	/**
	 * Called from the delete button's click, which can only happen while setEditable has made the
	 * button visible.
	 */
	public interface SpecDeleteListener {
		/** Called with the spec view whose delete button was tapped. */
		void onDelete(View spec);
	}

	private EditText name, price, stock;
	private View delete;
	private SpecDeleteListener deleteListener;

	public ShopSpecView(Context context) {
		this(context, null);
	}

	public ShopSpecView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The layout is attached to this view, so the inputs are found with findViewById on the
		// row itself.
		LayoutInflater.from(context).inflate(R.layout.widget_shopspec_layout, this, true);
		name = (EditText) findViewById(R.id.item_spec);
		price = (EditText) findViewById(R.id.item_price);
		stock = (EditText) findViewById(R.id.item_num);
		delete = findViewById(R.id.item_delete);
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deleteListener != null) {
					// Passes the whole row rather than the button, so the listener can remove it
					// from its parent.
					deleteListener.onDelete(ShopSpecView.this);
				}
			}
		});
		// A new row is editable and has no delete button until a caller calls setEditable again.
		setEditable(true, false);
	}

	public void setDeleteListener(SpecDeleteListener l) {
		deleteListener = l;
	}

	/**
	 * editable switches the three inputs on or off; deletable shows or hides the delete button.
	 */
	public void setEditable(boolean editable, boolean deletable) {
		name.setEnabled(editable);
		price.setEnabled(editable);
		stock.setEnabled(editable);
		delete.setVisibility(deletable ? View.VISIBLE : View.GONE);
	}

	public void setName(String text) {
		name.setText(text);
	}

	public void setPrice(String text) {
		price.setText(text);
	}

	public void setStock(String text) {
		stock.setText(text);
	}

	/**
	 * Returns the message for the first empty field (name, price, stock), or null when all are
	 * filled.
	 */
	public String checkEmpty() {
		// Checked in order and trimmed, so an input of only spaces counts as empty and only the
		// first empty field is reported.
		if (TextUtils.isEmpty(name.getText().toString().trim())) {
			return "规格不能为空";
		}
		if (TextUtils.isEmpty(price.getText().toString().trim())) {
			return "价格不能为空";
		}
		if (TextUtils.isEmpty(stock.getText().toString().trim())) {
			return "库存不能为空";
		}
		return null;
	}

	/**
	 * The spec as {"specName", "price", "stockNum"}, each holding the typed text.
	 */
	public JSONObject getData() {
		JSONObject obj = new JSONObject();
		try {
			// All three values are sent as trimmed text, so price and stock reach the JSON as
			// strings, not numbers.
			obj.put("specName", name.getText().toString().trim());
			obj.put("price", price.getText().toString().trim());
			obj.put("stockNum", stock.getText().toString().trim());
		} catch (JSONException e) {
			// put with a non-null name and a string value does not throw, so this branch is not
			// expected to run.
			e.printStackTrace();
		}
		return obj;
	}
}
