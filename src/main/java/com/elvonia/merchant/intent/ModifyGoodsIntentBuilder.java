/*
 * Carries a goods JSON object to the modify-goods screen as a string extra and parses it back on
 * the receiving side.
 */
package com.elvonia.merchant.intent;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONObject;

public class ModifyGoodsIntentBuilder extends LKIntentBuilder {

    public ModifyGoodsIntentBuilder(String url) {
        super(url);
    }

    public ModifyGoodsIntentBuilder(Intent intent) {
        this.intent = intent;
    }

    public ModifyGoodsIntentBuilder setGoods(JSONObject goods) {
        intent.putExtra("goods", goods.toString());
        return this;
    }

    /**
     * Null when the extra is missing, empty or fails to parse; the exception is only printed.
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
