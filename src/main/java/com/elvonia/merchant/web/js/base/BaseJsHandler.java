/*
 * Base for JS bridge handlers: the factory fills the fields through the setters, and subclasses
 * implement exec. doExec queues exec and then a page callback on the same Handler, so the WebView
 * is told the call finished only after exec has run.
 */
package com.elvonia.merchant.web.js.base;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

public abstract class BaseJsHandler {

    protected WebView mHost;

    protected Context mContext;

    protected String mArgs;

    protected int mCallbackId;

    protected String mUrl;

    public void setArgs(String args) {
        mArgs = args;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setHost(WebView host) {
        mHost = host;
    }

    public void setCallbackId(int callbackId) {
        mCallbackId = callbackId;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a Looper
     * thread. Both runnables go to that one queue, which keeps exec ahead of the callback.
     */
    public void doExec() {
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                exec();
            }
        });

        handler.post(new Runnable() {

            @Override
            public void run() {
                // mHost must have been set by setHost, or this throws when the second runnable
                // runs.
                mHost.loadUrl("javascript:window.DPApp.did_handle_callback()");
            }
        });
    }

    public abstract void exec();
}
