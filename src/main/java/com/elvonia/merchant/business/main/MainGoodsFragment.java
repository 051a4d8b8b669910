/*
 * Shows the store's goods as a paged list filtered by status and category. onCreateView adds the
 * filter fragment, asks for the store's categories, and binds an adapter whose rows are derived
 * from list, allCount and errorMsg. Drawing the loading row is what fetches the next page, so
 * every reload starts with reset followed by notifyDataSetChanged. Both request types report to
 * this fragment's onSucceed and onFailed, which route by comparing the request against reqShopList
 * and reqCategory. Broadcasts for goods or store changes trigger a reload or a title refresh.
 */
package com.elvonia.merchant.business.main;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elvonia.common.Log;
import com.elvonia.merchant.R;
import com.elvonia.merchant.application.LKApplication;
import com.elvonia.merchant.broadcast.LKBroadCast;
import com.elvonia.merchant.common.BaseFragment;
import com.elvonia.merchant.common.ConfigHelper;
import com.elvonia.merchant.common.ListAdapter;
import com.elvonia.merchant.common.UserInfoManager;
import com.elvonia.merchant.data.CateIds;
import com.elvonia.merchant.data.GoodsList;
import com.elvonia.merchant.fragment.AbstractFilterFragment;
import com.elvonia.merchant.fragment.MultiFilterFragment;
import com.elvonia.merchant.intent.LKIntentFactory;
import com.elvonia.merchant.request.RequestShopList;
import com.elvonia.merchant.request.RequestStoreCategory;
import com.elvonia.merchant.widget.GoodsItem;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainGoodsFragment extends BaseFragment implements
		IRequestListener<Object>, AbstractFilterFragment.OnFilterItemClickListener {
	private static final String TAG = "MainGoodsFragment";
	private MultiFilterFragment filter;
	/** 商品状态，商品分类 */
	private JSONObject curStatus, curCategory;
	/** 列表 */
	private ListView listView;
	private Adapter adapter;
	private TextView textAdd;
	private RequestStoreCategory reqCategory;

	/** 标题 */
	private TextView title;
	/**
	 * Registered in onCreateView and unregistered in onDestroyView. A goods update refetches
	 * categories and restarts the list from page one, while a store update only rewrites the title
	 * from the stored store name.
	 */
	final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (LKBroadCast.BROADCAST_GOODS_UPDATE.equals(intent.getAction())) {
				requestCategory();
				reset();
				adapter.notifyDataSetChanged();
			} else if (LKBroadCast.BROADCAST_STORE_UPDATE.equals(intent
					.getAction())) {
				title.setText(UserInfoManager.instance().store()
						.optString("name"));
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_main_goods, container, false);

		// The filter goes into the activity's fragment manager under cont_filter, and its clicks
		// come back through onFilterItemClick.
		FragmentTransaction tran = getActivity().getFragmentManager()
				.beginTransaction();
		filter = new MultiFilterFragment();
		tran.add(R.id.cont_filter, filter, "filter").commit();
		filter.setOnFilterItemClickListener(this);

		title = (TextView) view.findViewById(R.id.title);
		title.setText(UserInfoManager.instance().store().optString("name"));
		textAdd = (TextView) view.findViewById(R.id.text_right);
		textAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = LKIntentFactory.geneAddGoodsTypeBuilder()
						.build();
				startActivity(intent);

			}
		});

		// Started before the adapter exists; its response is what fills the filter bar through
		// updateFilterNav.
		requestCategory();
		listView = (ListView) view.findViewById(R.id.list);
		adapter = new Adapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only DATA rows map to list entries, so taps on loading, retry or empty rows are
				// ignored.
				if (adapter.getItem(position) != ListAdapter.DATA) {
					return;
				}
				JSONObject obj = list.get(position);
				Intent i = LKIntentFactory.geneModifyGoodsBuilder()
						.setGoods(obj).build();
				startActivity(i);
			}
		});

		IntentFilter goodsIntentFilter = new IntentFilter(
				LKBroadCast.BROADCAST_GOODS_UPDATE);
		IntentFilter storeIntentFilter = new IntentFilter(
				LKBroadCast.BROADCAST_STORE_UPDATE);
		getActivity().registerReceiver(receiver, goodsIntentFilter);
		getActivity().registerReceiver(receiver, storeIntentFilter);
		return view;
	}

	/** 更新筛选导航 */
	private void updateFilterNav() {

		// Categories stored in UserInfoManager take priority; the config list is used only when
		// none are stored.
		JSONArray status = ConfigHelper.goodsStatus();
		JSONArray category = UserInfoManager.instance().storeCates();
		if (category == null) {
			category = ConfigHelper.category();
		}
		filter.setNavs(status, category);
		// Each selection defaults to the first entry only while nothing is chosen, so a user's
		// choice survives a later category refresh.
		if (curStatus == null && status != null) {
			curStatus = status.optJSONObject(0);
		}
		if (curCategory == null && category != null) {
			curCategory = category.optJSONObject(0);
		}

		filter.updateCurrentNavs(curStatus, curCategory);
	}

	private void requestCategory() {
		if (reqCategory != null) {
			reqCategory.cancel();
		}
		RequestStoreCategory.Input input = RequestStoreCategory.getRawInput();
		// cvsId must be numeric text, or Integer.parseInt throws.
		input.mCvsId = Integer.parseInt(UserInfoManager.instance().cvsId());

		reqCategory = new RequestStoreCategory(input, getActivity(),
				CateIds.class);
		super.sendJsonRequest(reqCategory, this);
	}

	class Adapter extends ListAdapter {

		@Override
		public int getCount() {
			// An allCount of -1 (not loaded) or 0 (empty) shows a single row. Otherwise a footer
			// row is added while fewer items than allCount are held: with allCount 40 and 15 items
			// the count is 16, and at 40 items it is 40.
			return allCount <= 0 ? 1 : list.size() < allCount ? list.size() + 1
					: list.size();
		}

		@Override
		public Object getItem(final int position) {
			// 未加载或列表末尾：按是否出错显示加载或重试
			if (allCount < 0 || (allCount > 0 && position == list.size())) {
				// With no error the footer is LOADING, which getView turns into a page fetch;
				// after a failure it becomes RETRY.
				return TextUtils.isEmpty(errorMsg) ? LOADING : RETRY;
			}

			// Any other position with a positive allCount is a real item.
			return allCount == 0 ? EMPTY : DATA;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Object obj = getItem(position);
			if (obj == LOADING) {
				// Every draw of the loading row calls loadNext, which cancels the previous page
				// request, so repeated redraws still leave one fetch outstanding.
				loadNext(currentPage);
				return getLoadingItem(parent, "正在加载...");
			}

			if (obj == EMPTY) {
				return getEmptyItem(parent, "当前商品为空,点击添加商品",
						R.drawable.icon_empty_products, new IEmptyClick() {

							@Override
							public void onEmptyClick() {
								Intent intent = LKIntentFactory
										.geneAddGoodsTypeBuilder().build();
								startActivity(intent);
							}
						});
			}

			if (obj == RETRY) {
				return getRetryItem(parent, errorMsg, new IRetry() {

					@Override
					public void retry() {
						// Clearing errorMsg turns the footer back into LOADING, and the redraw
						// fetches the same currentPage again.
						errorMsg = null;
						adapter.notifyDataSetChanged();
					}
				});
			}

			GoodsItem item = null;
			// A recycled view is reused only when it is tagged DATA; loading, empty and retry
			// views come from other builders and are replaced.
			if (convertView == null || convertView.getTag() != DATA) {
				convertView = item = new GoodsItem(parent.getContext());
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(lp);
				convertView.setTag(DATA);
			} else {
				item = (GoodsItem) convertView;
			}

			item.update(list.get(position));
			return item;
		}

	}

	private RequestShopList reqShopList;

	/**
	 * 加载指定页的商品列表
	 */
	private void loadNext(int pageNum) {
		if (reqShopList != null) {
			reqShopList.cancel();
		}

		RequestShopList.Input input = RequestShopList.getRawInput();
		input.mPageNum = pageNum;
		input.mPageSize = pageSize;
		// A missing selection sends 0 for category and status.
		input.mCateId = curCategory == null ? 0 : curCategory.optInt("id");
		input.mStatus = curStatus == null ? 0 : curStatus.optInt("id");
		input.mCvsId = Integer.parseInt(UserInfoManager.instance().cvsId());

		reqShopList = new RequestShopList(input, LKApplication.instance(),
				GoodsList.class);
		super.sendJsonRequest(reqShopList, this);
	}

	/**
	 * Each page asks for 15 items; currentPage starts at 1 and advances by one after each
	 * successful page.
	 */
	private int pageSize = 15;
	private int currentPage = 1;
	// 列表数据
	private ArrayList<JSONObject> list = new ArrayList<JSONObject>();
	/** 总条数 */
	private int allCount = -1;
	/** 错误信息 */
	private String errorMsg;

	private void reset() {
		currentPage = 1;
		list.clear();
		allCount = -1;
		errorMsg = null;
	}

	@Override
	public void onFilterItemClick(JSONObject status, JSONObject category) {
		// Returns early when both the status and category ids equal the stored ones, so
		// reselecting the current filter does not reload.
		if (status.optString("id").equals(curStatus.opt("id"))
				&& category.optString("id").equals(curCategory.opt("id"))) {
			return;
		}

		curStatus = status;
		curCategory = category;
		// Clearing state and notifying puts the single loading row on screen, which fetches page 1
		// with the new filter.
		reset();
		adapter.notifyDataSetChanged();
	}

	/** 数据通用处理方法 */
	public void handleRequestSucceed(BaseRequest request, JSONObject response) {
		if (request == reqShopList) {
			reqShopList = null;
			// goodsCount becomes the total, and items accumulate across pages in arrival order.
			// For example, page 1 returning 15 of 40 leaves 15 items and currentPage 2, and the
			// footer row then loads page 2.
			allCount = response.optInt("goodsCount");
			JSONArray arr = response.optJSONArray("specList");
			// The page advances even when specList is missing; in that case nothing is added.
			currentPage++;
			int size = arr == null ? 0 : arr.length();
			for (int i = 0; i < size; i++) {
				list.add(arr.optJSONObject(i));
			}
			adapter.notifyDataSetChanged();
		} else if (request == reqCategory) {
			reqCategory = null;
			JSONArray cates = response.optJSONArray("cateIds");
			// The fetched category ids are stored first, so that updateFilterNav reads them from
			// UserInfoManager.
			UserInfoManager.instance().updateCategory(cates);
			updateFilterNav();
			return;
		}
	}

	/** 各种请求通用处理方法 */
	public void handleRequestFailed(BaseRequest request, String errorMsg) {
		if (request == reqShopList) {
			reqShopList = null;
			// The error turns the footer, or the sole row before any data, into a retry row
			// showing this message.
			this.errorMsg = errorMsg;
			adapter.notifyDataSetChanged();
		} else if (request == reqCategory) {
			// The nav is built even on failure, from whatever categories are already stored or
			// configured.
			updateFilterNav();
			reqCategory = null;
			Log.e("获取店铺类目出错！错误信息为:" + errorMsg);
		}
	}

	@Override
	public void onSucceed(BaseRequest request, Object response) {
		JSONObject jsonObj = null;
		try {
			// Responses arrive as typed objects (CateIds or GoodsList) and are turned into a
			// JSONObject by a Gson round trip; a conversion failure is logged and the response is
			// dropped.
			jsonObj = new JSONObject(new Gson().toJson(response));
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "respose bad format: " + response.toString());
			return;
		}
		handleRequestSucceed(request, jsonObj);
	}

	@Override
	public void onFailed(BaseRequest request, int errCode, String errMsg) {
		handleRequestFailed(request, errMsg);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(receiver);
	}

}
