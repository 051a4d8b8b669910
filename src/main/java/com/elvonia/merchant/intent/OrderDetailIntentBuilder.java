/*
 * Passes an order JSON object to the order-detail screen as a string extra; the receiver wraps the
 * incoming intent and parses it back with getOrder.
 */
package com.elvonia.merchant.intent;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailIntentBuilder extends LKIntentBuilder {

    public OrderDetailIntentBuilder(String url) {
        super(url);
    }

    public OrderDetailIntentBuilder(Intent intent) {
        this.intent = intent;
    }

    /**
     * Stores the toString text, so the receiver parses a separate object rather than getting this
     * one.
     */
    public OrderDetailIntentBuilder setOrder(JSONObject order) {
        intent.putExtra("order", order.toString());
        return this;
    }

    /**
     * Returns null when the extra is missing or empty, or on a JSONException.
     */
    public JSONObject getOrder() {
        JSONObject json = null;
        String str = intent.getStringExtra("order");
        if (!TextUtils.isEmpty(str)) {
            try {
                json = new JSONObject(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
