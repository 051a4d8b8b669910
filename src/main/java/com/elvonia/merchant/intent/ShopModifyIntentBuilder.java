/*
 * Adds no extras; it only gives the modify-shop screen its own builder type, built from a URI or
 * wrapping a received intent.
 */
package com.elvonia.merchant.intent;

import android.content.Intent;

public class ShopModifyIntentBuilder extends LKIntentBuilder {

    public ShopModifyIntentBuilder(String url) {
        super(url);
    }

    public ShopModifyIntentBuilder(Intent intent) {
        this.intent = intent;
    }
}
