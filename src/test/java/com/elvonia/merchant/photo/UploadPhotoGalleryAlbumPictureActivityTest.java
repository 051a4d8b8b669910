package com.elvonia.merchant.photo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.elvonia.merchant.AppTestCase;
import com.elvonia.merchant.R;
import com.elvonia.merchant.intent.LKIntentFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** Job 23: albums from the media store, picking up to maxNum, taking a photo, arrayPhotos back. */
public class UploadPhotoGalleryAlbumPictureActivityTest extends AppTestCase {

	static String big, small, other;

	/** The media store: album "Camera" (bucket 1) holds small and big, "Screenshots" (bucket 2) holds other. */
	public static class Media extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			if (projection.length == 4) {
				c.addRow(new Object[] { 2, other, 1, "Screenshots" });
				c.addRow(new Object[] { 1, big, 2, "Camera" });
			} else if (selection.equals("bucket_id=1")) {
				c.addRow(new Object[] { small, 11 });
				c.addRow(new Object[] { big, 10 });
			} else {
				c.addRow(new Object[] { other, 20 });
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private String image(String name, int side) throws Exception {
		File f = new File(app.getCacheDir(), name);
		ImageIO.write(new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB), "png", f);
		return f.getPath();
	}

	/** Taps a grid cell and returns its view. */
	private View tap(GridView grid, int position) {
		View v = grid.getChildAt(position - grid.getFirstVisiblePosition());
		grid.performItemClick(v, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return v;
	}

	@Test
	public void picksAcrossAlbumsUpToMaxThenTakesAPhoto() throws Exception {
		login();
		big = image("big.png", 200);
		small = image("small.png", 100);
		other = image("other.png", 150);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

		final Activity a = start(LKIntentFactory.geneChoosePhotoBuilder().setMaxNum(2).build());
		final ListView albums = (ListView) a.findViewById(R.id.filter_list);
		final GridView grid = (GridView) a.findViewById(R.id.gridGallery);
		waitFor(() -> albums.getCount() == 2 && grid.getChildCount() == 3);
		assertEquals("Camera (2)", ((CustomGallery) albums.getItemAtPosition(0)).sdcardName);

		tap(grid, 1);
		assertEquals("图片尺寸太小，请重新选择", lastToast());
		assertEquals(View.VISIBLE, tap(grid, 2).findViewById(R.id.imgQueueMultiSelected).getVisibility());

		a.findViewById(R.id.title_main).performClick();
		albums.performItemClick(null, 1, 1);
		waitFor(() -> grid.getChildCount() == 2);
		tap(grid, 1);
		tap(grid, 0);
		assertEquals("最多可以选择 2 张图片", lastToast());
		assertEquals(View.GONE, tap(grid, 1).findViewById(R.id.imgQueueMultiSelected).getVisibility());

		tap(grid, 0);
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);

		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		ArrayList<ShopImageData> photos = shadowOf(a).getResultIntent().getParcelableArrayListExtra("arrayPhotos");
		assertEquals(2, photos.size());
		assertEquals(big, photos.get(0).oriPath);
		assertEquals(out.getPath(), photos.get(1).oriPath);
	}
}
