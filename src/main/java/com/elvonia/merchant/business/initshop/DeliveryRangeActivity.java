/*
 * Shows the user's city "freightArea" entries as a single-choice list and returns the chosen entry
 * to the caller. The initial choice comes from the launching intent. Tapping a row replaces
 * selectType and redraws, and the adapter ticks the rows whose id equals it. Save sets RESULT_OK
 * with the entry under "distance" only when something is selected.
 */
package com.elvonia.merchant.business.initshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elvonia.merchant.R;
import com.elvonia.merchant.common.ConfigHelper;
import com.elvonia.merchant.common.LKBaseActivity;
import com.elvonia.merchant.common.UserInfoManager;
import com.elvonia.merchant.common.WidgetFactory;
import com.elvonia.merchant.data.Data_Common_Map;
import com.elvonia.merchant.intent.ShopDeliveryTypeIntentBuilder;
import com.elvonia.util.JsonUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class DeliveryRangeActivity extends LKBaseActivity
{
	private ListView listView;
	private List<Data_Common_Map> list;
	/**
	 * Matched by id rather than by reference, so an entry passed in through the intent still ticks
	 * its row.
	 */
	private Data_Common_Map selectType;
	private Adapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_layout);
		listView = (ListView) findViewById(R.id.list);

		ShopDeliveryTypeIntentBuilder builder = new ShopDeliveryTypeIntentBuilder(
				getIntent());
		selectType = builder.getType();

		JSONArray citys = ConfigHelper.citys();
		String id = UserInfoManager.instance().cityId();
		// If no city matches, list stays null and getCount returns 0, so the list shows nothing.
		for (int i = 0; i < citys.length(); i++) {
			if (id.equals(citys.optJSONObject(i).optString("id"))) {
				Data_Common_Map[] datas = JsonUtil.json2Java(
						citys.optJSONObject(i).optJSONArray("freightArea")
								.toString(), Data_Common_Map[].class);
				list = Arrays.asList(datas);
				break;
			}
		}

		adapter = new Adapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long itemId)
			{
				// The position maps straight onto list because no header views are added to the
				// ListView.
				selectType = list.get(index);
				adapter.notifyDataSetChanged();
			}
		});

		getTitleBar().addRightViewItem(
				WidgetFactory.createTitleText(this, "保存"), null,
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if (selectType != null) {
							Intent intent = new Intent();
							// The whole entry object goes into the extra, which compiles only if
							// Data_Common_Map is Serializable or Parcelable.
							intent.putExtra("distance", selectType);
							setResult(RESULT_OK, intent);
						}
						// Without a selection no result is set, so the caller receives
						// RESULT_CANCELED.
						finish();
					}
				});

		setTitle("配送范围");
	}

	/**
	 * Holder for a row's child views, stored as the view tag so recycled rows skip findViewById.
	 */
	class Tag
	{
		TextView title;
		CheckBox checkbox;
	}

	class Adapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return list != null ? list.size() : 0;
		}

		/**
		 * getItem and getItemId return fixed values; the click listener reads list directly
		 * instead.
		 */
		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent)
		{
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_deliveryarea_layout, parent, false);
				Tag tag = new Tag();
				tag.title = (TextView) convertView.findViewById(R.id.title);
				tag.checkbox = (CheckBox) convertView
						.findViewById(R.id.checkbox);
				convertView.setTag(tag);
			}
			Tag tag = (Tag) convertView.getTag();
			Data_Common_Map data = list.get(index);
			tag.title.setText(data.name);
			// Both branches set the checkbox because a recycled view keeps the check state of the
			// row it last showed.
			if (selectType != null && data.id == selectType.id) {
				tag.checkbox.setChecked(true);
			} else {
				tag.checkbox.setChecked(false);
			}
			return convertView;
		}

	}

}
