package com.elvonia.merchant.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.elvonia.merchant.R;

import org.json.JSONObject;

/**
 * Full-screen transparent dialog whose content drops down right under an anchor view; the part
 * above the anchor's bottom is see-through and the part below the content is dimmed. A tap on
 * either part closes the dialog.
 */
public class FilterDialog extends Dialog {
	public interface OnFilterListener {
		void onFilter(FilterDialog dlg, JSONObject selectedItem);
	}

	protected OnFilterListener listener;
	private Object tag;
	private Activity activity;
	private View top;
	private ViewGroup content;

	public FilterDialog(Activity activity) {
		// A translucent theme without a title bar, so the window covers the screen and the top
		// part can be see-through.
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		this.activity = activity;
		setContentView(R.layout.filter_dialog);
		top = findViewById(R.id.filter_top);
		content = (ViewGroup) findViewById(R.id.filter_content);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		top.setOnClickListener(close);
		findViewById(R.id.filter_bottom).setOnClickListener(close);
	}

	/**
	 * The container the filter view goes into; use it as the parent when inflating that view.
	 */
	public ViewGroup getFilterViewParent() {
		return content;
	}

	/**
	 * Replaces any filter view shown before.
	 */
	public void setFilterView(View view) {
		content.removeAllViews();
		content.addView(view);
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	public void setOnFilterListener(OnFilterListener l) {
		listener = l;
	}

	/**
	 * Shows the dialog with its content starting at the anchor's bottom edge.
	 */
	public void show(View anchor) {
		int[] loc = new int[2];
		anchor.getLocationOnScreen(loc);
		// The dialog window starts below the status bar, as the activity's content does.
		Rect frame = new Rect();
		// frame.top is where the visible area starts below the status bar.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		ViewGroup.LayoutParams lp = top.getLayoutParams();
		// Example: anchor at y 300 on screen, 100 tall, frame.top 75. The top part is then 325
		// tall. An anchor whose bottom lies above the frame gives 0.
		lp.height = Math.max(0, loc[1] + anchor.getHeight() - frame.top);
		top.setLayoutParams(lp);
		show();
	}
}
