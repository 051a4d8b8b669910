package com.elvonia.merchant.web.activity;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvonia.merchant.web.activity.base.LKBusinessWebActivity;

public class ComplexWebActivity extends LKBusinessWebActivity {

	private String mShareContent;
	private boolean mIsShareEnabled = true;

	@Override
	protected WebViewClient createWebViewClient() {
		return new ShareWebViewClient();
	}

	/**
	 * Only http and https URLs update the share flag and reach the base reset. A dpshare value of
	 * "0" or "false" disables sharing, and any other value or no value enables it.
	 */
	@Override
	protected void resetParams(String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			Uri uri = Uri.parse(url);
			String param = uri.getQueryParameter("dpshare");
			mIsShareEnabled = !("0".equals(param) || "false".equals(param));
			super.resetParams(url);
		}
	}

	private String getNoParamUrl() {
		String url = getUrl();
		int index = url.indexOf("?");
		if (index >= 0) {
			url = url.substring(0, index);
		}
		return url;
	}

	private void share() {

	}

	private void showShareBtn() {
	}

	@Override
	protected void showProgress() {
		super.showProgress();
		if (mIsShareEnabled)
			super.hideRightBarItem();
	}

	@Override
	protected void hideProgress() {
		super.hideProgress();

		// With sharing disabled, the image button stays hidden after loading.
		if (mIsShareEnabled) {
			showShareBtn();
		} else {
			if (mIbRightTitle != null) {
				mIbRightTitle.setVisibility(View.GONE);
			}
		}
	}

	public class ShareWebViewClient extends NovaBusinessWebViewClient {

		/**
		 * Returning true stops the WebView from navigating to the share URL. Other URLs fall
		 * through to the business client's handling.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("share://_")) {
				Uri uri = Uri.parse(url);
				mShareContent = uri.getQueryParameter("content");

				return true;
			}

			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
