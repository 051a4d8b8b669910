/*
 * Builds the web screen's intent with the page URL and title as extras. The reading side wraps the
 * received intent and takes each value from its extra or, when that is empty, from the same-named
 * query parameter.
 */
package com.elvonia.merchant.intent;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class WebViewIntentBuilder extends LKIntentBuilder {
    /**
     * Makes the same ACTION_VIEW intent as the base URL constructor, but builds it here directly.
     */
    public WebViewIntentBuilder(String schema) {
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schema));
    }

    public WebViewIntentBuilder(Intent in) {
        this.intent = in;
    }

    public WebViewIntentBuilder setUrl(String url) {
        intent.putExtra("url", url);
        return this;
    }


    public WebViewIntentBuilder setTitle(String title) {
        intent.putExtra("title", title);
        return this;
    }

    public String getUrl() {
        String url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = intent.getData().getQueryParameter("url");
        }
        return url;
    }

    public String getTitle() {
        String title = intent.getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = intent.getData().getQueryParameter("title");
        }
        return title;
    }
}
