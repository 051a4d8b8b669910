/*
 * Base for PUT requests with a JSON body: fixes the method to PUT and fills jsonObj the same ways
 * as the POST base, with each setPostParam call replacing the body, while subclasses set url and
 * check jsonObj in checkParam.
 */
package com.elvonia.merchant.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.elvonia.common.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonPutRequest extends BaseJsonRequest {

    public BaseJsonPutRequest(Context context) {
        super(context);
        method = Method.PUT;
    }

    /**
     * Drops pairs that are not exactly two entries long or that have an empty key or value, so
     * every stored value is a string.
     */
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
     * Keeps each value's own JSON type and drops values that are null or print as empty. A key
     * that is not a String throws ClassCastException.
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

    public void setPostParam(JSONObject p) {
        jsonObj = p;
    }

}
