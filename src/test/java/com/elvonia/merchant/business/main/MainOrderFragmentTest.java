/*
 * Tests the orders tab on the main screen and the row kinds its list and the goods list report.
 * The first test loads a page of 15 plus a loading row, loads the rest on scroll and opens one
 * order's detail. The second reads the adapters' items, which are ListAdapter's row-kind constants
 * compared by identity. It drives them through the paging states by holding the server's lock,
 * stopping and restarting the server, and emptying its orders by reflection. list() finds a tab's
 * ListView through the fragment tagged tab0 or tab1.
 */
package com.elvonia.merchant.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import com.elvonia.merchant.AppTestCase;
import com.elvonia.merchant.R;
import com.elvonia.merchant.business.SplashActivity;
import com.elvonia.merchant.business.order.OrderDetailActivity;
import com.elvonia.merchant.common.ConfigHelper;
import com.elvonia.merchant.common.ListAdapter;
import com.elvonia.stub.StoreApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;

/** Job 10: the orders tab's paged list; the row kinds of the orders and goods lists. */
public class MainOrderFragmentTest extends AppTestCase {

	private static ListView list(MainActivity home, int tab) {
		return (ListView) home.getFragmentManager().findFragmentByTag("tab" + tab).getView()
				.findViewById(R.id.list);
	}

	@Test
	public void listsTheOrdersPagedAndOpensOne() throws Exception {
		MainActivity home = next(login(PHONE, PASSWORD));
		final ListView list = list(home, 0);
		waitFor(() -> list.getAdapter().getCount() > 1);
		// 15 of the 24 orders and a loading row; scrolling to it loads the rest
		assertEquals(16, list.getAdapter().getCount());
		assertEquals("订单号：\n20240601000001\n待发货\n买家：\n李雷\n合计：\n\uffe517.50\n",
				texts(list.getChildAt(0)));
		// Bringing the loading row at 15 on screen loads the other nine orders: 15 + 9 = 24.
		list.setSelection(15);
		waitFor(() -> list.getAdapter().getCount() == 24);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The list is scrolled back to 0 so that child 2 is position 2, the third order; its
		// detail shows the number ending in 3.
		list.performItemClick(list.getChildAt(2), 2, 0);
		OrderDetailActivity detail = next(home);
		assertEquals("20240601000003", texts(detail.findViewById(R.id.text_orderid)).trim());
		assertEquals("\uffe578.90", texts(detail.findViewById(R.id.text_money)).trim());
	}

	/**
	 * Loading before the first page, a trailing loading row while fewer than the total are loaded,
	 * retry after a failed page, empty at 0; the orders and goods lists alike.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void rowsFollowThePagingState() throws Exception {
		// The splash runs first so the goods status config is loaded before the goods tab opens.
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(() -> ConfigHelper.goodsStatus() != null);
		Activity login = login(PHONE, PASSWORD);
		MainActivity home;
		// the replacement answers nothing while it is held
		synchronized (server) {
			home = next(login);
			tab(home, 1);
			// Checking both tabs inside the block means each list can only be in its
			// before-first-page state, a lone LOADING row.
			assertEquals(1, list(home, 0).getAdapter().getCount());
			assertSame(ListAdapter.LOADING, list(home, 0).getAdapter().getItem(0));
			assertEquals(1, list(home, 1).getAdapter().getCount());
			assertSame(ListAdapter.LOADING, list(home, 1).getAdapter().getItem(0));
		}
		final Adapter goods = list(home, 1).getAdapter();
		waitFor(() -> goods.getCount() == 16);
		// Items 0 to 14 are data, and item 15 is the trailing loading row standing for the five
		// goods not yet loaded.
		assertSame(ListAdapter.DATA, goods.getItem(14));
		assertSame(ListAdapter.LOADING, goods.getItem(15));

		tab(home, 0);
		final ListView list = list(home, 0);
		waitFor(() -> list.getAdapter().getCount() == 16);
		assertSame(ListAdapter.LOADING, list.getAdapter().getItem(15));
		server.stop();
		// Bringing the loading row on screen asks for page two, which fails with the server
		// stopped. The row turns to RETRY and the count stays at 16.
		list.setSelection(15);
		waitFor(() -> list.getAdapter().getItem(15) == ListAdapter.RETRY);
		assertEquals(16, list.getAdapter().getCount());
		assertEquals("网络连接失败，请检查网络设置\n重试\n", texts(list.getChildAt(list.getChildCount() - 1)));
		server = restart(server);
		// The last visible child is the retry row; tapping it loads the other nine orders.
		list.getChildAt(list.getChildCount() - 1).performClick();
		waitFor(() -> list.getAdapter().getCount() == 24);
		assertSame(ListAdapter.DATA, list.getAdapter().getItem(23));
		// getView is called directly because row 23 need not be on screen; the second line of its
		// text is the order number.
		assertEquals("20240601000024", texts(list.getAdapter().getView(23, null, list)).split("\\n")[1]);

		Field orders = StoreApiServer.class.getDeclaredField("orders");
		orders.setAccessible(true);
		((List<Object>) orders.get(server)).clear();
		final ListView empty = list((MainActivity) start("loukoum://home"), 0);
		waitFor(() -> empty.getAdapter().getItem(0) == ListAdapter.EMPTY);
		assertEquals(1, empty.getAdapter().getCount());
		assertEquals("当前没有订单\n", texts(empty.getChildAt(0)));
	}

	private static void tab(MainActivity home, int index) {
		((ViewGroup) home.findViewById(R.id.tabview)).getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
