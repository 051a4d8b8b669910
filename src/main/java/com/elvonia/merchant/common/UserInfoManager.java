/*
 * Keeps the signed-in merchant's profile in memory and copies it to the private "userinfo"
 * SharedPreferences file, while the store list lives in DiskCache under "stores". init must be
 * called once before instance() is used. The constructor loads every field from preferences and
 * takes cvsId from the first cached store. Each update method sets the field and commits its key
 * right away, and clearInfo wipes both stores.
 */
package com.elvonia.merchant.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elvonia.merchant.data.Merchant;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoManager {
	private String PRE_USER = "userinfo";
	private static UserInfoManager instance;

	/**
	 * Throws IllegalStateException until init has run, so callers started before init fail loudly
	 * instead of receiving null.
	 */
	public static UserInfoManager instance() {
		if (instance == null) {
			throw new IllegalStateException("UserInfoManager not init");
		}
		return instance;
	}

	/**
	 * A second call throws, so the Context given the first time is kept for the whole process.
	 */
	public static void init(Context context) {
		if (instance != null) {
			throw new IllegalStateException("UserInfoManager has init");
		}
		instance = new UserInfoManager(context);
	}

	private Context context;
	private String name;
	private String token;
	private String merId;
	private String phone;
	private String identity;
	private String cvsId;
	private String cityId;
	private int storeNum;
	private JSONArray storeCates;

	public UserInfoManager(Context context) {
		this.context = context;
		SharedPreferences pref = context.getSharedPreferences(PRE_USER, Context.MODE_PRIVATE);
		name = pref.getString("name", null);
		merId = pref.getString("merId", null);
		token = pref.getString("token", null);
		phone = pref.getString("phone", null);
		identity = pref.getString("identity", null);
		storeNum = pref.getInt("storeNum", 0);
		cityId = pref.getString("cityId", null);
		
		// cvsId is never written to preferences; it is read from the first cached store, or is
		// "-1" when the cache is missing or empty.
		JSONArray stores = DiskCache.getJSONArray("stores");
		if (stores != null && stores.length() > 0) {
			cvsId = stores.optJSONObject(0).optString("cvsId");
		}else{
			cvsId = "-1";
		}
	}

	public String name() {
		return name;
	}

	public String token() {
		return token;
	}

	public String merchantId() {
		return merId;
	}

	public String phone() {
		return phone;
	}

	public String identity() {
		return identity;
	}

	public int storeNum() {
		return storeNum;
	}

	public String cvsId() {
		return cvsId;
	}

	public String cityId() {
		return cityId;
	}

	/**
	 * Reads the cache on every call instead of using a field, so it returns the current first
	 * store, or null when none is cached.
	 */
	public JSONObject store() {
		JSONArray stores = DiskCache.getJSONArray("stores");
		if (stores != null && stores.length() > 0) {
			return stores.optJSONObject(0);
		}
		return null;
	}

	/**
	 * Stays null until updateCategory runs, and is not persisted, so a fresh instance has no
	 * categories.
	 */
	public JSONArray storeCates() {
		return storeCates;
	}
	
	/**
	 * Only non-empty fields overwrite the stored values; a missing, empty or null key keeps the
	 * previous value rather than clearing it.
	 */
	public void updateMerchant(JSONObject merchant){
		SharedPreferences pref = context.getSharedPreferences(PRE_USER, Context.MODE_PRIVATE);

		String cityId = merchant.optString("cityId");
		// optString turns a JSON null into the non-empty text "null", so the isNull check is what
		// keeps the old value in that case.
		if (!TextUtils.isEmpty(cityId) && !merchant.isNull("cityId")) {
			this.cityId = cityId;
			pref.edit().putString("cityId", cityId).commit();
		}

		String name = merchant.optString("name");
		if (!TextUtils.isEmpty(name) && !merchant.isNull("name")) {
			this.name = name;
			pref.edit().putString("name", name).commit();
		}

		String phone = merchant.optString("phone");
		if (!TextUtils.isEmpty(phone) && !merchant.isNull("phone")) {
			this.phone = phone;
			pref.edit().putString("phone", phone).commit();
		}

		String idCardNo = merchant.optString("idCardNo");
		if (!TextUtils.isEmpty(idCardNo) && !merchant.isNull("idCardNo")) {
			// The JSON key is "idCardNo", but it is stored under the preference key "identity",
			// which the constructor reads back.
			this.identity = idCardNo;
			pref.edit().putString("identity", idCardNo).commit();
		}

		String merId = merchant.optString("merchantId");
		if (!TextUtils.isEmpty(merId) && !merchant.isNull("merchantId")) {
			this.merId = merId;
			pref.edit().putString("merId", merId).commit();
		}
	}
	
	public void updateMerchant(Merchant merchant) {
		SharedPreferences pref = context.getSharedPreferences(PRE_USER, Context.MODE_PRIVATE);

		// String.valueOf of a long is never empty, so cityId is always overwritten; an unset id of
		// 0 is stored as "0".
		String cityId = String.valueOf(merchant.mCityId);
		if (!TextUtils.isEmpty(cityId)) {
			this.cityId = cityId;
			pref.edit().putString("cityId", cityId).commit();
		}

		String name = merchant.mName;
		if (!TextUtils.isEmpty(name)) {
			this.name = name;
			pref.edit().putString("name", name).commit();
		}

		String phone = merchant.mPhone;
		if (!TextUtils.isEmpty(phone)) {
			this.phone = phone;
			pref.edit().putString("phone", phone).commit();
		}

		String idCardNo = merchant.mIdCardNo;
		if (!TextUtils.isEmpty(idCardNo)) {
			this.identity = idCardNo;
			pref.edit().putString("identity", idCardNo).commit();
		}

		// As with cityId, this check always passes, so merId is always replaced.
		String merId = String.valueOf(merchant.mMerchantId);
		if (!TextUtils.isEmpty(merId)) {
			this.merId = merId;
			pref.edit().putString("merId", merId).commit();
		}
	}

	public void updateToken(String token) {
		this.token = token;
		SharedPreferences pref = context.getSharedPreferences(PRE_USER, Context.MODE_PRIVATE);
		// A null or empty token removes the key instead of storing "", so the next constructor
		// reads null.
		if (TextUtils.isEmpty(token)) {
			pref.edit().remove("token").commit();
		} else {
			pref.edit().putString("token", token).commit();
		}
	}

	public void updateMerchantId(String merId) {
		if (!TextUtils.isEmpty(merId)) {
			this.merId = merId;
			SharedPreferences pref = context.getSharedPreferences(PRE_USER, Context.MODE_PRIVATE);
			pref.edit().putString("merId", merId).commit();
		}
	}

	public void updateIdentity(String identity) {
		if (!TextUtils.isEmpty(identity)) {
			this.identity = identity;
			SharedPreferences pref = context.getSharedPreferences(PRE_USER, Context.MODE_PRIVATE);
			pref.edit().putString("identity", identity).commit();
		}
	}

	public void updateStoreNum(int storeNum) {
		this.storeNum = storeNum;
		SharedPreferences pref = context.getSharedPreferences(PRE_USER, Context.MODE_PRIVATE);
		pref.edit().putInt("storeNum", storeNum).commit();
	}

	/**
	 * With a null or empty array, cvsId keeps its previous value instead of falling back to "-1".
	 */
	public void updateStores(JSONArray stores) {
		DiskCache.put("stores", stores);
		if (stores != null && stores.length() > 0) {
			cvsId = stores.optJSONObject(0).optString("cvsId");
		}
	}

	/**
	 * Builds storeCates in cateIds order by comparing each id as a string with each config
	 * category's "id". Ids with no match are dropped, and repeated ids add repeated entries. For
	 * example, ids ["3","7"] against a config that holds only id 7 give one entry.
	 */
	public void updateCategory(JSONArray cateIds) {
		storeCates = new JSONArray();
		JSONArray cates = ConfigHelper.category();
		for (int i = 0; i < cateIds.length(); i++) {
			for (int j = 0; j < cates.length(); j++) {
				JSONObject obj = cates.optJSONObject(j);
				if (cateIds.optString(i).equals(obj.optString("id"))) {
					storeCates.put(obj);
					// Stops at the first matching category, so at most one entry is added per id.
					break;
				}
			}
		}
	}

	public void clearInfo() {
		name = null;
		merId = null;
		cityId = null;
		token = null;
		phone = null;
		identity = null;
		// After this, cvsId is null rather than the "-1" the constructor uses when there is no
		// store.
		cvsId = null;
		storeNum = 0;
		SharedPreferences pref = context.getSharedPreferences(PRE_USER, Context.MODE_PRIVATE);
		// clear() removes every key in the "userinfo" file, not only the ones reset above.
		pref.edit().clear().commit();
		DiskCache.remove("stores");
	}
}
