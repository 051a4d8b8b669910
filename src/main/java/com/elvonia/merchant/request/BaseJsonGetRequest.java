/*
 * Base for GET requests: fixes the method to GET and turns parameters, given as key/value pairs or
 * as one query string, into query parameters on url and a JSONObject in jsonObj that subclasses'
 * checkParam reads. Both setParam overloads parse and rewrite url, so they must run after a
 * subclass has set url.
 */
package com.elvonia.merchant.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.elvonia.common.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonGetRequest extends BaseJsonRequest {

    public BaseJsonGetRequest(Context context) {
        super(context);
        method = Method.GET;
    }

    /**
     * Pairs without exactly two entries, or with an empty key or value, are skipped. For example,
     * {{"a","1"},{"b",""}} yields jsonObj {"a":"1"} and adds ?a=1 to url. jsonObj is replaced,
     * while the query parameters are appended to any query url already has.
     */
    public void setParam(String[][] p) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        jsonObj = new JSONObject();
        for (String[] pair : p) {
            if (pair.length != 2 || TextUtils.isEmpty(pair[0]) || TextUtils.isEmpty(pair[1])) {
                continue;
            }
            try {
                jsonObj.put(pair[0], pair[1]);
                builder.appendQueryParameter(pair[0], pair[1]);
            } catch (JSONException e) {
                Log.e("RequestLogin put param error");
                e.printStackTrace();
            }
        }
        url = builder.build().toString();
    }

    /**
     * Splits on & and then on =, so "a=1&b=&c=x=y" keeps only a=1: "b=" splits to one part and
     * "c=x=y" to three. An empty string returns at once and leaves url and jsonObj untouched.
     */
    public void setParam(String p) {
        if (TextUtils.isEmpty(p)) {
            return;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        jsonObj = new JSONObject();
        String[] array = p.split("&");
        for (String str : array) {
            String[] pair = str.split("=");
            if (pair.length != 2 || TextUtils.isEmpty(pair[0]) || TextUtils.isEmpty(pair[1])) {
                continue;
            }
            try {
                jsonObj.put(pair[0], pair[1]);
                builder.appendQueryParameter(pair[0], pair[1]);
            } catch (JSONException e) {
                Log.e("RequestLogin put param error");
                e.printStackTrace();
            }
        }
        url = builder.build().toString();
    }
}
