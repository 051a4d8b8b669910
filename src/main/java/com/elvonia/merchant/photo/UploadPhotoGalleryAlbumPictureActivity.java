/*
 * Lets the user pick photos from the device's image store, album by album, and hands them back to
 * the calling screen as ShopImageData. onCreate builds the grid adapter before the album loader
 * starts, because that loader's worker thread gives the adapter the first album's pictures.
 * Queries run on worker threads, and results reach the views through handler, which drops PICTURE
 * lists for any album but the one chosen last. Picture lists are cached per album in
 * PictureAblumMap, and getSelectPicture collects the selection flags stored on those cached
 * entries. Results go back either directly, from the next button or a camera shot, or after a
 * round trip through the preview-edit screen.
 */
package com.elvonia.merchant.photo;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvonia.merchant.R;
import com.elvonia.merchant.common.LKBaseActivity;
import com.elvonia.merchant.common.UploadPhotoUtils;
import com.elvonia.merchant.common.WidgetFactory;
import com.elvonia.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class UploadPhotoGalleryAlbumPictureActivity extends LKBaseActivity {
	/**
	 * Request code for the preview-edit screen; onActivityResult uses it to tell that result apart
	 * from the camera's.
	 */
	public static final int UPLOAD_PHOTO_EDIT = 10086;
	private ListView filterAlbumListView;
	private LinearLayout filterAlbumPanel;
	protected Animation animPushTopIn, animPushTopOut;

	// 可选张数
	private int MAX_NUM;
	/**
	 * Message codes for handler: ALBUM_PICTURE only refreshes both adapters, while PICTURE carries
	 * a picture list in obj and its album id in arg1.
	 */
	private static final int ALBUM_PICTURE = 10,
			PICTURE = ALBUM_PICTURE + 10;
	/**
	 * Pictures counted so far, starting from the SelectNum extra; each grid tap checks it against
	 * MAX_NUM, and it drops when the edit screen deselects pictures.
	 */
	private int selectNum;
	/** The album chosen last; a loader of an earlier choice that finishes later is ignored. */
	private int albumId;

	/**
	 * Picture lists keyed by bucket id and filled on worker threads; later visits reuse the same
	 * objects, so their isSeleted flags persist across album switches.
	 */
	HashMap<Integer, ArrayList<CustomGallery>> PictureAblumMap = new HashMap<Integer, ArrayList<CustomGallery>>();
	UploadPhotoGalleryAlbumAdapter albumAdapter;
	UploadPhotoGalleryAlbumPictureAdapter pictureAdapter;
	GridView gridPictureGallery;
	/**
	 * Rebuilt together by getSelectPicture, so index i in selectImages and in selectImagesData is
	 * the same picture; onActivityResult relies on that pairing.
	 */
	ArrayList<CustomGallery> selectImages = new ArrayList<CustomGallery>();
	ArrayList<ShopImageData> selectImagesData = new ArrayList<ShopImageData>();
	private ImageView titleArrow;
	private View titleMain;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ALBUM_PICTURE) {
				albumAdapter.notifyDataSetChanged();
				pictureAdapter.notifyDataSetChanged();
			}

			// arg1 is the album the query was for, so a late list for an earlier choice is not
			// added to the grid now shown.
			if (msg.what == PICTURE && msg.arg1 == albumId) {
				pictureAdapter.addAll((ArrayList<CustomGallery>) msg.obj);
				pictureAdapter.notifyDataSetChanged();
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_photo_picker);

		// The default of -1 switches off the limit check in the grid listener.
		MAX_NUM = this.getIntParam("maxNum", -1);
		selectNum = this.getIntParam("SelectNum", 0);
		initTitleFilter();
		// Must run before initAlbumFilter, whose loader fills pictureAdapter.
		initPictureGallery();
		initAlbumFilter();
		initEditPhoto();

	}

	private void initTitleFilter() {
		ViewGroup filterView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.title_filter_layout, null);

		getTitleBar().setCustomContentView(filterView);

		titleMain = filterView.findViewById(R.id.title_main);
		titleArrow = (ImageView) filterView.findViewById(R.id.title_arrow);

		titleMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (filterAlbumPanel.getVisibility() == View.VISIBLE) {
					dismissFilter(true);
				} else {
					showFilter();
				}
			}
		});
	}

	/**
	 * 专辑选择
	 * 
	 */
	public void initAlbumFilter() {
		animPushTopIn = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
		animPushTopOut = AnimationUtils
				.loadAnimation(this, R.anim.push_top_out);

		filterAlbumPanel = (LinearLayout) findViewById(R.id.filter_panel);
		filterAlbumListView = (ListView) findViewById(R.id.filter_list);

		filterAlbumPanel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissFilter(true);
			}
		});

		albumAdapter = new UploadPhotoGalleryAlbumAdapter(
				getApplicationContext());

		filterAlbumListView.setAdapter(albumAdapter);
		filterAlbumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// updatePictureGallery also sets albumId, which decides which pending PICTURE
				// message is kept.
				CustomGallery galleryItem = albumAdapter.getItem(position);
				updatePictureGallery(galleryItem.album_id);
				dismissFilter(true);
			}
		});

		// Closed by dismissDialog inside the query methods, on the worker thread.
		this.showProgressDialog("正在查找,请稍后...");
		new Thread() {
			@Override
			public void run() {
				// Queries off the main thread; the adapters get the lists on the main thread, so
				// view refreshes happen there.
				final ArrayList<CustomGallery> albums = getGalleryPhotos();
				// The first album's pictures (the Camera bucket when there is one) go straight to
				// the adapter, not through PICTURE, so the albumId check does not apply to them.
				final ArrayList<CustomGallery> pictures = albums.size() > 0
						? getGalleryPhotos(albums.get(0).album_id) : new ArrayList<CustomGallery>();
				// Posted even when no album was found, so the list and grid still refresh.
				handler.post(new Runnable() {
					@Override
					public void run() {
						albumAdapter.addAll(albums);
						pictureAdapter.addAll(pictures);
						handler.sendEmptyMessage(ALBUM_PICTURE);
					}
				});

			}
		}.start();

	}

	/***
	 * 图片
	 */
	public void initPictureGallery() {
		// Created on the main thread, so each toast shows there; the grid listener puts the text
		// in obj.
		final Handler mToastHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Toast.makeText(UploadPhotoGalleryAlbumPictureActivity.this,
						(String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		};

		gridPictureGallery = (GridView) findViewById(R.id.gridGallery);
		gridPictureGallery.setFastScrollEnabled(true);
		gridPictureGallery.setSelector(android.R.color.transparent);

		pictureAdapter = new UploadPhotoGalleryAlbumPictureAdapter(
				getApplicationContext());

		gridPictureGallery.setAdapter(pictureAdapter);
		gridPictureGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The limit check runs before the camera branch, so position 0 is refused too.
				// Example: maxNum 9 and SelectNum 7; taps whose meetMax is 1 raise selectNum to 8,
				// then 9, and the next such tap gives 9 + 1 > 9 and only shows the toast.
				if (MAX_NUM != -1
						&& selectNum + pictureAdapter.meetMax(position) > MAX_NUM) {
					Message msg = Message.obtain();
					msg.obj = "最多可以选择 " + MAX_NUM + " 张图片";
					mToastHandler.sendMessage(msg);
				} else if (position == 0) {// 拍照
					launchCamera();
				} else {
					if (!Utils.checkPhotoSize(pictureAdapter
							.getItem(position).sdcardPath)) {
						Message msg = Message.obtain();
						msg.obj = "图片尺寸太小，请重新选择";
						mToastHandler.sendMessage(msg);
					} else {
						// The count changes by meetMax before the toggle, and only for pictures
						// that pass Utils.checkPhotoSize.
						selectNum += pictureAdapter.meetMax(position);
						pictureAdapter.changeSelection(position, view);
					}
				}
			}
		});
	}

	public void updatePictureGallery(final int album_id) {
		this.showProgressDialog("正在查找,请稍后...");
		// Set on the main thread before the worker starts, so this call's PICTURE message matches
		// unless another album is chosen meanwhile.
		albumId = album_id;
		new Thread() {
			@Override
			public void run() {
				handler.obtainMessage(PICTURE, album_id, 0, getGalleryPhotos(album_id)).sendToTarget();
			}
		}.start();
	}

	private void launchCamera() {
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo goes under DCIM/Camera on external storage, named from the current time as
		// yyyyMMddHHmmss plus .jpg, so names differ from one second to the next.
		String strImgPath = Environment.getExternalStorageDirectory()
				.toString() + "/DCIM/Camera/";

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.US);
		String fileName = dateFormat.format(new Date()) + ".jpg";
		File out = new File(strImgPath);
		if (!out.exists()) {
			out.mkdirs();
		}

		out = new File(strImgPath, fileName);
		strImgPath += fileName;
		// The full path is stored under uploadImgPath with a blocking commit before the camera
		// starts.
		preferences().edit().putString("uploadImgPath", strImgPath).commit();
		Uri uri = Uri.fromFile(out);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(imageCaptureIntent, UploadPhotoUtils.CAMERA_WITH_DATA);
	}

	public void initEditPhoto() {
		TextView editButton = (TextView) findViewById(R.id.edit);

		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rebuilds the selection lists from the cached albums before checking whether any
				// picture is chosen.
				getSelectPicture();
				if (selectImagesData.size() == 0) {
					Toast.makeText(UploadPhotoGalleryAlbumPictureActivity.this,
							"还未选中图片喔", Toast.LENGTH_SHORT).show();
					return;
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("dianping://photopreviewedit"));
					// The edit screen's answer is matched back to selectImages by index.
					intent.putExtra("position", 0);
					intent.putExtra("pageList", selectImagesData);
					startActivityForResult(intent, UPLOAD_PHOTO_EDIT);
				}
			}
		});
		getTitleBar().addRightViewItem(
				WidgetFactory.createTitleText(this, "下一步"), null,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getSelectPicture();
						// Unlike the edit button, this one only shows the toast when nothing is
						// chosen, then still sets the result and finishes with an empty list.
						if (selectImagesData.size() == 0) {
							Toast.makeText(
									UploadPhotoGalleryAlbumPictureActivity.this,
									"还未选中图片喔", Toast.LENGTH_SHORT).show();
						}

						Intent data = new Intent().putExtra("arrayPhotos",
								selectImagesData);
						setResult(RESULT_OK, data);
						finish();

					}
				});
	}

	private ArrayList<CustomGallery> getGalleryPhotos() {
		ArrayList<CustomGallery> galleryList = new ArrayList<CustomGallery>();

		try {
			// the first column is the one grouped by in the selection below
			final String[] columns = { MediaStore.Images.Media.BUCKET_ID,
					MediaStore.Images.Media.DATA, "COUNT(bucket_id)",
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

			final String orderBy = MediaStore.Images.Media.BUCKET_ID
					+ " DESC";

			// The selection closes the parenthesis placed around it and adds GROUP BY (1), so each
			// bucket comes back as one row, with COUNT(bucket_id) as its picture count.
			Cursor imagecursor = managedQuery(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
					"1) GROUP BY (1", null, orderBy);

			if (imagecursor != null && imagecursor.getCount() > 0) {

				while (imagecursor.moveToNext()) {
					CustomGallery item = new CustomGallery();

					int dataColumnIndex = imagecursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					int bucketNameColumnIndex = imagecursor
							.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
					int bucketIdColumnIndex = imagecursor
							.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

					// Column 2 is the COUNT(bucket_id) expression, read by position because it has
					// no MediaStore name.
					int count = imagecursor.getInt(2);
					item.album_id = imagecursor.getInt(bucketIdColumnIndex);

					// Example: a bucket named Screenshots with 12 images gives "Screenshots (12)";
					// a null name becomes "null (12)" through string concatenation.
					item.sdcardName = "" + imagecursor.getString(bucketNameColumnIndex) + " ("
							+ count + ")";
					item.sdcardPath = imagecursor.getString(dataColumnIndex);

					// A bucket named Camera, in any letter case, moves to the front, so its
					// pictures are the ones loaded at start; other buckets keep bucket_id
					// descending order.
					if ("Camera".equalsIgnoreCase(imagecursor.getString(bucketNameColumnIndex))) {
						galleryList.add(0, item);
					} else {
						galleryList.add(item);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Called from the worker thread, also when the query throws.
		dismissDialog();
		return galleryList;
	}

	private ArrayList<CustomGallery> getGalleryPhotos(final int album_id) {
		ArrayList<CustomGallery> galleryList;
		// On a hit the same list instance is returned, with the selection flags it already holds.
		if (PictureAblumMap.get(album_id) != null) {
			dismissDialog();
			galleryList = PictureAblumMap.get(album_id);
		} else {
			galleryList = new ArrayList<CustomGallery>();
			try {
				final String[] columns = { MediaStore.Images.Media.DATA,
						MediaStore.Images.Media._ID };
				final String orderBy = MediaStore.Images.Media._ID + " DESC";

				// album_id is an int, so concatenating it gives a plain numeric comparison.
				Cursor imagecursor = managedQuery(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
						MediaStore.Images.Media.BUCKET_ID + "=" + album_id,
						null, orderBy);

				if (imagecursor != null && imagecursor.getCount() > 0) {

					while (imagecursor.moveToNext()) {
						CustomGallery item = new CustomGallery();

						int dataColumnIndex = imagecursor
								.getColumnIndex(MediaStore.Images.Media.DATA);
						String filePath = imagecursor
								.getString(dataColumnIndex);
						ShopImageData imageData = new ShopImageData();
						imageData.oriPath = filePath;
						// Each picture gets its ShopImageData here, with the
						// Utils.readPictureDegree value stored as direction.
						imageData.direction = Utils
								.readPictureDegree(filePath);
						item.sdcardPath = filePath;
						item.imageData = imageData;

						galleryList.add(item);
					}
				}
				// Cached only when the query succeeded, so a failed album is queried again.
				PictureAblumMap.put(album_id, galleryList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after both success and failure; a cache hit closes the dialog above.
			dismissDialog();
		}

		return galleryList;
	}

	private void dismissFilter(boolean animated) {
		titleArrow.setImageResource(R.drawable.navibar_arrow_down);
		if (animated) {
			filterAlbumPanel.startAnimation(animPushTopOut);
		}
		filterAlbumPanel.setVisibility(View.GONE);
	}

	private void showFilter() {
		titleArrow.setImageResource(R.drawable.navibar_arrow_up);
		filterAlbumPanel.setVisibility(View.VISIBLE);
		filterAlbumPanel.startAnimation(animPushTopIn);
	}

	public void getSelectPicture() {
		// Cleared first so repeated calls don't duplicate entries; the order follows HashMap
		// iteration over albums, not the order of the album list.
		selectImages.clear();
		selectImagesData.clear();
		Iterator<Map.Entry<Integer, ArrayList<CustomGallery>>> iter = PictureAblumMap
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, ArrayList<CustomGallery>> entry = iter.next();
			ArrayList<CustomGallery> customGallery = entry.getValue();
			for (CustomGallery picture : customGallery) {
				if (picture.isSeleted) {
					selectImages.add(picture);
					selectImagesData.add(picture.imageData);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Expects photopageList in the order the pictures were sent, with at least as many entries
		// as selectImages.
		if (requestCode == UPLOAD_PHOTO_EDIT && resultCode == RESULT_OK) {
			ArrayList<ShopImageData> arrayPhotos = data
					.getParcelableArrayListExtra("photopageList");
			if (arrayPhotos != null) {
				for (int i = 0; i < selectImages.size(); i++) {
					// The edit screen returns isSeleted as an int, and any nonzero value counts as
					// selected.
					selectImages.get(i).isSeleted = arrayPhotos.get(i).isSeleted != 0;
					selectImages.get(i).imageData = arrayPhotos.get(i);
					// Every picture sent was selected, so each one deselected there frees a place.
					if (!selectImages.get(i).isSeleted) {
						selectNum--;
					}
				}

			}
			pictureAdapter.notifyDataSetChanged();
		} else if ((resultCode == RESULT_OK)
				&& (requestCode == UploadPhotoUtils.CAMERA_WITH_DATA)) {
			// Collects the current selection first, so the shot is returned together with it.
			getSelectPicture();
			String[] strImgPaths = { UploadPhotoUtils.getImgPath(this,
					requestCode, resultCode, data) };

			for (String path : strImgPaths) {
				ShopImageData imageData = new ShopImageData();
				imageData.oriPath = path;
				imageData.direction = Utils.readPictureDegree(path);
				// Marked selected with the int flag, the same form the edit screen returns.
				imageData.isSeleted = 1;
				selectImagesData.add(imageData);
			}
			selectNum++;
			// A camera shot ends the picker at once and returns it along with the earlier
			// selection.
			Intent intentData = new Intent().putExtra("arrayPhotos",
					selectImagesData);
			setResult(RESULT_OK, intentData);
			finish();

		}
	}

}
