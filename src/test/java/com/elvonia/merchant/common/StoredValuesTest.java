/*
 * Checks that user and config values already held survive later updates whose fields or lists are
 * empty, null or missing.
 */
package com.elvonia.merchant.common;

import static org.junit.Assert.assertEquals;

import com.elvonia.merchant.AppTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** UserInfoManager and ConfigHelper keep what they hold when given empty or null values. */
public class StoredValuesTest extends AppTestCase {

	@Test
	public void updateMerchantKeepsOldValuesOnEmptyFields() throws Exception {
		UserInfoManager user = UserInfoManager.instance();
		user.updateMerchant(new JSONObject("{\"merchantId\":1,\"name\":\"张三\",\"phone\":\"" + PHONE
				+ "\",\"idCardNo\":\"310101199001011234\",\"cityId\":1}"));
		// Here name is empty, phone is null and merchantId is absent, so those three must keep
		// their old values. idCardNo and cityId carry new values and must replace the old ones.
		user.updateMerchant(new JSONObject("{\"name\":\"\",\"phone\":null,\"idCardNo\":\"310101199001019999\",\"cityId\":2}"));
		// A fresh UserInfoManager built on app has to read the same values, so the kept values
		// must come from what was stored and not only from the singleton's memory.
		for (UserInfoManager u : new UserInfoManager[] { user, new UserInfoManager(app) }) {
			assertEquals("张三", u.name());
			assertEquals(PHONE, u.phone());
			// The numeric merchantId 1 reads back as the string "1".
			assertEquals("1", u.merchantId());
			assertEquals("310101199001019999", u.identity());
			assertEquals("2", u.cityId());
		}
	}

	@Test
	public void configKeepsOldListOnEmptyOne() throws Exception {
		JSONArray list = new JSONArray("[{\"id\":1,\"name\":\"上海\"}]");
		ConfigHelper.updateCitys(list);
		ConfigHelper.updateCategory(list);
		ConfigHelper.updateTags(list);
		ConfigHelper.updateGoodsStatus(list);
		ConfigHelper.updateH5s(new JSONObject("{\"getCash\":\"/h5/getCash.html\"}"));
		// An empty array, or null for the categories, must leave each list as it was. An empty
		// object must likewise keep the h5s entries.
		ConfigHelper.updateCitys(new JSONArray());
		ConfigHelper.updateCategory(null);
		ConfigHelper.updateTags(new JSONArray());
		ConfigHelper.updateGoodsStatus(new JSONArray());
		ConfigHelper.updateH5s(new JSONObject());
		// Compared through toString because org.json's JSONArray has no value equality.
		for (JSONArray kept : new JSONArray[] { ConfigHelper.citys(), ConfigHelper.category(),
				ConfigHelper.tags(), ConfigHelper.goodsStatus() })
			assertEquals(list.toString(), kept.toString());
		assertEquals("/h5/getCash.html", ConfigHelper.h5s().getString("getCash"));
	}
}
