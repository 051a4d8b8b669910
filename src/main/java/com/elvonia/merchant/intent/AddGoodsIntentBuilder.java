/*
 * Builds the add-goods intent. The sender stores a goods JSON object as a string extra plus a code
 * under extra_goods_bn_code, and the receiver wraps the incoming intent and parses the goods back.
 */
package com.elvonia.merchant.intent;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONObject;

public class AddGoodsIntentBuilder extends LKIntentBuilder {

    public AddGoodsIntentBuilder(String url) {
        super(url);
    }

    public AddGoodsIntentBuilder(Intent intent) {
        this.intent = intent;
    }

    public AddGoodsIntentBuilder setGoods(JSONObject goods) {
        intent.putExtra("goods", goods.toString());
        return this;
    }

    public AddGoodsIntentBuilder setBnCode(String bn) {
        intent.putExtra("extra_goods_bn_code", bn);
        return this;
    }

    /**
     * Returns null when the goods extra is missing or empty or does not parse; any exception is
     * printed and swallowed.
     */
    public JSONObject getGoods() {
        JSONObject json = null;
        String str = intent.getStringExtra("goods");
        if (!TextUtils.isEmpty(str)) {
            try {
                json = new JSONObject(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
