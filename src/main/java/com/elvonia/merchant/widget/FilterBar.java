/*
 * Horizontal bar of clickable filter items, each carrying a caller-supplied tag. Items are added
 * with a divider image between neighbours. Clicks on any item go to one shared handler, which
 * forwards the tag and view to the OnItemClickListener. setItem changes an item's title later by
 * looking it up through its tag.
 */
package com.elvonia.merchant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvonia.merchant.R;

public class FilterBar extends LinearLayout {
	public FilterBar(Context context) {
		this(context, null);
	}

	public FilterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.filter_bar_bg);
		setOrientation(HORIZONTAL);
	}

	@SuppressWarnings("UnusedDeclaration")
	public interface OnItemClickListener {
		void onClickItem(Object tag, View v);
	}

	OnItemClickListener listener;

	public void setOnItemClickListener(OnItemClickListener l) {
		listener = l;
	}

	/**
	 * Shared by every item; the tag set in addItem is what tells the listener which item was
	 * clicked.
	 */
	protected final OnClickListener handler = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null)
				listener.onClickItem(v.getTag(), v);
		}
	};

	public void addItem(Object tag, String title) {
		// Adds a divider before every item except the first, so three items give item, divider,
		// item, divider, item.
		if (getChildCount() > 0) {
            ImageView div = new ImageView(getContext());
			div.setImageDrawable(getResources().getDrawable(
					R.drawable.filter_bar_divider));
			div.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			addView(div);
		}
        View v = LayoutInflater.from(getContext()).inflate(
                R.layout.filter_bar_item, this, false);
		v.setTag(tag);
		v.setOnClickListener(handler);
        addView(v);

		// The title is set through the tag lookup, so two items with equal tags would put this
		// title on the first match.
		setItem(tag, title);
	}

	public void setItem(Object tag, String title) {
		View v = findViewWithTag(tag);
		if (v != null) {
            // Expects the item layout to hold a TextView with id text1; with no view for the tag,
            // nothing changes.
            TextView text = (TextView) v.findViewById(android.R.id.text1);
			text.setText(title);
		}
	}

}
