package com.elvonia.merchant.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvonia.merchant.R;

/**
 * Row with an icon, a title, a subtitle on the right and an optional arrow. Configured by the
 * SimpleImageItem attributes; is_top, is_center, is_bottom and is_single pick the row background
 * for its place in a group.
 */
public class SimpleImageItem extends LinearLayout {
	private ImageView icon, arrow;
	private TextView title, subTitle;

	public SimpleImageItem(Context context) {
		this(context, null);
	}

	public SimpleImageItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// The inflated children become children of this row, so the orientation and gravity set
		// above lay them out.
		LayoutInflater.from(context).inflate(R.layout.widget_simple_icon_item, this, true);
		icon = (ImageView) findViewById(R.id.icon);
		title = (TextView) findViewById(R.id.title);
		subTitle = (TextView) findViewById(R.id.subtext);
		arrow = (ImageView) findViewById(R.id.arrow);

		// With the one-argument constructor attrs is null and every read below returns its
		// default.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleImageItem);
		title.setText(a.getString(R.styleable.SimpleImageItem_title));
		subTitle.setText(a.getString(R.styleable.SimpleImageItem_subtitle));
		// 0 means no icon attribute; the icon is then hidden so the title starts at the row's left
		// edge.
		int iconRes = a.getResourceId(R.styleable.SimpleImageItem_icon, 0);
		if (iconRes != 0) {
			icon.setImageResource(iconRes);
		} else {
			icon.setVisibility(View.GONE);
		}
		// The arrow is hidden unless show_arrow is set to true.
		arrow.setVisibility(a.getBoolean(R.styleable.SimpleImageItem_show_arrow, false)
				? View.VISIBLE : View.GONE);
		// Without any of the place flags the background given in the layout stays.
		if (a.getBoolean(R.styleable.SimpleImageItem_is_top, false)) {
			// The flags are tried in the order top, center, bottom, single, and the first one set
			// wins.
			setBackgroundResource(R.drawable.item_default_bg_top);
		} else if (a.getBoolean(R.styleable.SimpleImageItem_is_center, false)) {
			setBackgroundResource(R.drawable.item_default_bg_center);
		} else if (a.getBoolean(R.styleable.SimpleImageItem_is_bottom, false)) {
			setBackgroundResource(R.drawable.item_default_bg_bottom);
		} else if (a.getBoolean(R.styleable.SimpleImageItem_is_single, false)) {
			setBackgroundResource(R.drawable.item_default_bg_single);
		}
		// Every attribute is read before this; the TypedArray must not be used after recycle.
		a.recycle();
		// A row without a background of its own is white.
		if (getBackground() == null) {
			setBackgroundColor(Color.WHITE);
		}
	}

	public void setSubTitle(String text) {
		subTitle.setText(text);
	}
}
