/*
 * Editor strip for up to three images held as paths in listImagePath. refresh rebuilds the three
 * slot containers from that list on every change. Each slot takes one CloseablePathImageView, and
 * while editable an add button goes in the first free slot. Closing an image removes its path and
 * refreshes again. Add clicks go to IAddBtnListener, and the caller then supplies new paths
 * through addImage.
 */
package com.elvonia.merchant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.elvonia.merchant.R;

import java.util.ArrayList;
import java.util.List;

public class HorizonImageView extends LinearLayout {
	/**
	 * Holds at most three paths; list order is slot order.
	 */
	private ArrayList<String> listImagePath = new ArrayList<String>();
	private ViewGroup cont1, cont2, cont3;
	/**
	 * A single add-button view is moved between slots. A view can have only one parent, so refresh
	 * empties every slot before re-adding it.
	 */
	private View addView;
	private boolean editable = true;

	public HorizonImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizonImageView(Context context) {
		super(context);
	}

	public HorizonImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Refreshes at once because editable decides both the add button and each image's close
	 * button.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
		refresh();
	}

	/**
	 * With three paths already held, the new path is dropped silently.
	 */
	public void addImage(String path) {
		if (listImagePath.size() == 3) {
			return;
		}
		listImagePath.add(path);
		refresh();
	}


	/**
	 * Stops once three paths are held: with two held and four given, only the first new one is
	 * added.
	 */
	public void addImage(List<String> paths) {
		for(int i = 0; i < paths.size() && listImagePath.size() < 3; i++)
			listImagePath.add(paths.get(i));
		refresh();
	}

	private IAddBtnListener listner;

	public void setAddListner(IAddBtnListener listner) {
		this.listner = listner;
	}

	/**
	 * Returns the live list, so changes made by a caller show only after the next refresh.
	 */
	public ArrayList<String> getPaths() {
		return listImagePath;
	}

	/**
	 * The slots are assigned only in onFinishInflate, so this relies on the view having been
	 * inflated from XML.
	 */
	private void refresh() {
		int count = listImagePath.size();
		cont1.removeAllViews();
		cont2.removeAllViews();
		cont3.removeAllViews();

		// Images fill slots from the left. The add button takes slot count+1 when editable, and
		// there is none at three images.
		switch (count) {
		case 0:
			if(editable)cont1.addView(addView);
			break;
		case 1: {
			String path = listImagePath.get(0);
			CloseablePathImageView view = createImage(path);
			view.setTag(path);
			cont1.addView(view);
			if(editable)cont2.addView(addView);
		}
			break;
		case 2: {
			String path = listImagePath.get(0);
			CloseablePathImageView view = createImage(path);
			view.setTag(path);
			cont1.addView(view);

			String path1 = listImagePath.get(1);
			view = createImage(path1);
			view.setTag(path1);
			cont2.addView(view);
			if(editable)cont3.addView(addView);
		}
			break;
		case 3: {
			String path = listImagePath.get(0);
			CloseablePathImageView view = createImage(path);
			view.setTag(path);
			cont1.addView(view);

			String path1 = listImagePath.get(1);
			view = createImage(path1);
			view.setTag(path1);
			cont2.addView(view);

			String path2 = listImagePath.get(2);
			view = createImage(path2);
			view.setTag(path2);
			cont3.addView(view);
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Removes by the path stored as the tag; List.remove(Object) drops only the first equal path,
	 * so duplicate paths go one at a time.
	 */
	private void handClose(View view) {
		String path = (String) view.getTag();
		listImagePath.remove(path);
		refresh();
	}

	@Override
	protected void onFinishInflate() {
		if (getOrientation() != HORIZONTAL)
			setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		inflate(getContext(), R.layout.widget_horizonimg_layout, this);
		cont1 = (ViewGroup) findViewById(R.id.cont1);
		cont2 = (ViewGroup) findViewById(R.id.cont2);
		cont3 = (ViewGroup) findViewById(R.id.cont3);
		// Created once and reused; it starts in the first slot, matching the empty-list layout.
		addView = createAddViewLayout();
		cont1.addView(addView);
	}

	private View createAddViewLayout() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_addimage, null, false);
		ImageButton btn = (ImageButton) view.findViewById(R.id.button);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listner != null) {
					listner.onAddClicked();
				}
			}
		});
		return view;
	}

	/**
	 * Each image takes the editable state at creation, which is why setEditable refreshes to
	 * rebuild the images.
	 */
	private CloseablePathImageView createImage(String path) {
		CloseablePathImageView image = new CloseablePathImageView(getContext());
		image.setEditable(editable);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		image.setLayoutParams(params);
		image.setPath(path);
		image.setCloseListner(new CloseablePathImageView.ICloseListener() {

			@Override
			public void onClose(View view) {
				handClose(view);
			}
		});
		return image;
	}

	public interface IAddBtnListener {
		public void onAddClicked();
	}
}
