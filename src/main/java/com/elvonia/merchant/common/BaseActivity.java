/*
 * Base activity that forwards error reports, as a message or a throwable, to the Umeng analytics
 * agent using the given context.
 */
package com.elvonia.merchant.common;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {

    protected void reportError(Context context, String error) {
        MobclickAgent.reportError(context, error);
    }

    protected void reportError(Context context, Throwable e) {
        MobclickAgent.reportError(context, e);
    }
}
