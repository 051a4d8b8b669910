/*
 * Builds the main screen as three tabs over a shared tab background, each pairing an indicator
 * layout with the order, goods or more fragment class and no arguments.
 */
package com.elvonia.merchant.business.main;

import android.os.Bundle;

import com.elvonia.merchant.R;
import com.elvonia.merchant.common.TabFragmentActivity;

public class MainActivity extends TabFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setTabWidgetBackground(R.drawable.tab_default_bg);
		super.addTab("订单", R.layout.tab_indicator_order,
				MainOrderFragment.class, null);
		super.addTab("商品", R.layout.tab_indicator_goods,
				MainGoodsFragment.class, null);
		super.addTab("更多", R.layout.tab_indicator_more, MainMoreFragment.class,
				null);
	}

}
