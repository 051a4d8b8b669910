/*
 * Static access to app-wide configuration. The category, tag, city and goods-status lists and an
 * h5s object are kept in the ACache disk cache under fixed keys, while a version string lives in
 * private SharedPreferences. The update methods for cached data skip null or empty input, so a
 * blank server reply leaves the previous copy in place.
 */
package com.elvonia.merchant.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elvonia.merchant.application.LKApplication;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigHelper {

    /**
     * Preference file used only for the version entry.
     */
    private static String PRE_CONFIG = "com.elvonia.merchant.config";

    public static JSONArray category() {
        ACache mCache = ACache.get(LKApplication.instance());
        JSONArray data = mCache.getAsJSONArray("category");
        return data;
    }

    public static JSONArray tags() {
        ACache mCache = ACache.get(LKApplication.instance());
        JSONArray data = mCache.getAsJSONArray("tags");
        return data;
    }

    public static JSONArray citys() {
        ACache mCache = ACache.get(LKApplication.instance());
        // Stored under "cities" although the method is named citys; updateCitys must use the same
        // key.
        JSONArray data = mCache.getAsJSONArray("cities");
        return data;
    }

    public static String version() {
        SharedPreferences pref = LKApplication.instance().getSharedPreferences(PRE_CONFIG, Context.MODE_PRIVATE);
        String version = pref.getString("version", null);
        return version;
    }

    public static JSONObject h5s() {
        ACache mCache = ACache.get(LKApplication.instance());
        JSONObject data = mCache.getAsJSONObject("h5s");
        return data;
    }

    public static JSONArray goodsStatus() {
        ACache mCache = ACache.get(LKApplication.instance());
        JSONArray data = mCache.getAsJSONArray("goodsstatus");
        return data;
    }

    public static void updateCategory(JSONArray json) {
        // A null or empty array returns early, keeping whatever was cached before.
        if (json == null || json.length() == 0) {
            return;
        }
        ACache mCache = ACache.get(LKApplication.instance());
        mCache.put("category", json);
    }

    public static void updateTags(JSONArray json) {
        if (json == null || json.length() == 0) {
            return;
        }
        ACache mCache = ACache.get(LKApplication.instance());
        mCache.put("tags", json);
    }

    public static void updateCitys(JSONArray json) {
        if (json == null || json.length() == 0) {
            return;
        }
        ACache mCache = ACache.get(LKApplication.instance());
        mCache.put("cities", json);
    }

    public static void updateGoodsStatus(JSONArray json) {
        if (json == null || json.length() == 0) {
            return;
        }
        ACache mCache = ACache.get(LKApplication.instance());
        mCache.put("goodsstatus", json);
    }

    public static void updateVersion(String version) {
        SharedPreferences pref = LKApplication.instance().getSharedPreferences(PRE_CONFIG, Context.MODE_PRIVATE);
        // Unlike the cached lists, an empty version removes the stored entry, after which
        // version() returns null; commit writes synchronously.
        if (TextUtils.isEmpty(version)) {
            pref.edit().remove("version").commit();
        } else {
            pref.edit().putString("version", version).commit();
        }
    }

    public static void updateH5s(JSONObject h5s) {
        if (h5s == null || h5s.length() == 0) {
            return;
        }
        ACache mCache = ACache.get(LKApplication.instance());
        mCache.put("h5s", h5s);
    }
}
