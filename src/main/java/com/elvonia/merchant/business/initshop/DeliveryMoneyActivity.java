/*
 * Lets the merchant pick a freight type for the user's city, enter two amounts, and return all
 * three to the caller as an activity result. fetchData must run first. It loads the city's
 * "freight" array from config, and it reads the preset type and amounts from the launching intent.
 * setupUI builds one tappable row per entry and the save handler, and updateUI ticks the row whose
 * id equals selectType. If no config city matches, list stays null and setupUI returns early, so
 * no title, rows or save item appear.
 */
package com.elvonia.merchant.business.initshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elvonia.merchant.R;
import com.elvonia.merchant.common.ConfigHelper;
import com.elvonia.merchant.common.LKBaseActivity;
import com.elvonia.merchant.common.UserInfoManager;
import com.elvonia.merchant.common.WidgetFactory;
import com.elvonia.merchant.data.Data_Common_Map;
import com.elvonia.merchant.intent.ShopDeliveryMoneyIntentBuilder;
import com.elvonia.merchant.widget.DeliveryItemView;
import com.elvonia.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class DeliveryMoneyActivity extends LKBaseActivity
{
	/**
	 * Fixed-size list from Arrays.asList. It is null when no config city id equals the user's city
	 * id.
	 */
	private List<Data_Common_Map> list;
	private Data_Common_Map selectType;
	private LinearLayout mLayout;
	/**
	 * Parallel to list: index i here is the row for list.get(i), and updateUI relies on that
	 * pairing.
	 */
	private List<DeliveryItemView> mItemList;
	private EditText mMoneyET;
	private EditText mLeastMoneyET;
	private double money;
	private double leastMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deliverymoney_layout);
		fetchData();
		setupUI();
		updateUI();
	}

	private void fetchData()
	{
		JSONArray citys = ConfigHelper.citys();
		String id = UserInfoManager.instance().cityId();
		// Linear scan in which the first city with an equal id wins.
		for (int i = 0; i < citys.length(); i++) {
			if (id.equals(citys.optJSONObject(i).optString("id"))) {
				Data_Common_Map[] datas = JsonUtil.json2Java(
						citys.optJSONObject(i).optJSONArray("freight")
								.toString(), Data_Common_Map[].class);
				list = Arrays.asList(datas);
				break;
			}
		}

		ShopDeliveryMoneyIntentBuilder builder = new ShopDeliveryMoneyIntentBuilder(
				getIntent());
		int type = builder.getSendType();
		// A type of 0 or less, or an id absent from list, leaves selectType null until the user
		// taps a row.
		if (type > 0 && list != null) {
			for (Data_Common_Map map : list) {
				if (map.id == type) {
					selectType = map;
					break;
				}
			}
		}
		money = builder.getMoney();
		leastMoney = builder.getLeastMoney();
	}

	private void setupUI()
	{
		if (list == null) {
			return;
		}
		setTitle("邮费");
		getTitleBar()
				.addRightViewItem(
						WidgetFactory.createTitleText(this, "保存"),
						null,
						new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if (selectType == null) {
									showToast("请选择配送类型");
									return;
								}

								// Double.valueOf throws on empty or non-numeric text, and the
								// catch zeroes both amounts. For example, "5" and "" yield money 0
								// and leastMoney 0, which triggers the toast below.
								try {
									money = Double.valueOf(mMoneyET.getText()
											.toString());
									leastMoney = Double.valueOf(mLeastMoneyET
											.getText().toString());
								} catch (Exception e) {
									money = 0;
									leastMoney = 0;
								}

								// A zero in either field blocks saving, including one typed
								// explicitly.
								if (money == 0 || leastMoney == 0) {
									showToast("请完整填写信息邮费信息");
									return;
								}
								// The result carries the selected id and both amounts under the
								// keys "type", "money" and "leastmoney".
								Intent i = new Intent();
								i.putExtra("type", selectType.id);
								i.putExtra("money", money);
								i.putExtra("leastmoney", leastMoney);
								setResult(RESULT_OK, i);
								hideKeyboard();
								finish();
							}
						});

		mLayout = (LinearLayout) findViewById(R.id.delivery_money_layout);
		mMoneyET = (EditText) findViewById(R.id.input_money);
		mLeastMoneyET = (EditText) findViewById(R.id.input_least_money);
		mItemList = new ArrayList<DeliveryItemView>();

		for (int i = 0; i < list.size(); i++) {
			final Data_Common_Map data = list.get(i);
			DeliveryItemView itemView = new DeliveryItemView(this);
			itemView.title.setText(data.name);
			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					selectType = data;
					updateUI();
					hideKeyboard();
				}
			});
			// Inserting at index i places the rows in list order ahead of any children the layout
			// already holds.
			mLayout.addView(itemView, i);
			mItemList.add(itemView);
		}

		// Double concatenation formats whole values with a decimal point; for example, 0 shows as
		// "0.0" and 12.5 as "12.5".
		mMoneyET.setText("" + money);
		mLeastMoneyET.setText("" + leastMoney);
	}

	private void updateUI()
	{
		// With no selection nothing is changed, so no row is ticked on first show when the intent
		// gave no valid type.
		if (selectType != null) {
			for (int i = 0; i < list.size(); i++) {
				Data_Common_Map data = list.get(i);
				DeliveryItemView itemView = mItemList.get(i);
				itemView.checkbox.setChecked(selectType.id == data.id);
			}
		}
	}

}
