package com.elvonia.merchant.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvonia.merchant.R;
import com.elvonia.merchant.common.UploadPhotoUtils;

import java.util.ArrayList;

/**
 * Picture grid of the photo picker. Position 0 is the camera cell; position n shows picture n - 1
 * of the current album. Selection flags are kept on the CustomGallery items themselves.
 */
public class UploadPhotoGalleryAlbumPictureAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<CustomGallery> data = new ArrayList<CustomGallery>();

	public UploadPhotoGalleryAlbumPictureAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Shows the pictures of another album in place of the current ones. The items are kept as
	 * they are, so their selection flags stay shared with the caller's lists.
	 */
	public void addAll(ArrayList<CustomGallery> files) {
		data = new ArrayList<CustomGallery>(files);
	}

	@Override
	public int getCount() {
		// One more than the number of pictures, for the camera cell. An empty album still shows
		// the camera.
		return data.size() + 1;
	}

	/**
	 * Returns null for the camera cell.
	 */
	@Override
	public CustomGallery getItem(int position) {
		if (position == 0) {
			return null;
		}
		return data.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The change a tap on this cell makes to the number selected: 1 for the camera cell and for an
	 * unselected picture, -1 for a selected picture.
	 */
	public int meetMax(int position) {
		if (position == 0) {
			return 1;
		}
		// Only for positions of this grid. getItem reads data at position - 1.
		return getItem(position).isSeleted ? -1 : 1;
	}

	/**
	 * Toggles the picture's selection, in the item and its image data, and shows or hides the
	 * cell's mark.
	 */
	public void changeSelection(int position, View v) {
		// Not for position 0. The camera cell has no item, and this would throw.
		CustomGallery item = getItem(position);
		item.isSeleted = !item.isSeleted;
		// Keeps the parcelable flag (1 or 0) matching the boolean.
		item.imageData.isSeleted = item.isSeleted ? 1 : 0;
		v.findViewById(R.id.imgQueueMultiSelected).setVisibility(
				item.isSeleted ? View.VISIBLE : View.GONE);
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep camera and picture cells from being recycled into each other.
		// getView relies on this when it reuses convertView without checking.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gallery_picture_camera,
						parent, false);
			}
			return convertView;
		}

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gallery_picture_item,
					parent, false);
		}
		CustomGallery item = getItem(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.imgQueue);
		// A recycled cell that already shows this file at this rotation keeps its thumbnail.
		String key = item.sdcardPath + "#" + item.imageData.direction;
		if (!key.equals(image.getTag())) {
			Bitmap bitmap = UploadPhotoUtils.decodeShowImage(context,
					item.sdcardPath);
			image.setImageBitmap(UploadPhotoUtils.rotateImg(bitmap,
					item.imageData.direction));
			// The tag is set only after the new bitmap is shown, so a cell that held another file
			// always decodes again.
			image.setTag(key);
		}
		convertView.findViewById(R.id.imgQueueMultiSelected).setVisibility(
				item.isSeleted ? View.VISIBLE : View.GONE);
		return convertView;
	}

}
