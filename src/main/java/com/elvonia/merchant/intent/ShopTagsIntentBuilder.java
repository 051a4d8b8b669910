/*
 * Sends a JSON array of shop tags to the tag-choosing screen as a string extra and parses it back
 * for the receiver.
 */
package com.elvonia.merchant.intent;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class ShopTagsIntentBuilder extends LKIntentBuilder {

    public ShopTagsIntentBuilder(String url) {
        super(url);
    }

    public ShopTagsIntentBuilder(Intent intent) {
        this.intent = intent;
    }

    public ShopTagsIntentBuilder setTags(JSONArray tags) {
        intent.putExtra("tags", tags.toString());
        return this;
    }

    /**
     * Null when the extra is missing, empty or not a valid JSON array; the JSONException is only
     * printed.
     */
    public JSONArray getTags() {
        String sTags = intent.getStringExtra("tags");
        JSONArray tags = null;
        if (!TextUtils.isEmpty(sTags)) {
            try {
                tags = new JSONArray(sTags);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tags;
    }
}
