/*
 * Checks what the scan screen opens for a scanned bar code. scan() starts the screen, answers its
 * zxing scan request with a code or a cancel, waits for the screen to finish and returns the
 * intent it started. The test covers a code already in the store, one found only in the catalogue,
 * a cancelled scan, and an unknown code. It then adds goods for the unknown code and scans it
 * again to see it found in the store.
 */
package com.elvonia.merchant.business.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvonia.merchant.AppTestCase;
import com.elvonia.merchant.R;
import com.elvonia.merchant.photo.ShopImageData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** Job 18: a scanned bar code is looked up by bn and opens modify or add goods. */
public class ScanSearchActivityTest extends AppTestCase {

	/** Scans the code (null: the scan is cancelled) and returns what the screen opened. */
	private Intent scan(String code) throws Exception {
		final Activity a = start("loukoum://scansearch");
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		// Clears activities started earlier in the app, so only this scan's intent is returned.
		shadowOf(app).clearNextStartedActivities();
		assertEquals("com.google.zxing.client.android.SCAN", req.intent.getAction());
		// A null code is answered with RESULT_CANCELED; the extra is still attached but holds
		// null.
		shadowOf(a).receiveResult(req.intent, code == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", code));
		waitFor(() -> a.isFinishing());
		// Returns null when the screen started nothing, as in a cancelled scan.
		return shadowOf(a).getNextStartedActivity();
	}

	private static String bn(Intent i) throws Exception {
		return new JSONObject(i.getStringExtra("goods")).getString("bn");
	}

	@Test
	public void foundCodesOpenTheirItemAndAnUnknownCodeIsAddedWithIt() throws Exception {
		login();
		// A store code opens modifygoods for goodsId 2001; a catalogue-only code opens addgoods
		// carrying that bn.
		Intent store = scan("6900000020001");
		assertEquals("modifygoods", host(store));
		assertEquals(2001, new JSONObject(store.getStringExtra("goods")).getLong("goodsId"));
		Intent catalogue = scan("6900000020149");
		assertEquals("addgoods", host(catalogue));
		assertEquals("6900000020149", bn(catalogue));
		assertEquals(null, scan(null));

		// An unknown code also opens addgoods; the test then fills that form and saves it.
		Intent unknown = scan("6911111111111");
		assertEquals("addgoods", host(unknown));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final AddGoodsActivity add = start(unknown);
		add.findViewById(R.id.cont_image).findViewById(R.id.button).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals("choosephoto", host(pick));
		ShopImageData photo = new ShopImageData();
		photo.oriPath = "/sdcard/picked.png";
		ArrayList<ShopImageData> photos = new ArrayList<ShopImageData>();
		photos.add(photo);
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("arrayPhotos", photos));
		Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 144×144 PNG is written to the crop output path through the JVM's ImageIO.
		ImageIO.write(new BufferedImage(144, 144, BufferedImage.TYPE_INT_RGB), "png", new File(out.getPath()));
		shadowOf(add).receiveResult(crop, Activity.RESULT_OK, null);
		// The category screen's result is answered directly with a category JSON instead of
		// running that screen.
		add.findViewById(R.id.item_category).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("category", "{\"id\":1,\"name\":\"休闲零食\"}"));
		((TextView) add.findViewById(R.id.item_name).findViewById(R.id.input)).setText("手工麻花");
		((TextView) add.findViewById(R.id.item_spec)).setText("200g");
		((TextView) add.findViewById(R.id.item_price)).setText("8");
		((TextView) add.findViewById(R.id.item_num)).setText("10");
		((ViewGroup) add.findViewById(R.id.title_bar_right_view_container)).getChildAt(0).performClick();
		// Once saved, the same code is found in the store, so a new scan opens modifygoods with
		// the code as its bn.
		waitFor(() -> add.isFinishing());
		assertEquals("商品添加成功", lastToast());
		Intent again = scan("6911111111111");
		assertEquals("modifygoods", host(again));
		assertEquals("6911111111111", bn(again));
	}
}
