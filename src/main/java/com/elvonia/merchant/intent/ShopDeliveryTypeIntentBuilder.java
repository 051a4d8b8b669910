/*
 * Passes a Data_Common_Map as a Serializable extra under the type key to the delivery-type screen
 * and casts it back when read.
 */
package com.elvonia.merchant.intent;

import android.content.Intent;

import com.elvonia.merchant.data.Data_Common_Map;

import java.io.Serializable;

public class ShopDeliveryTypeIntentBuilder extends LKIntentBuilder {

    public ShopDeliveryTypeIntentBuilder(String url) {
        super(url);
    }

    public ShopDeliveryTypeIntentBuilder(Intent intent) {
        this.intent = intent;
    }

    public ShopDeliveryTypeIntentBuilder setType(Data_Common_Map type) {
        intent.putExtra("type", type);
        return this;
    }

    /**
     * Returns null when no type extra is present; an extra of another Serializable class would
     * fail the cast.
     */
    public Data_Common_Map getType() {
        Serializable obj = intent.getSerializableExtra("type");
        return obj != null ? (Data_Common_Map) obj : null;
    }
}
