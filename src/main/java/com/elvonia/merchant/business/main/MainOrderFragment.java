package com.elvonia.merchant.business.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elvonia.common.Log;
import com.elvonia.merchant.R;
import com.elvonia.merchant.application.LKApplication;
import com.elvonia.merchant.business.order.OrderDetailActivity;
import com.elvonia.merchant.common.BaseFragment;
import com.elvonia.merchant.common.ListAdapter;
import com.elvonia.merchant.common.UserInfoManager;
import com.elvonia.merchant.data.Orders;
import com.elvonia.merchant.intent.LKIntentFactory;
import com.elvonia.merchant.request.RequestOrderList;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orders tab: a paged list of all the store's orders; a row opens the order detail.
 */
public class MainOrderFragment extends BaseFragment implements
		IRequestListener<Object> {
	private static final String TAG = "MainOrderFragment";
	/** 列表 */
	private ListView listView;
	/**
	 * Created with the view and read by the request callbacks, which notify it after each reply.
	 */
	private Adapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_main_order, container, false);

		listView = (ListView) view.findViewById(R.id.list);
		adapter = new Adapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only order rows open the detail; the loading and retry rows come after them.
				if (position >= list.size()) {
					return;
				}
				JSONObject obj = list.get(position);
				Intent i = LKIntentFactory.geneOrderDetailBuilder()
						.setOrder(obj).build();
				startActivity(i);
			}
		});
		return view;
	}

	/**
	 * allCount is -1 before the first page arrives, 0 when the store has no orders, and the server
	 * total otherwise.
	 */
	class Adapter extends ListAdapter {

		/**
		 * Example with allCount 40: 15 loaded orders give 16 rows and 40 give 40. With allCount -1
		 * or 0 there is a single status row.
		 */
		@Override
		public int getCount() {
			// One extra row is shown while loading, for the empty notice, or for more pages.
			return allCount <= 0 ? 1 : list.size() < allCount ? list.size() + 1
					: list.size();
		}

		@Override
		public Object getItem(final int position) {
			// 未加载或列表末尾：按是否出错显示加载或重试
			if (allCount < 0 || (allCount > 0 && position == list.size())) {
				return TextUtils.isEmpty(errorMsg) ? LOADING : RETRY;
			}

			// With allCount 0 the only row is EMPTY. Otherwise every position before list.size()
			// is an order.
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
			// Drawing the loading row is what requests the next page.
			if (obj == LOADING) {
				// Each redraw of this row calls loadNext again. Because loadNext cancels the
				// request in flight, redraws restart the request instead of adding more.
				loadNext(currentPage);
				return getLoadingItem(parent, "正在加载...");
			}

			if (obj == EMPTY) {
				return getEmptyItem(parent, "当前没有订单",
						R.drawable.icon_order_empty, null);
			}

			if (obj == RETRY) {
				return getRetryItem(parent, errorMsg, new IRetry() {

					@Override
					public void retry() {
						// Clearing the error turns the row back into LOADING, whose drawing sends
						// the request again.
						errorMsg = null;
						adapter.notifyDataSetChanged();
					}
				});
			}

			// Rows for other states are different views, so only a view tagged DATA is reused.
			if (convertView == null || convertView.getTag() != DATA) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_order_layout, parent, false);
				convertView.setTag(DATA);
			}

			// Reached only for DATA rows, so position is below list.size().
			JSONObject order = list.get(position);
			((TextView) convertView.findViewById(R.id.text_orderid))
					.setText(order.optString("orderSnMain"));
			((TextView) convertView.findViewById(R.id.text_status))
					.setText(OrderDetailActivity.statusText(order.optString("status")));
			((TextView) convertView.findViewById(R.id.text_name))
					.setText(order.optString("buyerName"));
			((TextView) convertView.findViewById(R.id.text_money))
					.setText(OrderDetailActivity.totalText(order));
			return convertView;
		}

	}

	private RequestOrderList reqOrderList;

	/**
	 * 加载指定页的订单列表
	 */
	private void loadNext(int pageNum) {
		// Only one page request is kept in flight; a new one replaces the old.
		if (reqOrderList != null) {
			reqOrderList.cancel();
		}

		RequestOrderList.Input input = RequestOrderList.getRawInput();
		input.mPageNum = pageNum;
		input.mItemPerPage = pageSize;
		// 0 asks for orders of every status.
		input.mStatus = 0;
		// cvsId is stored as text and must be numeric, or parseInt throws.
		input.mCvsId = Integer.parseInt(UserInfoManager.instance().cvsId());

		reqOrderList = new RequestOrderList(input, LKApplication.instance(),
				Orders.class);
		super.sendJsonRequest(reqOrderList, this);
	}

	private int pageSize = 15;
	private int currentPage = 1;
	// 列表数据
	private ArrayList<JSONObject> list = new ArrayList<JSONObject>();
	/** 总条数 */
	private int allCount = -1;
	/** 错误信息 */
	private String errorMsg;

	/** 数据通用处理方法 */
	public void handleRequestSucceed(BaseRequest request, JSONObject response) {
		// A reply for a request that has since been replaced fails this identity check and is
		// ignored.
		if (request == reqOrderList) {
			reqOrderList = null;
			// Each page replaces the total and appends its orders; currentPage moves forward only
			// on success.
			allCount = response.optInt("orderCount");
			JSONArray arr = response.optJSONArray("orders");
			// Example: after page 1 arrives, currentPage is 2 and the next loading row asks for
			// page 2.
			currentPage++;
			// A reply without an orders array adds nothing, but the page still advances.
			int size = arr == null ? 0 : arr.length();
			for (int i = 0; i < size; i++) {
				list.add(arr.optJSONObject(i));
			}
			adapter.notifyDataSetChanged();
		}
	}

	/** 各种请求通用处理方法 */
	public void handleRequestFailed(BaseRequest request, String errorMsg) {
		if (request == reqOrderList) {
			reqOrderList = null;
			// The error turns the loading row into RETRY. The list and currentPage are kept, so a
			// retry asks for the same page.
			this.errorMsg = errorMsg;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSucceed(BaseRequest request, Object response) {
		JSONObject jsonObj = null;
		try {
			// Responses are converted to JSONObject so the handler can read fields by name; badly
			// formed ones are logged and dropped.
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

}
