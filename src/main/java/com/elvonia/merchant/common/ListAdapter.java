package com.elvonia.merchant.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvonia.merchant.R;

/**
 * Base of the paged lists. getItem of a subclass answers one of the row kinds DATA, LOADING,
 * EMPTY or RETRY, and getView builds the status rows with getLoadingItem, getEmptyItem and
 * getRetryItem. Each status row is tagged with its kind, so a recycled status row is never
 * mistaken for a DATA row, and it takes its own taps, so the list's item click never sees it.
 */
public abstract class ListAdapter extends BaseAdapter {
	/**
	 * Kinds are compared by identity and also used as view tags, so each must stay a distinct
	 * instance.
	 */
	public static final Object DATA = new Object();
	public static final Object LOADING = new Object();
	public static final Object EMPTY = new Object();
	public static final Object RETRY = new Object();

	/** Tap on the empty row. */
	public interface IEmptyClick {
		void onEmptyClick();
	}

	/** Tap on the retry row. */
	public interface IRetry {
		void retry();
	}

	/**
	 * A row with a progress circle and the given text.
	 */
	protected View getLoadingItem(ViewGroup parent, String text) {
		// Status rows are inflated fresh on every call and never built from a recycled view.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading,
				parent, false);
		((TextView) view.findViewById(R.id.text)).setText(text);
		view.setTag(LOADING);
		// Clickable so the row consumes its own taps, even with no listener set.
		view.setClickable(true);
		return view;
	}

	/**
	 * A row with an optional icon (0 for none) and the given text; a tap runs click when it is
	 * not null.
	 */
	protected View getEmptyItem(ViewGroup parent, String text, int iconRes,
			final IEmptyClick click) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty,
				parent, false);
		((TextView) view.findViewById(R.id.text)).setText(text);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		if (iconRes != 0) {
			image.setImageResource(iconRes);
		} else {
			image.setVisibility(View.GONE);
		}
		view.setTag(EMPTY);
		view.setClickable(true);
		// Without click the row stays clickable, so a tap on it does nothing.
		if (click != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					click.onEmptyClick();
				}
			});
		}
		return view;
	}

	/**
	 * A row with the error text and a retry button; a tap on the row or the button runs retry.
	 */
	protected View getRetryItem(ViewGroup parent, String text, final IRetry retry) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_retry,
				parent, false);
		((TextView) view.findViewById(R.id.text)).setText(text);
		// One listener serves both the row and the button. With a null retry, both taps do
		// nothing.
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (retry != null) {
					retry.retry();
				}
			}
		};
		view.setOnClickListener(l);
		// item_retry must contain R.id.button, or this throws a NullPointerException.
		view.findViewById(R.id.button).setOnClickListener(l);
		view.setTag(RETRY);
		return view;
	}
}
