/*
 * Horizontal row for one ordered product: image, name, price and quantity. The row is filled from
 * a JSON object by update.
 */
package com.elvonia.merchant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvonia.merchant.R;

import org.json.JSONObject;

public class ItemOrderSpec extends LinearLayout {
	private LKNetworkImageView image;
	private TextView name, price, count;

	public ItemOrderSpec(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public ItemOrderSpec(Context context) {
		super(context);
		initView();
	}

	public ItemOrderSpec(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// Forces horizontal layout before inflating, whatever the XML set.
		if (getOrientation() != HORIZONTAL) {
			setOrientation(HORIZONTAL);
		}
		// attachToRoot true makes the inflated views children of this row, so findViewById below
		// finds them.
		LayoutInflater.from(getContext()).inflate(
				R.layout.widget_orderspec_layout, this, true);
		image = (LKNetworkImageView) findViewById(R.id.image);
		name = (TextView) findViewById(R.id.name);
		price = (TextView) findViewById(R.id.money);
		count = (TextView) findViewById(R.id.acount);
	}

	/**
	 * Missing keys read as "" through optString, so the price and count show just "￥" and "x".
	 */
	public void update(JSONObject obj) {
		image.setUrl(obj.optString("imageUrl"));
		name.setText(obj.optString("goodsName"));
		price.setText("￥" + obj.optString("price"));
		count.setText("x" + obj.optString("quantity"));
	}
}
