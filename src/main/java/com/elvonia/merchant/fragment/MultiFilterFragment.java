/*
 * Shows a filter bar with a status item and a category item. Tapping one opens a list dialog of
 * that item's options, and picking an option relabels the bar and reports both current choices.
 * setNavs must supply the option arrays before a tap, and onCreateView must run before
 * updateCurrentNavs, because both the dialogs and the relabelling go through filterBar. The shared
 * tag strings route each tap to the right dialog and each dialog result to the right current
 * value.
 */
package com.elvonia.merchant.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvonia.merchant.R;
import com.elvonia.merchant.widget.FilterBar;
import com.elvonia.merchant.widget.FilterDialog;
import com.elvonia.merchant.widget.ListFilterDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiFilterFragment extends AbstractFilterFragment implements FilterBar.OnItemClickListener {

    private static String TAG_STATUS = "status";
    private static String TAG_CATEGORY = "category";

    private JSONArray arrStatus;
    private JSONArray arrCategory;
    /**
     * Last chosen option for each filter; it stays null until updateCurrentNavs receives one.
     */
    private JSONObject curStatus;
    private JSONObject curCategory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_layout, container,false);
        filterBar = (FilterBar)view.findViewById(R.id.filterBar);
        addFilterItems();
        filterBar.setOnItemClickListener(this);
        return view;
    }

    protected void addFilterItems()
    {
        filterBar.addItem(TAG_STATUS,"全部状态");
        filterBar.addItem(TAG_CATEGORY,"所有类目");
    }

    protected boolean displayIcon(){
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    public void setNavs(JSONArray arrStatus, JSONArray arrCategory) {
        this.arrCategory=arrCategory;
        this.arrStatus =arrStatus;
    }

    /**
     * A null argument keeps the previous choice, so one filter can change without touching the
     * other. A label is replaced only when the choice has a non-empty name; e.g. {"name":"Paid"}
     * sets the status item to Paid, while {} leaves it unchanged.
     */
    public void updateCurrentNavs(JSONObject objStatus, JSONObject objCategory) {
        if (objStatus != null) {
            curStatus = objStatus;
        }
        if (objCategory != null) {
            curCategory = objCategory;
        }
        if (curStatus != null && !TextUtils.isEmpty(curStatus.optString("name"))) {
            filterBar.setItem(TAG_STATUS, curStatus.optString("name"));
        }
        if (curCategory != null && !TextUtils.isEmpty(curCategory.optString("name"))) {
            filterBar.setItem(TAG_CATEGORY, curCategory.optString("name"));
        }
    }

    @Override
    public void onClickItem(Object tag, View view) {

            // Each tap builds a new dialog, tagged so filterListener knows which value the result
            // updates, with the current choice preselected.
            if (TAG_STATUS.equals(tag)) {
                ListFilterDialog dlg = new ListFilterDialog(getActivity());
                dlg.setTag(tag);
                dlg.setItems(arrStatus);
                dlg.setSelectedItem(curStatus);
                dlg.setOnFilterListener(filterListener);
                dlg.show(view);
            } else if (TAG_CATEGORY.equals(tag)) {
                ListFilterDialog dlg = new ListFilterDialog(getActivity());
                dlg.setTag(tag);
                dlg.setItems(arrCategory);
                dlg.setSelectedItem(curCategory);
                dlg.setOnFilterListener(filterListener);
                dlg.show(view);
            }

            // Runs for every tap, including tags that open no dialog.
            if (onFilterBarClickListener != null) {
                onFilterBarClickListener.onFilterBarClick(tag);
            }
    }

    /**
     * Shared by both dialogs: it updates the matching value, closes the dialog, then reports both
     * values, so the listener gets the new choice together with the unchanged other one.
     */
    protected final FilterDialog.OnFilterListener filterListener = new FilterDialog.OnFilterListener() {
        @Override
        public void onFilter(FilterDialog dlg, JSONObject selectedItem) {
            if (TAG_STATUS.equals(dlg.getTag())) {
                updateCurrentNavs(selectedItem, null);
            } else if (TAG_CATEGORY.equals(dlg.getTag())) {
                updateCurrentNavs(null, selectedItem);
            }
            dlg.dismiss();
            if (onFilterItemClickListener != null)
                onFilterItemClickListener.onFilterItemClick(curStatus, curCategory);
    }
    };
}
