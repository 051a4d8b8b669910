package com.elvonia.merchant.intent;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes an order as a JSON string extra.
 */
public class OrderDetailIntentBuilder extends LKIntentBuilder {

    public OrderDetailIntentBuilder(String url) {
        super(url);
    }

    public OrderDetailIntentBuilder(Intent intent) {
        this.intent = intent;
    }

    public OrderDetailIntentBuilder setOrder(JSONObject order) {
        intent.putExtra("order", order.toString());
        return this;
    }

    /**
     * Returns null only on a JSONException; there is no empty check as in getGoods.
     */
    public JSONObject getOrder() {
        JSONObject json = null;
        String str = intent.getStringExtra("order");
        try {
            json = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
