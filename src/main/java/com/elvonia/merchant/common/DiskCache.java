/*
 * Thin static wrappers that store, remove and read JSON arrays in the app's ACache disk cache by
 * file name, using the application instance as context.
 */
package com.elvonia.merchant.common;

import com.elvonia.merchant.application.LKApplication;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;

public class DiskCache {

    public static void put(String fileName, JSONArray data) {
        ACache mCache = ACache.get(LKApplication.instance());
        mCache.put(fileName, data);
    }

    public static void remove(String fileName) {
        ACache mCache = ACache.get(LKApplication.instance());
        mCache.remove(fileName);
    }

    public static JSONArray getJSONArray(String fileName) {
        ACache mCache = ACache.get(LKApplication.instance());
        return mCache.getAsJSONArray(fileName);
    }
}
