package com.elvonia.merchant.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView with header views above the items. Each header takes a whole row: it sits in the
 * row's first cell, drawn across the grid's width, and the other cells of that row stay empty.
 * Headers must be added before setAdapter.
 */
public class HeaderGridView extends GridView {
	private ArrayList<View> headers = new ArrayList<View>();
	private HeaderAdapter headerAdapter;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * If an adapter is already set, it is notified so the new header row appears.
	 */
	public void addHeaderView(View v) {
		FullWidthLayout holder = new FullWidthLayout(getContext());
		// A header without layout params is given full width and its own height.
		if (v.getLayoutParams() == null) {
			v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
		}
		holder.addView(v);
		headers.add(holder);
		if (headerAdapter != null) {
			headerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
		super.setAdapter(headerAdapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With auto_fit the number of columns is known only after measuring.
		if (headerAdapter != null && headerAdapter.columns != columns()) {
			headerAdapter.columns = columns();
			headerAdapter.notifyDataSetChanged();
		}
	}

	private int columns() {
		int n = getNumColumns();
		// A column count not yet known (0 or less) counts as one, so the header cell maths never
		// divides by zero.
		return n > 0 ? n : 1;
	}

	/** Holder of a header, measured to the grid's full inner width. */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Example: a grid 1080 wide with 16 padding on each side measures the header exactly
			// 1048 wide.
			int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
					- HeaderGridView.this.getPaddingRight();
			// Before the grid has been measured the width is 0, and the cell's own spec is kept.
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/** Empty cell beside a header, as tall as that header so the row keeps its height. */
	private static class Placeholder extends View {
		View header;

		Placeholder(Context context) {
			super(context);
			// Invisible, so it takes space but draws nothing.
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Takes the header's last measured height, or 0 when it has no header.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
					header == null ? 0 : header.getMeasuredHeight());
		}
	}

	/** Puts numColumns cells per header before the wrapped adapter's items. */
	private class HeaderAdapter extends BaseAdapter {
		final ListAdapter adapter;
		int columns = columns();

		HeaderAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			// Changes in the wrapped adapter are passed on, so the grid redraws with the header
			// cells kept in front.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		/**
		 * Example: 2 headers and 3 columns give 6 header cells, so item 0 of the wrapped adapter
		 * sits at position 6.
		 */
		int headerCells() {
			return headers.size() * columns;
		}

		@Override
		public int getCount() {
			return headerCells() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < headerCells() ? null : adapter.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Header cells are disabled, so the grid never treats them as clickable items.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= headerCells() && adapter.isEnabled(position - headerCells());
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// Header cells are never recycled into item rows.
			return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE
					: adapter.getItemViewType(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < headerCells()) {
				// Example with 3 columns: position 4 is cell 1 of header 1, so it becomes a
				// placeholder.
				View header = headers.get(position / columns);
				if (position % columns == 0) {
					// The same header view is returned every time its row is drawn.
					return header;
				}
				// A new placeholder every time, since header cells are never recycled.
				Placeholder cell = new Placeholder(parent.getContext());
				cell.header = header;
				return cell;
			}
			// convertView here only ever comes from item cells, because header cells are excluded
			// from recycling.
			return adapter.getView(position - headerCells(), convertView, parent);
		}
	}
}
