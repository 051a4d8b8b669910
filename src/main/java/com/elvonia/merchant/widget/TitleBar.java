package com.elvonia.merchant.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvonia.merchant.R;

/**
 * Window title bar: a back view on the left, the title in the middle (replaceable by a custom
 * view) and a row of action views on the right.
 */
public class TitleBar {
	private View root;
	private View container;
	private TextView leftView;
	private ViewGroup leftContainer;
	private ViewGroup contentContainer;
	private ViewGroup rightContainer;
	private TextView title;

	/**
	 * Installs layout.title_bar as the activity's custom window title. Must run before the
	 * activity's setContentView. Only the standard bar exists, so type does not change the layout.
	 */
	public static TitleBar build(Activity activity, int type) {
		Window window = activity.getWindow();
		// The framework throws if content was already added, which is why build must come before
		// setContentView.
		activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// The decor has to exist, or setFeatureInt does nothing.
		window.getDecorView();
		window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
		// The bar can be found through the activity now because setFeatureInt has installed it.
		return new TitleBar(activity.findViewById(R.id.title_bar));
	}

	private TitleBar(View root) {
		this.root = root;
		// The window's title container is sized by the theme; it follows the bar's own height.
		container = root.getParent() instanceof View ? (View) root.getParent() : root;
		if (container != root) {
			ViewGroup.LayoutParams lp = container.getLayoutParams();
			if (lp != null) {
				// WRAP_CONTENT lets the bar's own height win over the theme's fixed title height.
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				container.setLayoutParams(lp);
			}
			// Padding is cleared so the bar reaches the container's edges.
			container.setPadding(0, 0, 0, 0);
		}
		leftContainer = (ViewGroup) root.findViewById(R.id.title_bar_left_view_container);
		leftView = (TextView) root.findViewById(R.id.left_view);
		contentContainer = (ViewGroup) root.findViewById(R.id.title_bar_content_container);
		rightContainer = (ViewGroup) root.findViewById(R.id.title_bar_right_view_container);
		// Only setTitle checks for null; the other views are used without a check.
		title = (TextView) root.findViewById(R.id.title_bar_title);
	}

	/**
	 * Shows the default back view with the given click listener.
	 */
	public void setLeftView(View.OnClickListener l) {
		leftContainer.setVisibility(View.VISIBLE);
		leftView.setOnClickListener(l);
	}

	/**
	 * Shows the left view with the given icon; -1 removes the left view.
	 */
	public void setLeftView(int iconRes, View.OnClickListener l) {
		if (iconRes == -1) {
			leftView.setOnClickListener(null);
			// INVISIBLE rather than GONE, so the left part keeps its width and the middle does not
			// shift.
			leftContainer.setVisibility(View.INVISIBLE);
			return;
		}
		// The icon goes left of the text; the 0s clear any top, right and bottom drawables.
		leftView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
		setLeftView(l);
	}

	public void setTitle(String text) {
		if (title != null) {
			title.setText(text);
		}
	}

	public void show() {
		// show and hide act on the container, so the window's whole title area appears or
		// collapses.
		container.setVisibility(View.VISIBLE);
	}

	public void hide() {
		container.setVisibility(View.GONE);
	}

	/**
	 * Appends a view to the right side; a non-null tag is set on the view.
	 */
	public void addRightViewItem(View view, String tag, View.OnClickListener l) {
		if (tag != null) {
			view.setTag(tag);
		}
		view.setOnClickListener(l);
		// Views are appended in call order, each at its own wrapped size.
		rightContainer.addView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The middle part, holding the title by default.
	 */
	public ViewGroup getCustomContentView() {
		return contentContainer;
	}

	/**
	 * Replaces the middle part (the title) with the given view.
	 */
	public void setCustomContentView(View view) {
		// This also removes the title view, so a later setTitle changes text that is no longer
		// shown.
		contentContainer.removeAllViews();
		contentContainer.addView(view);
	}
}
