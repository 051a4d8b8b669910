package com.elvonia.merchant.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvonia.merchant.R;

import java.util.ArrayList;

/**
 * Album list of the photo picker; each row shows the album name with its picture count.
 */
public class UploadPhotoGalleryAlbumAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Replaced by addAll, never changed in place. getView reads only this copy.
	 */
	private ArrayList<CustomGallery> data = new ArrayList<CustomGallery>();

	public UploadPhotoGalleryAlbumAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the albums shown; the list is copied, so the caller may fill it from any thread and
	 * notify later.
	 */
	public void addAll(ArrayList<CustomGallery> files) {
		data = new ArrayList<CustomGallery>(files);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CustomGallery getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across addAll.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// All rows share one layout, so any recycled view can be reused as it is.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gallery_album_item,
					parent, false);
		}
		// sdcardName already holds "name (count)".
		TextView name = (TextView) convertView.findViewById(R.id.album_name);
		name.setText(getItem(position).sdcardName);
		return convertView;
	}

}
