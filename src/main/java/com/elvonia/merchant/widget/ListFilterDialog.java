/*
 * Filter dialog that lists JSON items, with an optional header row first, in a ListView. The
 * header, the items and the selected item each trigger a redraw when set. A row click passes the
 * row's JSON object to the dialog's filter listener. The selected row is drawn with the highlight
 * colour and background.
 */
package com.elvonia.merchant.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvonia.merchant.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListFilterDialog extends FilterDialog {
	String fieldName = "Name";
	String countFieldName = "Count";
	boolean showCount;
	JSONObject selectedItem, headerItem;
	JSONArray items;
	ListView list;
	Adapter adapter;

	public JSONObject getHeaderItem() {
		return headerItem;
	}

	/**
	 * Each setter notifies the adapter, so the list redraws with the new header, items or
	 * selection at once.
	 */
	public void setHeaderItem(JSONObject header) {
		headerItem = header;
		adapter.notifyDataSetChanged();
	}

	public void setItems(JSONArray items) {
		this.items = items;
		adapter.notifyDataSetChanged();
	}

	public JSONObject getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(JSONObject item) {
		selectedItem = item;
		adapter.notifyDataSetChanged();
	}

	/**
	 * The list is inflated against the filter view parent for layout params but not attached, then
	 * handed over through setFilterView.
	 */
	public ListFilterDialog(Activity activity) {
		super(activity);
		list = (ListView) getLayoutInflater().inflate(R.layout.list_filter,
				getFilterViewParent(), false);
		adapter = new Adapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(handler);
		setFilterView(list);
	}

	/**
	 * Clicking does not change selectedItem; the listener must call setSelectedItem for the
	 * highlight to move.
	 */
	final AdapterView.OnItemClickListener handler = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (listener != null) {
				JSONObject obj = adapter.getItem(position);
				listener.onFilter(ListFilterDialog.this, obj);
			}
		}
	};

	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			// With a header and three items the count is 4; with neither it is 0.
			return (headerItem == null ? 0 : 1)
					+ (items == null ? 0 : items.length());
		}

		@Override
		public JSONObject getItem(int position) {
			if (headerItem == null) {
				return items.optJSONObject(position);
			}
			// A header shifts item indexes by one: position 0 is the header, and position 2 maps
			// to items[1].
			return position == 0 ? headerItem : items
					.optJSONObject(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycles convertView when given one, so both colour and background are reset on
			// every call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.filter_item, parent, false);
			}
			TextView tv = (TextView) convertView
					.findViewById(android.R.id.text1);
            JSONObject item = getItem(position);
			// Shows the "name" field; a missing name shows as an empty row.
			tv.setText(item.optString("name"));
			// The match compares JSON text, so equal content counts as selected even as a
			// different object; with no selectedItem no row is marked.
			if (selectedItem != null && selectedItem.toString().equals(item.toString())) {
				tv.setTextColor(getContext().getResources().getColor(
						R.color.app_default_color_c2));
				convertView
						.setBackgroundResource(R.drawable.filter_sub_selected);
			} else {
				tv.setTextColor(getContext().getResources().getColor(
						R.color.app_text_color_tc2));
				convertView
						.setBackgroundResource(R.drawable.filter_sub_list_item);
			}
			return convertView;
		}
	}
}
