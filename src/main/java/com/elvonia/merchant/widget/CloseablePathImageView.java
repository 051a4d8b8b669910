/*
 * Shows one image, loaded from a path or URL, with a close button on top. Pressing close reports
 * this whole view to the registered ICloseListener, so the owner can identify which image to drop.
 * setEditable shows or hides the close button.
 */
package com.elvonia.merchant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvonia.merchant.R;

public class CloseablePathImageView extends LinearLayout {
	private LKNetworkImageView image;
	private ImageView close;

	public CloseablePathImageView(Context context) {
		super(context);
		initView();
	}

	public CloseablePathImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CloseablePathImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public void setPath(String path) {
		image.setUrl(path);
	}

	ICloseListener listner;

	public void setCloseListner(ICloseListener listner) {
		this.listner = listner;
	}

	/**
	 * INVISIBLE rather than GONE keeps the button's space, so the image does not shift when
	 * editing is toggled.
	 */
	public void setEditable(boolean editable) {
		if (editable) {
			close.setVisibility(View.VISIBLE);
		} else {
			close.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Every constructor calls this, so the close and image views exist as soon as construction
	 * ends.
	 */
	private void initView() {
		inflate(getContext(), R.layout.widget_closeablepathimg_layout, this);
		close = (ImageView) findViewById(R.id.img_close);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes this container, not the close button, so the owner can read the tag it
				// set on the container.
				if (listner != null)
					listner.onClose(CloseablePathImageView.this);
			}
		});
		image = (LKNetworkImageView) findViewById(R.id.image);
	}

	public interface ICloseListener {
		public void onClose(View view);
	}
}
