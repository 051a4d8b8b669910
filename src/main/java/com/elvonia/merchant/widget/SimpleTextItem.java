package com.elvonia.merchant.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvonia.merchant.R;

/**
 * Form row: a title on the left, then either an input box or a subtitle, and an optional arrow.
 * Configured by the SimpleTextItem attributes title, show_input, hint, max_input and show_arrow.
 */
public class SimpleTextItem extends LinearLayout {
	private TextView title, subTitle;
	private EditText input;
	private ImageView arrow;

	public SimpleTextItem(Context context) {
		this(context, null);
	}

	public SimpleTextItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.widget_simpletextitem, this, true);
		title = (TextView) findViewById(R.id.title);
		subTitle = (TextView) findViewById(R.id.subtitle);
		input = (EditText) findViewById(R.id.input);
		arrow = (ImageView) findViewById(R.id.arrow);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleTextItem);
		title.setText(a.getString(R.styleable.SimpleTextItem_title));
		// Exactly one of the input and the subtitle is visible, chosen by show_input.
		boolean showInput = a.getBoolean(R.styleable.SimpleTextItem_show_input, false);
		input.setVisibility(showInput ? View.VISIBLE : View.GONE);
		subTitle.setVisibility(showInput ? View.GONE : View.VISIBLE);
		input.setHint(a.getString(R.styleable.SimpleTextItem_hint));
		// A max_input of 0 or less leaves the length unlimited; 11, for example, stops the input
		// at 11 characters.
		int max = a.getInt(R.styleable.SimpleTextItem_max_input, 0);
		if (max > 0) {
			// setFilters replaces every filter the input had, including a maxLength from the
			// layout.
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
		}
		arrow.setVisibility(a.getBoolean(R.styleable.SimpleTextItem_show_arrow, false)
				? View.VISIBLE : View.GONE);
		a.recycle();
		// A row without a background of its own is white.
		if (getBackground() == null) {
			setBackgroundColor(Color.WHITE);
		}
	}

	public void setSubTitle(String text) {
		subTitle.setText(text);
	}

	public void setInput(String text) {
		// The text is kept even while the input is hidden.
		input.setText(text);
	}

	/**
	 * The input box's text, never null.
	 */
	public String getInput() {
		return input.getText().toString();
	}

	/**
	 * Enables or disables only the input, not the row.
	 */
	public void setInputEnable(boolean enable) {
		input.setEnabled(enable);
	}
}
