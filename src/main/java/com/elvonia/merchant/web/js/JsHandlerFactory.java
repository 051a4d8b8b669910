/*
 * Turns a JavaScript bridge URL into a ready-to-run BaseJsHandler. The URL host picks the handler
 * class from METHOD_CLASS_MAP, which is built through a public no-argument constructor. The "args"
 * and "callbackId" query parameters, the context, the WebView and the full URL are then injected
 * through setters.
 */
package com.elvonia.merchant.web.js;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.elvonia.merchant.web.js.base.BaseJsHandler;

import java.util.HashMap;

/**
 * js 执行者工厂
 */
public class JsHandlerFactory {
    // method-class mapping
    private static final HashMap<String, Class<?>> METHOD_CLASS_MAP = new HashMap<String, Class<?>>();

    /**
     * Returns null when the host has no mapped class or construction fails; callers must check
     * before calling doExec.
     */
    public static BaseJsHandler createJsHandler(Context context, String url, WebView webview) {
        BaseJsHandler jsHandler = null;

        Uri uri = Uri.parse(url);
        String method = uri.getHost();
        String args = uri.getQueryParameter("args");
        String strCallbackId = uri.getQueryParameter("callbackId");
        int callbackId = 0;
        if (!TextUtils.isEmpty(strCallbackId)) {
            // A missing or empty callbackId stays 0; a non-numeric one throws here, since this
            // parse sits outside the try below.
            callbackId = Integer.parseInt(strCallbackId);
        }

        try {
            // An unmapped host gives a null class, so the constructor call throws and the empty
            // catch leaves jsHandler null.
            Class<?> clazz = METHOD_CLASS_MAP.get(method);
            jsHandler = (BaseJsHandler) clazz.getConstructor().newInstance();
        } catch (Exception e) {
        }

        if (jsHandler != null) {
            jsHandler.setArgs(args);
            jsHandler.setContext(context);
            jsHandler.setHost(webview);
            jsHandler.setCallbackId(callbackId);
            jsHandler.setUrl(url);
        }
        return jsHandler;
    }
}
