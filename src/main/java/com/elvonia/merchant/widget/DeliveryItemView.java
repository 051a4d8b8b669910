/*
 * Row view for a delivery area: it inflates a title and a checkbox and exposes both as public
 * fields. Callers set the text and read or set the checked state directly.
 */
package com.elvonia.merchant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvonia.merchant.R;

public class DeliveryItemView extends LinearLayout {
	public TextView title;
	public CheckBox checkbox;

	public DeliveryItemView(Context context) {
		super(context);
		inflatView(null);
	}

	public DeliveryItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		inflatView(attrs);
	}

	/**
	 * The attrs argument is not read here; inflating into this makes the layout's views children
	 * of this row.
	 */
	private void inflatView(AttributeSet attrs) {
		inflate(getContext(), R.layout.item_deliveryarea_layout, this);
		title = (TextView) findViewById(R.id.title);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
	}
}
