/*
 * Base for POST requests with a JSON body: fixes the method to POST and fills jsonObj from string
 * pairs, mixed-type pairs or a ready JSONObject, with each setPostParam call replacing the
 * previous body; getPostValue reads a field back.
 */
package com.elvonia.merchant.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.elvonia.common.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonPostRequest extends BaseJsonRequest {

    public BaseJsonPostRequest(Context context) {
        super(context);
        method = Method.POST;
    }

    public void setPostParam(String[][] p) {
        jsonObj = new JSONObject();
        for (String[] pair : p) {
            if (pair.length != 2 || TextUtils.isEmpty(pair[0]) || TextUtils.isEmpty(pair[1])) {
                continue;
            }
            try {
                jsonObj.put(pair[0], pair[1]);
            } catch (JSONException e) {
                Log.e("RequestLogin put param error");
                e.printStackTrace();
            }
        }
    }

    /**
     * Values keep their own JSON type, so {"n", 3} becomes "n":3. Pairs whose value is null or
     * prints as an empty string are dropped. The key is cast to String, so a key of any other type
     * throws ClassCastException.
     */
    public void setPostParam(Object[][] p) {
        jsonObj = new JSONObject();
        for (Object[] pair : p) {
            if (pair.length != 2 || TextUtils.isEmpty((String) pair[0]) || pair[1] == null ||
                    TextUtils.isEmpty(pair[1].toString())) {
                continue;
            }

            try {
                jsonObj.put((String) pair[0], pair[1]);
            } catch (JSONException e) {
                Log.e("RequestLogin put param error");
                e.printStackTrace();
            }
        }
        Log.v(jsonObj.toString());
    }

    /**
     * Stores the caller's object itself rather than a rebuilt one.
     */
    public void setPostParam(JSONObject p) {
        jsonObj = p;
    }

    /**
     * optString gives an empty string for a missing key; a setPostParam call must come first so
     * that jsonObj is set.
     */
    public String getPostValue(String k) {
        return jsonObj.optString(k);
    }

}
