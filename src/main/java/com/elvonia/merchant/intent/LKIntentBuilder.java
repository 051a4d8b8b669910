/*
 * Base builder that wraps one Intent. The URL constructor makes an ACTION_VIEW intent for the
 * given URI, subclasses add extras or wrap a received intent, and build returns that same
 * instance.
 */
package com.elvonia.merchant.intent;

import android.content.Intent;
import android.net.Uri;

/**
 * Intent Builder
 */
public class LKIntentBuilder {
    protected Intent intent;

    public LKIntentBuilder() {

    }

    public LKIntentBuilder(String url) {
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * build Intent
     */
    public Intent build() {
        return intent;
    }

    /**
     * whether it has the same schema
     */
    public boolean sameSchema(Intent intent) {
        String curPath = this.intent.getData().getScheme() + this.intent.getData().getHost();
        String comPath = intent.getData().getScheme() + intent.getData().getHost();
        return curPath.equals(comPath);

    }
}
