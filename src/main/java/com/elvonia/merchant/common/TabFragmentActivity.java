package com.elvonia.merchant.common;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvonia.merchant.R;

import java.util.ArrayList;

/**
 * Screen with a bottom tab bar; each tab shows its fragment in one container. A fragment is
 * created the first time its tab is chosen and then only hidden and shown again, so it keeps its
 * state. The first tab added is chosen at once. The fragments draw their own titles, so the
 * window title bar is hidden.
 */
public class TabFragmentActivity extends LKBaseActivity {
	private ViewGroup tabView;
	private ArrayList<View> indicators = new ArrayList<View>();
	private ArrayList<Class<?>> fragments = new ArrayList<Class<?>>();
	private ArrayList<Bundle> args = new ArrayList<Bundle>();
	/**
	 * Stays -1 until the first tab is added. addTab uses that to choose the first tab at once.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tabs);
		hideTitleBar();
		tabView = (ViewGroup) findViewById(R.id.tabview);
	}

	public void setTabWidgetBackground(int resId) {
		tabView.setBackgroundResource(resId);
	}

	/**
	 * Adds a tab whose indicator is inflated from indicatorLayout, with label shown in its title
	 * view; fragment is instantiated with args when the tab is first chosen.
	 */
	public void addTab(String label, int indicatorLayout, Class<?> fragment, Bundle args) {
		View indicator = LayoutInflater.from(this).inflate(indicatorLayout, tabView, false);
		TextView title = (TextView) indicator.findViewById(R.id.title);
		if (title != null) {
			title.setText(label);
		}
		// The index is fixed when the tab is added. Tabs are only ever added, so the index stays
		// valid in the click listener.
		final int index = indicators.size();
		indicator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTab(index);
			}
		});
		// Width 0 with weight 1 gives every indicator an equal share of the bar.
		tabView.addView(indicator, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
		indicators.add(indicator);
		fragments.add(fragment);
		this.args.add(args);
		// After recreation current starts at -1 again, so the first tab is chosen again. A
		// restored fragment of any other tab is hidden.
		if (current < 0) {
			setCurrentTab(index);
		} else {
			// A fragment restored with the activity for a tab not chosen stays hidden.
			Fragment restored = getFragmentManager().findFragmentByTag(tag(index));
			if (restored != null) {
				getFragmentManager().beginTransaction().hide(restored).commit();
			}
		}
	}

	public int getCurrentTab() {
		return current;
	}

	/**
	 * Shows the fragment of the tab at index and hides the others.
	 */
	public void setCurrentTab(int index) {
		// Tapping the chosen tab again, or passing an index out of range, does nothing.
		if (index == current || index < 0 || index >= indicators.size()) {
			return;
		}
		FragmentManager fm = getFragmentManager();
		FragmentTransaction tran = fm.beginTransaction();
		for (int i = 0; i < indicators.size(); i++) {
			// Only fragments that already exist are hidden. Tabs never chosen have none yet.
			Fragment other = fm.findFragmentByTag(tag(i));
			if (i != index && other != null) {
				tran.hide(other);
			}
			indicators.get(i).setSelected(i == index);
		}
		Fragment f = fm.findFragmentByTag(tag(index));
		if (f == null) {
			// The "tab" + index tag lets the fragment be found again, including after the fragment
			// manager restores it.
			f = Fragment.instantiate(this, fragments.get(index).getName(), args.get(index));
			tran.add(R.id.realtabcontent, f, tag(index));
		} else {
			tran.show(f);
		}
		tran.commit();
		// Set only after the commit is queued, so a repeated call for this index returns early.
		current = index;
	}

	private static String tag(int index) {
		return "tab" + index;
	}
}
