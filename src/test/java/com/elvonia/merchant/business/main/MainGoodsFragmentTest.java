/*
 * Tests the goods tab's list as a paged adapter fed by the server. It starts with a first page
 * plus a loading row and loads the rest on scroll. It shows a retry row when the server is down
 * and reloads on the goods_update broadcast. Filtering by status and category can narrow it down
 * to the empty row. home() waits for the goods status config that the splash loads before logging
 * in. pick() opens a filter by its view tag and clicks an entry in the list inside the dialog that
 * opens.
 */
package com.elvonia.merchant.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvonia.merchant.AppTestCase;
import com.elvonia.merchant.R;
import com.elvonia.merchant.business.SplashActivity;
import com.elvonia.merchant.common.ConfigHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 12: the goods tab's paged list, its filters, the empty and retry rows, goods_update. */
public class MainGoodsFragmentTest extends AppTestCase {

	/** Launches as the user does (config fetched by the splash), logs in and opens the main tabs. */
	private MainActivity home() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(() -> ConfigHelper.goodsStatus() != null);
		return next(login(PHONE, PASSWORD));
	}

	/** Opens the filter of that tag and picks the entry at position. */
	private static void pick(View root, String tag, int position) {
		root.findViewWithTag(tag).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView items = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog()
				.findViewById(R.id.filter_content)).getChildAt(0);
		// Calling performItemClick on the ListView runs its item listener, so the choice is
		// applied as a user's tap would apply it.
		items.performItemClick(items.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pagesFiltersRetriesAndReloadsTheGoods() throws Exception {
		MainActivity home = home();
		((ViewGroup) home.findViewById(R.id.tabview)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View root = home.getFragmentManager().findFragmentByTag("tab1").getView();
		final ListView list = (ListView) root.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() > 1);
		// 15 of the 20 spec rows and a loading row; scrolling to it loads the rest
		assertEquals(16, list.getAdapter().getCount());
		assertEquals("手工水饺 20只\n￥15.0\n总销量 0 件\n库存 12 件\n", texts(list.getChildAt(0)));
		// Selecting position 15 brings the loading row on screen, which asks for the next page; 15
		// loaded plus 5 more gives the 20 rows.
		list.setSelection(15);
		waitFor(() -> list.getAdapter().getCount() == 20);

		// With the server stopped, the broadcast's reload fails and the list falls back to a
		// single retry row.
		server.stop();
		app.sendBroadcast(new Intent("com.elvonia.merchant.goods_update"));
		waitFor(() -> texts(list).contains("重试"));
		assertEquals(1, list.getAdapter().getCount());
		// restart returns a new server object, so the field is reassigned before the retry button
		// is tapped; the reload brings back the first page of 16 rows.
		server = restart(server);
		list.getChildAt(0).findViewById(R.id.button).performClick();
		waitFor(() -> list.getAdapter().getCount() == 16);

		pick(root, "status", 2);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// The filter bar now shows the chosen status label next to the category label.
		assertEquals("已下架\n全部\n", texts(root.findViewById(R.id.filterBar)));
		assertTrue(texts(list).startsWith("牙膏 140g"));
		pick(root, "category", 5);
		waitFor(() -> texts(list).equals("当前商品为空,点击添加商品\n"));
		list.getChildAt(0).performClick();
		// The empty row is clickable and opens addgoodstype.
		assertEquals("addgoodstype", host(shadowOf(home).getNextStartedActivity()));
	}

	@Test
	public void pageWithoutListShowsTheEmptyRowThatOpensNoGoods() throws Exception {
		MainActivity home = home();
		// omitEmptyLists makes the server leave the list out of empty pages. The fragment still
		// shows the empty row, but tapping it then starts nothing.
		server.omitEmptyLists = true;
		((ViewGroup) home.findViewById(R.id.tabview)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View root = home.getFragmentManager().findFragmentByTag("tab1").getView();
		final ListView list = (ListView) root.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() > 1);
		pick(root, "status", 2);
		pick(root, "category", 5);
		waitFor(() -> texts(list).equals("当前商品为空,点击添加商品\n"));
		// Any queued intent is cleared, so the null check covers only the tap on the empty row.
		shadowOf(home).clearNextStartedActivities();
		shadowOf(list).performItemClick(0);
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}
}
