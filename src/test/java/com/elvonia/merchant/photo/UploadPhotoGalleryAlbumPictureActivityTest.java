/*
 * Runs the photo picker against an in-process media store and three generated PNG files of
 * different sizes. The Media provider answers the album query and each album's picture query, and
 * the static latch gate can hold the Screenshots query to make one load slow. open() registers the
 * provider, starts the picker on Camera and waits for both lists to fill. The tests then tap grid
 * cells and check toasts, selection marks, the editor round trip and the arrayPhotos list returned
 * after a photo is taken.
 */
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
import android.os.Handler;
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
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Job 23: albums from the media store, picking up to maxNum, taking a photo, arrayPhotos back. */
public class UploadPhotoGalleryAlbumPictureActivityTest extends AppTestCase {

	/**
	 * Static so the Media provider, which the framework creates, can read the paths open() writes.
	 */
	static String big, small, other;
	/** Holds the query of album "Screenshots" while closed. */
	static CountDownLatch gate = new CountDownLatch(0);

	/** The media store: album "Camera" (bucket 1) holds small and big, "Screenshots" (bucket 2) holds other. */
	public static class Media extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor's columns are the caller's projection, so each row's values must follow
			// the picker's projection order.
			MatrixCursor c = new MatrixCursor(projection);
			// A four-column projection is taken as the album query. Each row gives a bucket id, a
			// cover path, a picture count and a name, so the counts 1 and 2 match the rows
			// answered below.
			if (projection.length == 4) {
				c.addRow(new Object[] { 2, other, 1, "Screenshots" });
				c.addRow(new Object[] { 1, big, 2, "Camera" });
			} else if (selection.equals("bucket_id=1")) {
				c.addRow(new Object[] { small, 11 });
				c.addRow(new Object[] { big, 10 });
			} else {
				// Any other picture query is Screenshots and waits on gate, for at most 5 s. An
				// interrupt is swallowed and the row is still returned.
				try {
					gate.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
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

	/**
	 * Writes a blank square PNG of side pixels. The sides 200, 100 and 150 let the picker's size
	 * rule refuse small while accepting the others.
	 */
	private String image(String name, int side) throws Exception {
		File f = new File(app.getCacheDir(), name);
		ImageIO.write(new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB), "png", f);
		return f.getPath();
	}

	/** Taps a grid cell and returns its view. */
	private View tap(GridView grid, int position) {
		// A grid's children are only its visible cells, so the position is made relative to the
		// first visible one.
		View v = grid.getChildAt(position - grid.getFirstVisiblePosition());
		grid.performItemClick(v, position, position);
		// Runs what the click posted before the caller reads the cell's marks or the toast.
		shadowOf(Looper.getMainLooper()).idle();
		return v;
	}

	/** Waits until a picture loader has handed its list to the screen's handler, which has not run yet. */
	private static void loaded(Activity a) throws Exception {
		// Reads the screen's private handler by reflection; message 20 is the one carrying a
		// loaded list.
		Field f = a.getClass().getDeclaredField("handler");
		f.setAccessible(true);
		// Polls every 10 ms for up to 500 tries, about 5 s, and returns without failing on
		// timeout, leaving the caller's asserts to fail instead.
		for (int i = 0; i < 500 && !((Handler) f.get(a)).hasMessages(20); i++)
			Thread.sleep(10);
	}

	/** Opens the picker on album "Camera". */
	private Activity open(int maxNum) throws Exception {
		login();
		big = image("big.png", 200);
		small = image("small.png", 100);
		other = image("other.png", 150);
		// Registering under MediaStore.AUTHORITY routes the picker's media store queries to Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

		final Activity a = start(LKIntentFactory.geneChoosePhotoBuilder().setMaxNum(maxNum).build());
		final ListView albums = (ListView) a.findViewById(R.id.filter_list);
		final GridView grid = (GridView) a.findViewById(R.id.gridGallery);
		// The grid's first cell starts the camera, so Camera's two pictures make three cells.
		waitFor(() -> albums.getCount() == 2 && grid.getChildCount() == 3);
		return a;
	}

	/** Screenshots is chosen, its query held, then Camera: the grid changes on the main thread only, to Camera. */
	@Test
	public void albumsChosenQuicklyShowTheLastOnTheMainThread() throws Exception {
		Activity a = open(2);
		ListView albums = (ListView) a.findViewById(R.id.filter_list);
		GridView grid = (GridView) a.findViewById(R.id.gridGallery);
		// A closed latch makes the Screenshots query block until countDown.
		gate = new CountDownLatch(1);
		albums.performItemClick(null, 1, 1);
		// Screenshots (position 1) is chosen first and Camera (position 0) right after, so
		// Camera's load finishes first.
		albums.performItemClick(null, 0, 0);
		// Waits for Camera's list, the only one that can arrive while Screenshots is held.
		loaded(a);
		shadowOf(Looper.getMainLooper()).idle();
		// Releases Screenshots, whose list then arrives after Camera's.
		gate.countDown();
		loaded(a);
		// Screenshots' list now sits unhandled, so the grid must not have changed off the main
		// thread.
		assertEquals(3, grid.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		// After the late list is handled the grid still shows Camera's three cells.
		assertEquals(3, grid.getAdapter().getCount());
	}

	/** A picture deselected in the editor frees its place for another pick. */
	@Test
	public void pictureDeselectedInTheEditorFreesItsPlace() throws Exception {
		// With a limit of 1, big picked at position 2 fills the only place.
		Activity a = open(1);
		GridView grid = (GridView) a.findViewById(R.id.gridGallery);
		tap(grid, 2);
		a.findViewById(R.id.edit).performClick();
		Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
		ArrayList<ShopImageData> pages = edit.getParcelableArrayListExtra("pageList");
		// Clears the page's selection as the editor would, then sends it back under
		// "photopageList".
		pages.get(0).isSeleted = 0;
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("photopageList", pages));
		// VISIBLE proves the place was freed. If the deselection were ignored, this tap would
		// unselect big (GONE). If it were applied without freeing the place, the limit would be
		// hit.
		assertEquals(View.VISIBLE, tap(grid, 2).findViewById(R.id.imgQueueMultiSelected).getVisibility());
	}

	@Test
	public void picksAcrossAlbumsUpToMaxThenTakesAPhoto() throws Exception {
		final Activity a = open(2);
		final ListView albums = (ListView) a.findViewById(R.id.filter_list);
		final GridView grid = (GridView) a.findViewById(R.id.gridGallery);
		assertEquals("Camera (2)", ((CustomGallery) albums.getItemAtPosition(0)).sdcardName);

		// Position 1 is small, 100 px, which is refused with a toast.
		tap(grid, 1);
		assertEquals("图片尺寸太小，请重新选择", lastToast());
		assertEquals(View.VISIBLE, tap(grid, 2).findViewById(R.id.imgQueueMultiSelected).getVisibility());

		// Opens the album list so the next click changes albums.
		a.findViewById(R.id.title_main).performClick();
		albums.performItemClick(null, 1, 1);
		waitFor(() -> grid.getChildCount() == 2);
		// Picks other, filling the two places.
		tap(grid, 1);
		// Position 0 is the camera cell, refused while both places are taken.
		tap(grid, 0);
		assertEquals("最多可以选择 2 张图片", lastToast());
		// Tapping a picked picture again unselects it.
		assertEquals(View.GONE, tap(grid, 1).findViewById(R.id.imgQueueMultiSelected).getVisibility());

		// One place is free now, so the camera cell starts the capture intent.
		tap(grid, 0);
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No camera app runs, so the photo is written to the EXTRA_OUTPUT file by hand. The result
		// then carries no data intent, since the photo is already in that file.
		ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);

		// Taking a photo ends the picker at once with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		ArrayList<ShopImageData> photos = shadowOf(a).getResultIntent().getParcelableArrayListExtra("arrayPhotos");
		// Only big and the photo are returned, in that order, because other was unselected.
		assertEquals(2, photos.size());
		assertEquals(big, photos.get(0).oriPath);
		assertEquals(out.getPath(), photos.get(1).oriPath);
	}
}
