/*
 * Lets the user pick up to three shop tags from a grid, with any tags passed in the launching
 * intent already selected. The tag list comes from ConfigHelper.tags(). Only when that is null is
 * the list fetched with a config request, whose response fills tags and refreshes the adapter.
 * Chosen tags live in selectedTags, keyed by each tag's "id". Grid clicks toggle entries there,
 * and getView repaints every item from that map. Save returns the chosen tags as JSON strings
 * under the "tags" extra, and sets RESULT_OK only when at least one is chosen.
 */
package com.elvonia.merchant.business.initshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elvonia.common.Log;
import com.elvonia.merchant.R;
import com.elvonia.merchant.common.ConfigHelper;
import com.elvonia.merchant.common.LKBaseActivity;
import com.elvonia.merchant.common.WidgetFactory;
import com.elvonia.merchant.data.StoreConfiguration;
import com.elvonia.merchant.intent.ShopTagsIntentBuilder;
import com.elvonia.merchant.request.RequestConfig;
import com.elvonia.merchant.widget.HeaderGridView;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopTagsActivity extends LKBaseActivity implements
		IRequestListener<Object> {
	private static final String TAG = "ShopTagsActivity";
	private RequestConfig reqConfig;
	private HeaderGridView grid;
	/**
	 * Chosen tags keyed by their "id" string, so two tags with the same id count once. A HashMap
	 * keeps no insertion order, so the order of the returned list is not fixed.
	 */
	private HashMap<String, JSONObject> selectedTags = new HashMap<String, JSONObject>();
	/**
	 * Full list the grid shows. It is null until the config cache or the request supplies it, and
	 * the adapter treats null as an empty list.
	 */
	JSONArray tags;
	private TagsAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoptags_layout);

		grid = (HeaderGridView) findViewById(R.id.grid_tags);

		grid.addHeaderView(WidgetFactory.createTitleText(this, "请选择适合店铺的标签，最多可选3个"));

		ShopTagsIntentBuilder builder = new ShopTagsIntentBuilder(getIntent());
		// Preselect the tags handed over by the caller; a later entry with the same id replaces an
		// earlier one.
		JSONArray arr = builder.getTags();
		if (arr != null && arr.length() > 0) {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject tag = arr.optJSONObject(i);
				selectedTags.put(tag.optString("id"), tag);
			}
		}

		tags = ConfigHelper.tags();
		// The server is asked only when no cached list exists. The adapter is still created below
		// and shows zero items until the response arrives.
		if (tags == null) {
			reqConfig();
		}

		adapter = new TagsAdapter();
		grid.setAdapter(adapter);

		setTitle("店铺标签设置");

		getTitleBar().addRightViewItem(WidgetFactory.createTitleText(this, "保存"),
				null, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ArrayList<String> tags = new ArrayList<String>();
						Iterator<Map.Entry<String, JSONObject>> iter = selectedTags
								.entrySet().iterator();
						while (iter.hasNext()) {
							// Each chosen tag goes back as its JSONObject.toString text, so the
							// caller receives an ArrayList of JSON strings.
							tags.add(iter.next().getValue().toString());
						}

						// With nothing chosen no result is set, so the caller gets the default
						// RESULT_CANCELED.
						if (tags.size() > 0) {
							Intent i = new Intent();
							i.putExtra("tags", tags);
							setResult(RESULT_OK, i);
						}

						finish();
					}
				});
	}

	private void reqConfig() {
		// Cancelling the earlier request means only the newest reqConfig can pass the identity
		// check in the handlers.
		if (reqConfig != null) {
			reqConfig.cancel();
		}
		RequestConfig.Input input = RequestConfig.getRawInput();
		input.mVersion = 1;
		reqConfig = new RequestConfig(input, this, StoreConfiguration.class);

		showProgressDialog("正在请求...");
		sendJsonRequest(reqConfig, this);
	}

	public void handleRequestSucceed(BaseRequest request, JSONObject response) {
		// Responses that belong to any other request are ignored by comparing identity with the
		// current reqConfig.
		if (request == reqConfig) {
			dismissDialog();
			try {
				// A missing or non-array "tags" key is swallowed here, which leaves tags null and
				// leads to the empty-list toast below.
				tags = response.getJSONArray("tags");
			} catch (JSONException e) {
			}

			if (tags != null && tags.length() > 0) {
				adapter.notifyDataSetChanged();
			} else {
				showToast("后台返回标签为空");
			}
		}
	}

	public void handleRequestFailed(BaseRequest request, String errorMsg) {
		if (request == reqConfig) {
			dismissDialog();
			showToast(errorMsg);
		}
	}

	@Override
	public void onSucceed(BaseRequest request, Object response) {
		JSONObject jsonObj;
		try {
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

	class TagsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tags == null ? 0 : tags.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The listener is attached only once per new view. It reads the tag from v.getTag(),
			// which every bind resets, so a recycled view toggles whichever tag it shows now.
			if (convertView == null) {
				convertView = LayoutInflater.from(ShopTagsActivity.this)
						.inflate(R.layout.item_shoptag, null, false);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final JSONObject tag = (JSONObject) v.getTag();
						String id = tag.optString("id");
						if (selectedTags.containsKey(id)) {
							selectedTags.remove(id);
							v.setBackgroundResource(R.drawable.shop_tag_bg_normal);
							TextView title = (TextView) v
									.findViewById(R.id.title);
							title.setTextColor(getResources().getColor(
									R.color.black));
						} else {
							// Adding is refused once three are chosen, but removing is always
							// allowed. Example: with A, B and C chosen, tapping D only shows the
							// toast, while tapping B frees a slot.
							if (selectedTags.size() >= 3) {
								showToast("最多只能选三个标签");
							} else {
								selectedTags.put(id, tag);
								TextView title = (TextView) v
										.findViewById(R.id.title);
								v.setBackgroundResource(R.drawable.shop_tag_bg_selected);
								title.setTextColor(getResources().getColor(
										R.color.white));
							}
						}
					}
				});
			}

			TextView title = (TextView) convertView.findViewById(R.id.title);

			JSONObject tag = tags.optJSONObject(position);
			String id = tag.optString("id");
			String name = tag.optString("name");
			title.setText(name);
			// Both branches set background and color, because a recycled view may still carry the
			// previous item's look.
			if (selectedTags.containsKey(id)) {
				convertView.setBackgroundResource(R.drawable.shop_tag_bg_selected);
				title.setTextColor(getResources().getColor(R.color.white));
			} else {
				convertView.setBackgroundResource(R.drawable.shop_tag_bg_normal);
				title.setTextColor(getResources().getColor(R.color.black));
			}
			convertView.setTag(tag);
			return convertView;
		}

	}
}
