/*
 * A WebView subclass that applies one fixed set of settings in each constructor and passes
 * downloads to other apps as an ACTION_VIEW intent. Both loadUrl overloads send the URL through
 * replaceUrl first. In debug builds, content debugging is turned on by reflection, and a URL
 * prefix read from shared preferences can be swapped for another, so pages can be pointed at a
 * different host without changing any caller.
 */
package com.elvonia.merchant.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elvonia.util.LKUtils;

import java.lang.reflect.Method;
import java.util.Map;

public class LKWebView extends WebView {

	@SuppressWarnings("deprecation")
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeAllViews();
	}

	public LKWebView(Context context) {
		super(context);
		init();
	}

	public LKWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LKWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * All three constructors call this, so an instance gets the same setup whether it is created
	 * in code or inflated from a layout.
	 */
	@SuppressLint("NewApi")
	private void init() {
		WebSettings settings = getSettings();
		initWebSettings(settings);
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		// removeJavascriptInterface exists only from API 11, which is why the version check is
		// needed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			removeJavascriptInterface("searchBoxJavaBridge_");
		}
		this.setDownloadListener(new DownloadListener() {
			// Nothing is fetched here. The URL is handed to whichever activity answers ACTION_VIEW
			// for it, and the size and MIME type are not used.
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
				getContext().startActivity(intent);
			}
		});

		if (LKUtils.isDebug()) {
			try {
				// The static method is looked up by reflection, so null is passed as the receiver.
				// If the lookup or the call fails, the exception is swallowed and debugging stays
				// off.
				Method m = WebView.class.getMethod("setWebContentsDebuggingEnabled", Boolean.TYPE);
				m.invoke(null, true);
			} catch (Exception e) {
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	protected void initWebSettings(WebSettings settings) {
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setSaveFormData(true);
		settings.setSavePassword(false);
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(false);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDatabasePath(getContext().getDatabasePath("databases").getAbsolutePath());
		settings.setAppCacheEnabled(true);
		settings.setAppCachePath(getContext().getCacheDir().getAbsolutePath() + "/webview");
		settings.setGeolocationEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
	}

	private String replaceUrl(String oriUrl) {
		String result = "";
		// 如果是debug，做一次重定向
		if (TextUtils.isEmpty(oriUrl)) {
			return result;
		}
		if (LKUtils.isDebug()) {
			String web_url_from_domin = getContext().getSharedPreferences("com.dianping.mapidebugagent", Context.MODE_PRIVATE).getString(
			        "web_url_from_string_dianping", "");
			String web_url_to_domin = getContext().getSharedPreferences("com.dianping.mapidebugagent", Context.MODE_PRIVATE).getString("web_url_to_string_dianping", "");
			if (!TextUtils.isEmpty(web_url_from_domin) && !TextUtils.isEmpty(web_url_to_domin)) {
				if (oriUrl.startsWith(web_url_from_domin)) {
					return oriUrl.replaceFirst(web_url_from_domin, web_url_to_domin);
				}
			}
		}
		// 否则直接返回原值
		return oriUrl;
	}

	/**
	 * Both overloads rewrite the URL the same way, so callers never need to call replaceUrl
	 * themselves.
	 */
	@Override
	public void loadUrl(String url) {
		super.loadUrl(replaceUrl(url));
	}

	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		super.loadUrl(replaceUrl(url), additionalHttpHeaders);
	}

}
