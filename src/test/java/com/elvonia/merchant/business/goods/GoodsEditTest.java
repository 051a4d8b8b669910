/*
 * Runs the goods screens end to end against the stub server: keyword search with history and
 * paging, adding custom goods with pictures, a category and specs, batch adding recommended goods,
 * modifying, shelving and deleting, and recovery from failed picture uploads. Each test logs in
 * first, then acts through the private helpers the way a user would: typing, tapping the title
 * bar's right button, picking and cropping a photo and choosing a category. goods() and api() read
 * the store back over HTTP with the login token, so the assertions check what the screens actually
 * sent to the server.
 */
package com.elvonia.merchant.business.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvonia.merchant.AppTestCase;
import com.elvonia.merchant.R;
import com.elvonia.merchant.business.SplashActivity;
import com.elvonia.merchant.common.ConfigHelper;
import com.elvonia.merchant.common.DiskCache;
import com.elvonia.merchant.common.UserInfoManager;
import com.elvonia.merchant.intent.LKIntentFactory;
import com.elvonia.merchant.photo.ShopImageData;
import com.elvonia.merchant.widget.HorizonImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 14 to 17: searching, adding, batch adding and modifying goods. */
public class GoodsEditTest extends AppTestCase {

	/** The launch screen fetches the config (categories) as on every start. */
	@Before
	public void fetchConfig() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Waits for more than one category, since chooseCategory picks rows by index, up to row 2.
		waitFor(() -> ConfigHelper.category() != null && ConfigHelper.category().length() > 1);
	}

	@Test
	public void keywordSearchKeepsHistoryPagesAndOpensItems() throws Exception {
		login();
		KeySearchActivity search = start("loukoum://keysearch");
		// One row a page: the second result comes from page 2, asked for when the loading row is drawn.
		setField(search, "pageSize", 1);
		// Typing and firing the IME search action starts the query, just as the keyboard's search
		// key would.
		EditText input = search.findViewById(R.id.input);
		input.setText("奶");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = search.findViewById(R.id.listview);
		// Each poll lets a frame pass, because drawing the loading row is what requests the next
		// page. The loop ends once both results are in and no loading row is left.
		waitFor(() -> { frame(); return list.getCount() == 2 && !texts(list).contains("正在加载"); });
		assertEquals("纯牛奶\n牛奶巧克力\n", texts(list));
		// The keyword is saved to the disk cache as a one-element JSON array.
		assertEquals("[\"奶\"]", DiskCache.getJSONArray("goods_keyword_search").toString());

		// Row 0 is already in the store (goodsId 2008), so it opens modifygoods with the goods as
		// JSON. Row 1 is not in the store, so it opens the add screen prefilled with its name and
		// category.
		shadowOf(list).performItemClick(0);
		Intent modify = shadowOf(search).getNextStartedActivity();
		assertEquals("modifygoods", host(modify));
		assertEquals(2008, new JSONObject(modify.getStringExtra("goods")).getInt("goodsId"));
		shadowOf(list).performItemClick(1);
		AddGoodsActivity add = next(search);
		assertEquals("牛奶巧克力", ((TextView) add.findViewById(R.id.item_name).findViewById(R.id.input)).getText().toString());
		assertEquals("休闲零食", sub(add, R.id.item_category));
		spec(((ViewGroup) add.findViewById(R.id.cont_spec)).getChildAt(0), "100g", "9.9", "10");
		done(add);
		waitFor(add::isFinishing);
		// The goods added from a search result is marked standard (1) and keeps the catalogue
		// picture URL.
		assertEquals(1, goods("104").getInt("isStandardGoods"));
		assertEquals(server.baseUrl() + "/pictures/cate1.png", goods("104").getJSONArray("imageUrls").getString(0));

		// A fresh search screen with an empty input lists the history: the keyword row and then
		// the clear-history row.
		KeySearchActivity again = start("loukoum://keysearch");
		ListView history = again.findViewById(R.id.listview);
		frame();
		assertTrue(texts(history).contains("奶\n清除搜索记录"));
		shadowOf(history).performItemClick(2);
		// Confirming the dialog removes the cache key and leaves the adapter empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		frame();
		assertEquals(null, DiskCache.getJSONArray("goods_keyword_search"));
		assertEquals(0, history.getAdapter().getCount());
	}

	@Test
	public void customGoodsWithPicturesCategoryAndSpecIsCreated() throws Exception {
		login();
		AddGoodsActivity add = start("loukoum://addgoods");
		// Each done() on an incomplete form returns the first failing check, in order: pictures,
		// name, category, spec.
		assertEquals("商品图片不能为空", done(add));
		pickPhoto(add, add.findViewById(R.id.cont_image));
		pickPhoto(add, add.findViewById(R.id.cont_image));
		assertEquals("商品名不能为空", done(add));
		type(add.findViewById(R.id.item_name), R.id.input, "手工包子");
		assertEquals("商品类目不能为空", done(add));
		// Category row 2 is the one the server stores under cateId 3, which the API query below
		// filters on.
		chooseCategory(add, add.findViewById(R.id.item_category), 2);
		assertEquals("粮油调味", sub(add, R.id.item_category));
		assertEquals("规格不能为空", done(add));

		// Adding a spec row and leaving it blank fails the spec check again. Deleting it leaves
		// one row, and that row's delete button is hidden.
		add.findViewById(R.id.item_addspec).performClick();
		ViewGroup specs = add.findViewById(R.id.cont_spec);
		spec(specs.getChildAt(0), "6个", "9.5", "20");
		spec(specs.getChildAt(1), "", "", "");
		assertEquals("规格不能为空", done(add));
		specs.getChildAt(1).findViewById(R.id.item_delete).performClick();
		assertEquals(1, specs.getChildCount());
		assertEquals(View.GONE, specs.getChildAt(0).findViewById(R.id.item_delete).getVisibility());

		done(add);
		waitFor(add::isFinishing);
		assertEquals("商品添加成功", lastToast());
		// A successful add also broadcasts the goods_update action.
		assertTrue(broadcast("com.elvonia.merchant.goods_update"));
		JSONObject row = api("/goods?cvsId=1001&cateId=3&pageSize=50")
				.getJSONArray("specList").getJSONObject(0);
		assertEquals("手工包子", row.getString("goodsName"));
		assertEquals("6个", row.getString("specName"));
		assertEquals(9.5, row.getDouble("price"), 0);
		assertEquals(20, row.getInt("stockNum"));
		assertEquals(0, row.getInt("isStandardGoods"));
		// Both picked photos were uploaded; the second URL lies under the server's pictures path.
		assertEquals(2, row.getJSONArray("imageUrls").length());
		assertTrue(row.getJSONArray("imageUrls").getString(1).startsWith(server.baseUrl() + "/pictures/"));
	}

	/** The card is gone when the photo comes back, and the screen is recreated while cropping. */
	@Test
	public void photoCroppedWithoutCardAfterRecreationIsAdded() throws Exception {
		login();
		// Built from an ACTION_VIEW intent directly, so the test keeps the controller and can
		// recreate the screen.
		ActivityController<AddGoodsActivity> c = Robolectric.buildActivity(AddGoodsActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("loukoum://addgoods"))).setup();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		c.get().findViewById(R.id.cont_image).findViewById(R.id.button).performClick();
		Intent pick = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		ShopImageData photo = new ShopImageData();
		photo.oriPath = app.getCacheDir() + "/photo.jpg";
		ArrayList<ShopImageData> photos = new ArrayList<ShopImageData>();
		photos.add(photo);
		// Storage is unmounted before the pick result arrives, and the crop output is then placed
		// in the app's files directory, as asserted next.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("arrayPhotos", photos));
		Intent crop = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(app.getFilesDir().getPath(), new File(out.getPath()).getParent());
		// Recreation replaces the activity, so the crop result goes to a new instance, which must
		// still add the output path.
		AddGoodsActivity add = c.recreate().get();
		shadowOf(add).receiveResult(crop, Activity.RESULT_OK, null);
		assertEquals("[" + out.getPath() + "]", ((HorizonImageView) add.findViewById(R.id.cont_image)).getPaths().toString());
	}

	@Test
	public void checkedRecommendedGoodsWithPriceAndStockAreCreatedTogether() throws Exception {
		login();
		BatchAddGoodsActivity batch = start("loukoum://batchaddgoods");
		ListView list = batch.findViewById(R.id.listview);
		// Waits until the list has drawn more than one row, because the rows' views are used
		// directly below.
		waitFor(() -> list.getChildCount() > 1);
		assertEquals(8, list.getAdapter().getCount());
		View first = list.getChildAt(0), second = list.getChildAt(1);
		assertEquals("牛奶巧克力\n价格\n库存\n99\n", texts(first));
		first.findViewById(R.id.chk).performClick();
		// The price field keeps at most two decimals, so 12.345 becomes 12.34.
		type(first, R.id.edit_price, "12.345");
		assertEquals("12.34", ((TextView) first.findViewById(R.id.edit_price)).getText().toString());
		second.findViewById(R.id.chk).performClick();
		// A checked row with no price is refused with a message that names that row's goods.
		assertEquals("请填写巧克力派的价格", done(batch));
		type(second, R.id.edit_price, "8");
		type(second, R.id.edit_tory, "0");
		// A stock of 0 is refused with its own message.
		assertEquals("巧克力派的库存不能为0", done(batch));
		type(second, R.id.edit_tory, "5");

		done(batch);
		waitFor(batch::isFinishing);
		assertEquals("添加成功", lastToast());
		assertTrue(broadcast("com.elvonia.merchant.goods_update"));
		// Product 104 is the chocolate and 105 the pie. The chocolate keeps its default stock of
		// 99.
		JSONObject chocolate = goods("104"), pie = goods("105");
		assertEquals(12.34, chocolate.getDouble("price"), 0);
		assertEquals(99, chocolate.getInt("stockNum"));
		assertEquals(8, pie.getDouble("price"), 0);
		assertEquals(5, pie.getInt("stockNum"));
		// The store held 20 goods before, and both checked rows were created.
		assertEquals(20 + 2, api("/goods?cvsId=1001").getInt("goodsCount"));
	}

	@Test
	public void customGoodsEditsAllFieldsStandardOnlySpecThenShelfAndDelete() throws Exception {
		login();
		// Product id "0" is the first custom goods, which starts with one picture; pickPhoto adds
		// a second.
		ModifyGoodsActivity custom = modify(goods("0"));
		assertEquals(1, ((HorizonImageView) custom.findViewById(R.id.cont_image)).getPaths().size());
		pickPhoto(custom, custom.findViewById(R.id.cont_image));
		type(custom.findViewById(R.id.item_name), R.id.input, "");
		assertEquals("商品名不能为空", done(custom));
		type(custom.findViewById(R.id.item_name), R.id.input, "虾仁水饺");
		// Category row 0 gives cateId 1 on the server.
		chooseCategory(custom, custom.findViewById(R.id.item_category), 0);
		type(custom.findViewById(R.id.spec), R.id.item_price, "16.8");
		done(custom);
		waitFor(custom::isFinishing);
		assertEquals("商品修改成功", lastToast());
		JSONObject dumpling = goods("0");
		assertEquals("虾仁水饺", dumpling.getString("goodsName"));
		assertEquals(1, dumpling.getInt("cateId"));
		assertEquals(16.8, dumpling.getDouble("price"), 0);
		// The existing picture stays first and the new upload is appended, so there are two URLs.
		assertEquals(server.baseUrl() + "/pictures/cate3.png", dumpling.getJSONArray("imageUrls").getString(0));
		assertEquals(2, dumpling.getJSONArray("imageUrls").length());

		// For standard goods the name is disabled, the category cannot be tapped and there is no
		// add-picture button; only the stock changes.
		ModifyGoodsActivity standard = modify(goods("110"));
		assertFalse(standard.findViewById(R.id.item_name).findViewById(R.id.input).isEnabled());
		assertFalse(standard.findViewById(R.id.item_category).hasOnClickListeners());
		assertEquals(null, standard.findViewById(R.id.cont_image).findViewById(R.id.button));
		type(standard.findViewById(R.id.spec), R.id.item_num, "3");
		done(standard);
		waitFor(standard::isFinishing);
		assertEquals(3, goods("110").getInt("stockNum"));
		assertEquals("纯牛奶", goods("110").getString("goodsName"));

		// Goods that are on the shelf show the take-off-shelf label; tapping it sets status 20 and
		// closes the screen.
		ModifyGoodsActivity shelf = modify(goods("110"));
		assertEquals("下架", ((TextView) shelf.findViewById(R.id.btn_act)).getText().toString());
		shelf.findViewById(R.id.btn_act).performClick();
		waitFor(shelf::isFinishing);
		assertEquals("商品下架成功", lastToast());
		assertEquals(20, goods("110").getInt("status"));

		// Now off the shelf, the button shows the put-on-shelf label. Delete asks for confirmation
		// first, so the screen stays open until the dialog's positive button is tapped.
		ModifyGoodsActivity delete = modify(goods("110"));
		assertEquals("上架", ((TextView) delete.findViewById(R.id.btn_act)).getText().toString());
		delete.findViewById(R.id.btn_del).performClick();
		assertFalse(delete.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(delete::isFinishing);
		assertEquals("商品删除成功", lastToast());
		assertEquals(0, api("/goods?cvsId=1001&productId=110").getInt("goodsCount"));
	}

	@Test
	public void emptySearchWithoutListShowsAnEmptyRowThatIgnoresTaps() throws Exception {
		login();
		// With this flag the server leaves empty lists out of its replies, so the screen must cope
		// with a missing list.
		server.omitEmptyLists = true;
		KeySearchActivity search = start("loukoum://keysearch");
		EditText input = search.findViewById(R.id.input);
		input.setText("无此商品");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = search.findViewById(R.id.listview);
		waitFor(() -> { frame(); return texts(list).equals("搜索结果为空\n"); });
		// Clearing the started activities first means a null afterwards proves the tap on the
		// empty row started nothing.
		shadowOf(search).clearNextStartedActivities();
		shadowOf(list).performItemClick(0);
		assertEquals(null, shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void addRetriedAfterAFailedUploadSendsEachPictureOnce() throws Exception {
		login();
		AddGoodsActivity add = start("loukoum://addgoods");
		pickPhoto(add, add.findViewById(R.id.cont_image));
		pickPhoto(add, add.findViewById(R.id.cont_image));
		type(add.findViewById(R.id.item_name), R.id.input, "手工包子");
		chooseCategory(add, add.findViewById(R.id.item_category), 2);
		spec(((ViewGroup) add.findViewById(R.id.cont_spec)).getChildAt(0), "6个", "9.5", "20");
		// Uploads wait here, so the connection can drop after the first one.
		List<Runnable> uploads = new ArrayList<Runnable>();
		// Upload tasks are queued here instead of being run, so the test decides when each one
		// runs.
		ShadowPausedAsyncTask.overrideExecutor(uploads::add);
		done(add);
		// Running the first upload queues the second, which then runs while the server is stopped
		// and fails.
		uploads.remove(0).run();
		waitFor(() -> uploads.size() == 1);
		server.stop();
		uploads.remove(0).run();
		waitFor(() -> "上传图片失败".equals(lastToast()));
		// restart returns a new server object, and the executor goes back to the default before
		// the retry.
		server = restart(server);
		ShadowPausedAsyncTask.overrideExecutor(null);
		done(add);
		waitFor(add::isFinishing);
		// Exactly two URLs after the retry, so the picture uploaded before the failure was not
		// sent again.
		assertEquals(2, api("/goods?cvsId=1001&cateId=3&pageSize=50").getJSONArray("specList")
				.getJSONObject(0).getJSONArray("imageUrls").length());
	}

	@Test
	public void failedUploadOfModifiedGoodsIsReported() throws Exception {
		login();
		ModifyGoodsActivity custom = modify(goods("0"));
		pickPhoto(custom, custom.findViewById(R.id.cont_image));
		server.stop();
		done(custom);
		waitFor(() -> "上传图片失败".equals(lastToast()));
		// After the failed upload the screen stays open, so nothing was saved.
		assertFalse(custom.isFinishing());
	}

	@Test
	public void standardGoodsWithoutPicturesAreModified() throws Exception {
		login();
		JSONObject milk = goods("110");
		// The picture list is removed from the goods handed to the screen; saving must still leave
		// the server's single picture in place.
		milk.remove("imageUrls");
		ModifyGoodsActivity standard = modify(milk);
		type(standard.findViewById(R.id.spec), R.id.item_num, "3");
		done(standard);
		waitFor(standard::isFinishing);
		assertEquals(3, goods("110").getInt("stockNum"));
		assertEquals(1, goods("110").getJSONArray("imageUrls").length());
	}

	// ---- the user's steps ----

	private static ModifyGoodsActivity modify(JSONObject goods) throws Exception {
		// Builds the modify intent through the app's own intent factory, the way the app itself
		// opens the screen.
		return start(LKIntentFactory.geneModifyGoodsBuilder().setGoods(goods).build());
	}

	/** The store's row of the product (0: the first custom goods), as the goods list has it. */
	private JSONObject goods(String productId) throws Exception {
		// Reads up to 100 rows and matches productId as a string. Returns null when no row
		// matches.
		JSONArray rows = api("/goods?cvsId=1001&pageSize=100").getJSONArray("specList");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("productId").equals(productId)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	/** Taps the title bar's right button and returns the toast. */
	private static String done(Activity a) {
		((ViewGroup) a.findViewById(R.id.title_bar_right_view_container)).getChildAt(0).performClick();
		// Returns the latest toast, which is the form's validation message when a check fails.
		return lastToast();
	}

	private static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	private static String sub(Activity a, int item) {
		return ((TextView) a.findViewById(item).findViewById(R.id.subtitle)).getText().toString();
	}

	private static void spec(View spec, String name, String price, String stock) {
		type(spec, R.id.item_spec, name);
		type(spec, R.id.item_price, price);
		type(spec, R.id.item_num, stock);
	}

	/** Taps the image row's add button, picks one photo and lets the crop program write its output. */
	private static void pickPhoto(Activity a, View images) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int before = ((HorizonImageView) images).getPaths().size();
		images.findViewById(R.id.button).performClick();
		// The picker's result is one photo whose original path is in the cache directory.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("choosephoto", host(pick));
		ShopImageData photo = new ShopImageData();
		photo.oriPath = a.getCacheDir() + "/photo.jpg";
		ArrayList<ShopImageData> photos = new ArrayList<ShopImageData>();
		photos.add(photo);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("arrayPhotos", photos));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// An 8×8 JPEG is written to the crop output path so the screen has a real file to show and
		// upload.
		try (OutputStream os = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		// Exactly one path is added, and it is appended at the old size's index.
		assertEquals(before + 1, ((HorizonImageView) images).getPaths().size());
		String path = ((HorizonImageView) images).getPaths().get(before);
		ImageView tile = images.findViewWithTag(path).findViewById(R.id.image);
		// The tile tagged with the new path must end up holding a bitmap, so the image really
		// loaded.
		waitFor(() -> tile.getDrawable() instanceof BitmapDrawable);
	}

	/** Opens the category list from the item and hands the chosen row back. */
	private static void chooseCategory(Activity a, View item, int row) throws Exception {
		item.performClick();
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		// Starts the category screen from a copy of the requested intent. Tapping a row finishes
		// it, and its result is handed back to the form.
		ChooseCategoryActivity choose = start(new Intent(request));
		shadowOf((ListView) choose.findViewById(R.id.listview)).performItemClick(row);
		assertTrue(choose.isFinishing());
		shadowOf(a).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
	}

	private boolean broadcast(String action) {
		// Checks every broadcast the application has sent so far.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** A GET of the store API as the logged-in merchant. */
	private JSONObject api(String path) throws Exception {
		// A plain GET with the token in the t header; the body is read whole as UTF-8 JSON, and
		// the reply code is not checked.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/store-web/api/v1/store" + path)
				.openConnection();
		c.setRequestProperty("t", UserInfoManager.instance().token());
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Lets a frame pass, so the list lays out and draws its rows. */
	private static void frame() {
		// Advances the main looper 20 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	private static void setField(Object o, String name, Object value) throws Exception {
		// Finds only fields declared on the object's own runtime class, not on its superclasses.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
