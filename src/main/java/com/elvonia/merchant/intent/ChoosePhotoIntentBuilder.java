/*
 * Builds the photo-choosing intent and carries the limit on how many photos may be chosen in the
 * maxNum int extra.
 */
package com.elvonia.merchant.intent;

import android.content.Intent;

public class ChoosePhotoIntentBuilder extends LKIntentBuilder {

    public ChoosePhotoIntentBuilder(Intent intent) {
        this.intent = intent;
    }

    public ChoosePhotoIntentBuilder(String schema) {
        super(schema);
    }

    public ChoosePhotoIntentBuilder setMaxNum(int num) {
        intent.putExtra("maxNum", num);
        return this;
    }

}
