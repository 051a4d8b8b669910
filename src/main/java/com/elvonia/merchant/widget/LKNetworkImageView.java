/*
 * NetworkImageView that always loads through the shared VolleyImageLoader. It tracks whether it is
 * attached to a window, so a URL change can force a redraw while detached.
 */
package com.elvonia.merchant.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elvonia.network.VolleyImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class LKNetworkImageView extends NetworkImageView {

	public LKNetworkImageView(Context context) {
		this(context, null);
	}

	public LKNetworkImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LKNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * When detached, invalidate is called after setting the URL; when attached, the redraw is left
	 * to the normal view cycle.
	 */
	public void setUrl(String url) {
		setImageUrl(url, VolleyImageLoader.imageLoader());
		if (!attatched)
			invalidate();
	}

	/**
	 * Set in onAttachedToWindow and cleared in onDetachedFromWindow.
	 */
	private boolean attatched;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attatched = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attatched = false;
	}
}
