/*
 * Extends the base web activity to load the starting URL right after creation. Every http(s)
 * navigation is routed back through its own loadUrl, so each page gets the header decision and the
 * parameter reset. In debug builds it shows the stack text from the launching intent and the URL
 * of the page being loaded. Tapping either one opens a dialog that can copy the text to the
 * clipboard.
 */
package com.elvonia.merchant.web.activity.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvonia.merchant.R;
import com.elvonia.util.LKUtils;

import java.util.HashMap;

public class LKBusinessWebActivity extends LKWebActivity {

	private static final String TAG = LKBusinessWebActivity.class.getSimpleName();
	private TextView mTvStack;
	private TextView mTvUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		// super.onCreate has already set mUrl from the intent or the saved state, so getUrl has
		// its value here.
		loadUrl(getUrl());

	}

	private void initView() {
		if (LKUtils.isDebug()) {
			View.OnClickListener copyClickListener = new CopyOnClickListener();

			mTvStack = (TextView) findViewById(R.id.stack);
			mTvUrl = (TextView) findViewById(R.id.url);
			mTvStack.setVisibility(View.VISIBLE);
			mTvUrl.setVisibility(View.VISIBLE);

			mTvStack.setOnClickListener(copyClickListener);
			mTvStack.setText(stack());
			mTvUrl.setOnClickListener(copyClickListener);
		}
	}

	protected String getUrl() {
		return mUrl;
	}

	private String stack() {
		String result = getIntent().getStringExtra("stack");
		if (result == null) {
			result = "";
		}
		return result;
	}

	@Override
	protected WebViewClient createWebViewClient() {
		return new NovaBusinessWebViewClient();
	}

	/**
	 * Passing false clears only the in-memory cache and keeps cached files on disk.
	 */
	public void refresh(String url) {
		webView.clearCache(false);
		loadUrl(url);
	}

	/**
	 * Empty URLs are ignored. The header map, which carries the user token, is sent only when
	 * isFromLK accepts the URL. Every other URL gets an empty map.
	 */
	protected void loadUrl(String url) {
		if(!TextUtils.isEmpty(url)){
			resetParams(url);
			Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
			webView.loadUrl(uriBuilder.build().toString(), isFromLK(url) ? header : new HashMap<String, String>());
		}
	}

	public class NovaBusinessWebViewClient extends DPWebViewClient {

		private long mExceptionMillis = 0;
		private String mExceptionUrl = null;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (mTvUrl != null) {
				mTvUrl.setText(url);
			}
		}

		/**
		 * When the base client does not take the URL (plain http or https), it is reloaded through
		 * the activity's loadUrl so headers and the parameter reset apply. Returning true always
		 * keeps the WebView from loading it directly. A request for mExceptionUrl within 200 ms
		 * after mExceptionMillis is dropped.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			boolean shouldOverride = super.shouldOverrideUrlLoading(view, url);
			if (!shouldOverride) {
				long diff = SystemClock.uptimeMillis() - mExceptionMillis;
				boolean shouldIgnore = (diff >= 0 && diff < 200) && url != null && url.equals(mExceptionUrl);

				if (!shouldIgnore) {
					loadUrl(url);
				}
			}
			return true;
		}
	}

	private class CopyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only text views are handled. The dialog shows their current text and copies that
			// same text when confirmed.
			if (v instanceof TextView) {
				final String text = ((TextView) v).getText().toString();
				AlertDialog.Builder builder = new AlertDialog.Builder(LKBusinessWebActivity.this);
				builder.setMessage(text);
				builder.setPositiveButton("复制到剪贴板", new DialogInterface.OnClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						clip.setText(text);
						showToast("已经复制到剪贴板");
					}
				});
				builder.setCancelable(true);
				builder.show();
			}
		}
	}
}
