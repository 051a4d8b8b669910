/*
 * Covers the merchant's identity form, shop creation and shop modification against the stub
 * server, after the launch screen has loaded cities and tags. newMerchant() seeds a new merchant
 * over the HTTP API, reading the verification code from the server by reflection; login then
 * routes by what is set. Shop sub-screens run through open() and save(), which share the request
 * field. open() stores the intent the form sent, and save() hands the sub-screen's result back to
 * it. So every save must follow its own open, and the form gets each choice as it would on a
 * device.
 */
package com.elvonia.merchant.business.initshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvonia.merchant.AppTestCase;
import com.elvonia.merchant.R;
import com.elvonia.merchant.business.SplashActivity;
import com.elvonia.merchant.business.main.MainActivity;
import com.elvonia.merchant.common.ConfigHelper;
import com.elvonia.merchant.common.UserInfoManager;
import com.elvonia.merchant.photo.ShopImageData;
import com.elvonia.merchant.widget.LKNetworkImageView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

/** Jobs 6, 7 and 8: setting the identity, creating the shop and modifying it. */
public class InitShopTest extends AppTestCase {
	/**
	 * NEW_PHONE is unregistered until newMerchant runs; ID is the 18-character identity typed and
	 * saved.
	 */
	private static final String NEW_PHONE = "13900000001", ID = "110101199003071234";
	/** The intent the shop form sent for its open sub-screen. */
	private Intent request;

	/** The launch screen fetches the config (cities, tags) as on every start. */
	@Before
	public void fetchConfig() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(() -> ConfigHelper.citys() != null);
	}

	@Test
	public void identityTypedTwiceIsSavedThenCreateShopOpens() throws Exception {
		// Registered without a name, so login leads to the identity screen.
		newMerchant(null);
		UserIdInitActivity id = next(login(NEW_PHONE, PASSWORD));
		type(id, R.id.input_name, "李四");
		type(id, R.id.input_id, ID);
		// The confirmation differs by one extra character, so the mismatch toast is shown.
		type(id, R.id.input_id_confirm, ID + "5");
		id.findViewById(R.id.btn_next).performClick();
		assertEquals("你两次输入的身份证号不一致", lastToast());

		type(id, R.id.input_id_confirm, ID);
		id.findViewById(R.id.btn_next).performClick();
		// Saving is asynchronous; waits until the next screen has been started.
		waitFor(() -> shadowOf(id).peekNextStartedActivity() != null);
		assertEquals("addshop", host(shadowOf(id).getNextStartedActivity()));
		assertEquals(ID, UserInfoManager.instance().identity());
		// Logs in over the API to read back the name and ID card number the form stored.
		JSONObject merchant = api("POST", "/merchant/login", null,
				new JSONObject().put("phone", NEW_PHONE).put("password", PASSWORD)).getJSONObject("merchant");
		assertEquals("李四", merchant.getString("name"));
		assertEquals(ID, merchant.getString("idCardNo"));
	}

	@Test
	public void shopCreatedFromEveryScreenIsCachedThenMainTabsShowIt() throws Exception {
		// Registered with a name, so the identity is set and login leads straight to the shop
		// form.
		newMerchant("李四");
		server.omitEmptyLists = true;
		ShopActivity shop = next(login(NEW_PHONE, PASSWORD));
		// The shop phone is prefilled with the login phone.
		assertEquals(NEW_PHONE, input(shop, R.id.item_shop_phone));
		pickLogo(shop);
		String logo = ((LKNetworkImageView) shop.findViewById(R.id.img_shop)).getImageURL();
		assertTrue(logo, logo.startsWith(server.baseUrl() + "/pictures/"));
		type(shop.findViewById(R.id.item_shop_name), R.id.input, "李四水果店");
		// Four tags are chosen but the limit is three; the stored tags are [1,2,3].
		chooseTags(shop, "便利店", "水果生鲜", "烟酒", "日用百货");
		assertEquals("最多只能选三个标签", lastToast());
		type(shop.findViewById(R.id.item_shop_addr), R.id.input, "上海市徐汇区1号");
		type(shop.findViewById(R.id.item_shop_region), R.id.input, "徐家汇");
		chooseRange(shop, 1);
		chooseMoney(shop, "6", "50");
		// The fee subtitle shows both amounts with two decimals.
		assertEquals("商家配送,邮费:6.00元,满50.00包邮", sub(shop, R.id.item_shop_freesend));

		// Clears earlier started activities, so the peek waits for what btn_done starts.
		shadowOf(shop).clearNextStartedActivities();
		shop.findViewById(R.id.btn_done).performClick();
		waitFor(() -> shadowOf(shop).peekNextStartedActivity() != null);
		AddShopSuccessActivity success = next(shop);
		JSONObject store = UserInfoManager.instance().store();
		// The created store is cached with its cvsId; range row 1 is stored as freightArea 2.
		assertEquals(store.getString("cvsId"), UserInfoManager.instance().cvsId());
		assertTrue(store.getLong("cvsId") > 0);
		assertEquals("李四水果店", store.getString("name"));
		assertEquals("[1,2,3]", store.getJSONArray("tags").toString());
		assertEquals(logo, store.getString("imageUrl"));
		assertEquals(2, store.getInt("freightArea"));

		success.findViewById(R.id.btn_done).performClick();
		MainActivity main = next(success);
		// The main screen's goods tab titles itself with the new shop's name.
		assertEquals("李四水果店", goodsTitle(main));
	}

	@Test
	public void createFormRefusesMissingFieldsInCheckOrder() throws Exception {
		login(PHONE, PASSWORD);
		ShopActivity shop = start("loukoum://addshop");
		// Each submit returns the first failing check, in the form's order from logo to
		// free-shipping amount.
		assertEquals("商户图标不能为空", submit(shop));
		pickLogo(shop);
		assertEquals("店铺名不能为空", submit(shop));
		// A name of spaces counts as empty.
		type(shop.findViewById(R.id.item_shop_name), R.id.input, "  ");
		assertEquals("店铺名不能为空", submit(shop));
		type(shop.findViewById(R.id.item_shop_name), R.id.input, "新店");
		type(shop.findViewById(R.id.item_shop_phone), R.id.input, "");
		assertEquals("电话号码不能为空", submit(shop));
		type(shop.findViewById(R.id.item_shop_phone), R.id.input, PHONE);
		assertEquals("请选择标签", submit(shop));
		chooseTags(shop, "烟酒");
		assertEquals("请输入详细地址", submit(shop));
		type(shop.findViewById(R.id.item_shop_addr), R.id.input, "上海市1号");
		assertEquals("小区或商圈不能为空", submit(shop));
		type(shop.findViewById(R.id.item_shop_region), R.id.input, "陆家嘴");
		assertEquals("请选择配送范围", submit(shop));
		chooseRange(shop, 0);
		assertEquals("请选择配送方式", submit(shop));
		// A postage of 0.001 is refused with the postage message, and the same amount as the
		// free-shipping threshold is refused with the threshold message.
		chooseMoney(shop, "0.001", "30");
		assertEquals("请选择邮费", submit(shop));
		chooseMoney(shop, "5", "0.001");
		assertEquals("请选择邮费，满多少包邮", submit(shop));
	}

	@Test
	public void modifiedShopIsFetchedCachedAndRenamesGoodsTab() throws Exception {
		MainActivity main = next(login(PHONE, PASSWORD));
		assertEquals("张三便利店", goodsTitle(main));
		ViewGroup tabs = main.findViewById(R.id.tabview);
		// Tab 2 holds the shop entry; idling runs the fragment change before its view is looked
		// up.
		tabs.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.getFragmentManager().findFragmentByTag("tab2").getView().findViewById(R.id.item_shop).performClick();
		ShopActivity shop = next(main);
		assertEquals("张三便利店", input(shop, R.id.item_shop_name));
		assertEquals("021-55550101", input(shop, R.id.item_shop_phone));
		assertEquals("便利店、24小时营业", sub(shop, R.id.item_shop_tag));
		assertEquals("上海市浦东新区世纪大道100号1楼", input(shop, R.id.item_shop_addr));
		assertEquals("陆家嘴", input(shop, R.id.item_shop_region));
		assertEquals("3公里内", sub(shop, R.id.item_shop_distance));
		// The edit form's fee subtitle has one decimal and no comma after the delivery label,
		// unlike the create form.
		assertEquals("商家配送邮费:5.0元,满39.0包邮", sub(shop, R.id.item_shop_freesend));

		type(shop.findViewById(R.id.item_shop_name), R.id.input, "张三超市");
		shop.findViewById(R.id.btn_done).performClick();
		waitFor(shop::isFinishing);
		assertEquals("修改成功", lastToast());
		assertEquals("张三超市", UserInfoManager.instance().store().getString("name"));
		// The rename is cached locally, stored on the server and shown in the goods tab title.
		assertEquals("张三超市", api("GET", "/1001", UserInfoManager.instance().token(), null).getString("name"));
		assertEquals("张三超市", goodsTitle(main));
	}

	// ---- the user's steps ----

	private static void type(Object in, int id, String text) {
		// Accepts an activity or a view; an activity is searched from its decor view.
		View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
		((TextView) root.findViewById(id)).setText(text);
	}

	private static String input(Activity a, int item) {
		return ((TextView) a.findViewById(item).findViewById(R.id.input)).getText().toString();
	}

	private static String sub(Activity a, int item) {
		return ((TextView) a.findViewById(item).findViewById(R.id.subtitle)).getText().toString();
	}

	private static String submit(ShopActivity shop) {
		shop.findViewById(R.id.btn_done).performClick();
		return lastToast();
	}

	/** Picks one photo, lets the crop program write its output file, and waits for the upload. */
	private static void pickLogo(ShopActivity shop) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shop.findViewById(R.id.cont_shop_icon).performClick();
		Intent pick = shadowOf(shop).getNextStartedActivityForResult().intent;
		assertEquals("choosephoto", host(pick));
		// The logo picker is limited to one photo.
		assertEquals(1, pick.getIntExtra("maxNum", 0));
		ShopImageData photo = new ShopImageData();
		photo.oriPath = shop.getCacheDir() + "/photo.jpg";
		ArrayList<ShopImageData> photos = new ArrayList<ShopImageData>();
		photos.add(photo);
		shadowOf(shop).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("arrayPhotos", photos));

		Intent crop = shadowOf(shop).getNextStartedActivityForResult().intent;
		// The crop request's data is the picked file as a file URI.
		assertEquals(Uri.parse("file://" + photo.oriPath), crop.getData());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes an 8×8 JPEG to the crop output so the form can upload it.
		try (OutputStream os = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		shadowOf(shop).receiveResult(crop, Activity.RESULT_OK, null);
		LKNetworkImageView logo = shop.findViewById(R.id.img_shop);
		// The logo URL is set after the upload, and the caller checks it points under the server's
		// pictures path.
		waitFor(() -> logo.getImageURL() != null);
	}

	/** Taps the item, which opens its screen for a result; returns the opened screen. */
	private <T extends Activity> T open(ShopActivity shop, int item) throws Exception {
		shop.findViewById(item).performClick();
		// Kept for save(), which answers this request with the sub-screen's result.
		request = shadowOf(shop).getNextStartedActivityForResult().intent;
		return start(new Intent(request));
	}

	/** Taps 保存 in the screen's title bar and hands its result back to the shop form. */
	private void save(ShopActivity shop, Activity screen) {
		((ViewGroup) screen.findViewById(R.id.title_bar_right_view_container)).getChildAt(0).performClick();
		// Saving must finish the screen, or there would be no result to pass back.
		assertTrue(screen.isFinishing());
		shadowOf(shop).receiveResult(request, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	private void chooseTags(ShopActivity shop, String... names) throws Exception {
		ShopTagsActivity tags = open(shop, R.id.item_shop_tag);
		ViewGroup grid = tags.findViewById(R.id.grid_tags);
		for (String name : names) {
			for (int i = 0; i < grid.getChildCount(); i++) {
				// Matches a tile's whole text, and every matching tile is tapped; a name with no
				// tile is skipped.
				if (texts(grid.getChildAt(i)).equals(name + "\n")) {
					grid.getChildAt(i).performClick();
				}
			}
		}
		save(shop, tags);
	}

	private void chooseRange(ShopActivity shop, int row) throws Exception {
		DeliveryRangeActivity range = open(shop, R.id.item_shop_distance);
		shadowOf((ListView) range.findViewById(R.id.list)).performItemClick(row);
		save(shop, range);
	}

	/** Chooses the first delivery type and types the postage and the free-shipping amount. */
	private void chooseMoney(ShopActivity shop, String money, String least) throws Exception {
		DeliveryMoneyActivity screen = open(shop, R.id.item_shop_freesend);
		((ViewGroup) screen.findViewById(R.id.delivery_money_layout)).getChildAt(0).performClick();
		type(screen, R.id.input_money, money);
		type(screen, R.id.input_least_money, least);
		save(shop, screen);
	}

	private static String goodsTitle(MainActivity main) {
		((ViewGroup) main.findViewById(R.id.tabview)).getChildAt(1).performClick();
		// Idling runs the tab's fragment change before the title is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) main.getFragmentManager().findFragmentByTag("tab1").getView()
				.findViewById(R.id.title)).getText().toString();
	}

	// ---- state seeded through the server's API ----

	/** Registers NEW_PHONE; with a name, the identity is set too. */
	@SuppressWarnings("unchecked")
	private void newMerchant(String name) throws Exception {
		// Asks the server to issue a verification code for NEW_PHONE.
		api("GET", "/merchant/vericode?phone=" + NEW_PHONE + "&checkPhoneExist=2", null, null);
		// Reads the code from the server's private codes map, keyed by phone.
		Field codes = server.getClass().getDeclaredField("codes");
		codes.setAccessible(true);
		String code = ((Map<String, String>) codes.get(server)).get(NEW_PHONE);
		// Registers with the code, the shared PASSWORD and city 1.
		api("PUT", "/merchant", null, new JSONObject().put("phone", NEW_PHONE)
				.put("verificationCode", code).put("password", PASSWORD).put("cityId", 1));
		if (name != null) {
			// Logs in for a token, then stores the name and ID as the identity.
			String token = api("POST", "/merchant/login", null,
					new JSONObject().put("phone", NEW_PHONE).put("password", PASSWORD)).getString("token");
			api("PUT", "/merchant/info", token, new JSONObject().put("name", name).put("idCardNo", ID));
		}
	}

	private JSONObject api(String method, String path, String token, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/store-web/api/v1/store" + path)
				.openConnection();
		// The token, when given, goes in the t header; a body is sent as UTF-8 JSON.
		c.setRequestMethod(method);
		if (token != null) {
			c.setRequestProperty("t", token);
		}
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// Every reply must carry code 200; the whole reply is the failure message.
		assertEquals(answer.toString(), 200, answer.getInt("code"));
		return answer;
	}
}
