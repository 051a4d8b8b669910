/*
 * Base for fragments that hold a FilterBar and report two kinds of events through optional
 * callbacks: a tap on a bar item, passed as its tag, and a finished filter choice, passed as
 * status and category JSON objects. Subclasses create filterBar and fire the listeners, which stay
 * null until set.
 */
package com.elvonia.merchant.fragment;

import android.app.Fragment;

import com.elvonia.merchant.widget.FilterBar;

import org.json.JSONObject;

public abstract class AbstractFilterFragment extends Fragment {
    protected OnFilterBarClickListener onFilterBarClickListener;
    protected OnFilterItemClickListener onFilterItemClickListener;
    protected  FilterBar filterBar;
    public void setOnFilterItemClickListener(OnFilterItemClickListener l) {
        onFilterItemClickListener = l;
    }

    public void setOnFilterBarClickListener(OnFilterBarClickListener l) {
        onFilterBarClickListener = l;
    }

    public interface OnFilterItemClickListener {
        public abstract void onFilterItemClick(JSONObject status, JSONObject category);
    }

    public interface OnFilterBarClickListener {
        public abstract void onFilterBarClick(Object tag);
    }
}
