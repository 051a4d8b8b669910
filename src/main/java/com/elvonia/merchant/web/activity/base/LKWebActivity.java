package com.elvonia.merchant.web.activity.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvonia.common.Environment;
import com.elvonia.merchant.R;
import com.elvonia.merchant.common.DomainManager;
import com.elvonia.merchant.common.LKBaseActivity;
import com.elvonia.merchant.common.UserInfoManager;
import com.elvonia.merchant.intent.WebViewIntentBuilder;
import com.elvonia.merchant.web.LKWebView;
import com.elvonia.merchant.web.js.JsHandlerFactory;
import com.elvonia.merchant.web.js.base.BaseJsHandler;
import com.elvonia.util.LKUtils;

import java.util.HashMap;
import java.util.Locale;

public class LKWebActivity extends LKBaseActivity {
	/**
	 * Request code used by openExternalUrl. A reply of RES_CLOSE makes this activity finish with
	 * the same code, while RES_CLOSE_VISIBLE only shows the close button.
	 */
	private final static int REQ_CODE = 99;
	private final static int RES_CLOSE = 88;
	private final static int RES_CLOSE_VISIBLE = 77;

	private Handler mHandler;
	private Runnable mRunnable;
	private ViewGroup mLayWebParent;
	protected TextView mTvTitle;
	protected TextView mTvRightTitle;
	protected ImageButton mIbRightTitle;
	protected ProgressBar mPbTitle;
	protected String mUrl;
	
	protected String mTitle;
	protected LKWebView webView;
	protected FrameLayout mask;
	protected View titleBar;
	protected ImageButton closeButton;
	
	String sharecontent;
	private String callBack;

	/**
	 * Extra request headers for pages on accepted hosts. They are filled once in onCreate with the
	 * user token and app version, plus three empty entries.
	 */
	protected HashMap<String, String> header;
	/**
	 * The last close-button state, also passed to started activities as the CloseVisible extra.
	 */
	private boolean closeVisible;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		initHeader();

		// The order matters: initView needs the layout from setupView, and initWebView needs the
		// webView found by initView.
		setupView();

		initView();

		initWebView();

		initData(icicle);

	}

	private void initHeader() {
		header = new HashMap<String, String>();
		header.put("t", UserInfoManager.instance().token());
		header.put("av", Environment.versionName());
		header.put("os", "");
		header.put("d", "");
		header.put("u", "");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the URL is saved. On restore, initData reads it back and the title is rebuilt from
		// the page.
		outState.putString("url", mUrl);
	}

	protected void setupView() {
		// initView casts the view with id webview to LKWebView, so any layout used here must
		// provide these ids with those types.
		super.setContentView( R.layout.web);
		ImageButton button = (ImageButton) findViewById(R.id.left_title_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	private void initView() {
		mLayWebParent = (ViewGroup) findViewById(R.id.web_cont);
		webView = (LKWebView) findViewById(R.id.webview);
		hideTitleBar();
		mTvTitle = (TextView) findViewById(android.R.id.title);
		mPbTitle = (ProgressBar) findViewById(R.id.progress);
		mTvRightTitle = (TextView) findViewById(R.id.right_text_title_button);
	}
	
	/**
	 * With history, it steps back and shows the close button so the user can leave in one tap.
	 * Otherwise it finishes with RES_CLOSE_VISIBLE, which a parent web activity turns into showing
	 * its own close button.
	 */
	public void goBack(){
		if(!hasCustomBack()){
			if(webView.canGoBack()){
				webView.goBack();
				setCloseVisile(true);
			}
			else {
				setResult(RES_CLOSE_VISIBLE);
	        	finish();
			}
		}
	}


	private boolean hasCustomBack() {
		return false;
	}


	private void initWebView() {
		WebChromeClient webChromeClient = createWebChromeClient();
		webView.setWebChromeClient(webChromeClient);
		WebViewClient webViewClient = createWebViewClient();
		webView.setWebViewClient(webViewClient);
		// Network images stay blocked until the chrome client reports progress 100, which unblocks
		// them.
		webView.getSettings().setBlockNetworkImage(true);
		initWebSettings();
	}

	protected void initWebSettings() {
	}

	private void resetMask() {
		if (null == mask) {
		}
	}


	/**
	 * A fresh start takes the URL and title from the launch intent. A restore takes only the saved
	 * URL, so mTitle stays null until the page or its title parameter fills it.
	 */
	private void initData(Bundle icicle) {
		if (icicle == null) {
			WebViewIntentBuilder intentBuilder = new WebViewIntentBuilder(getIntent());
			mUrl = intentBuilder.getUrl();
			mTitle = intentBuilder.getTitle();
			if (mUrl != null) {
				mUrl = addDefaultParams(mUrl);
			}
		} else {
			mUrl = icicle.getString("url");
		}
	}

	private String addDefaultParams(String url) {
		if (!isFromLK(url)) {
			return url;
		}
		
		return url;
	}

	protected WebChromeClient createWebChromeClient() {
		return new DPWebChromeClient(this);
	}

	protected WebViewClient createWebViewClient() {
		return new DPWebViewClient();
	}

	@Override
	protected void onDestroy() {
		// Pending callbacks are removed so they cannot run after destruction. The WebView is
		// detached from its parent before destroy, as that call expects.
		super.onDestroy();
		if ((null != mHandler) && (null != mRunnable)) {
			mHandler.removeCallbacks(mRunnable);
		}
		if (null != mLayWebParent) {
			mLayWebParent.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
		}
	}

	protected void setTitle(String title) {
		super.setTitle(title);
		if (null != mTvTitle) {
			mTvTitle.setText(title);
		}
	}

	protected void showProgress() {
		if (null != mPbTitle) {
			mPbTitle.setVisibility(View.VISIBLE);
		}
	}

	protected void hideProgress() {
		if (null != mPbTitle) {
			mPbTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * The page is hidden while the mask covers it, and hideMask shows it again.
	 */
	protected void showMask() {
		if (null != mask) {
			mask.setVisibility(View.VISIBLE);
		}
		resetMask();
		webView.setVisibility(View.INVISIBLE);
	}

	protected void hideMask() {
		if (null != mask) {
			mask.setVisibility(View.INVISIBLE);
		}
		webView.setVisibility(View.VISIBLE);
	}

	public class DPWebViewClient extends WebViewClient {
		/**
		 * Uptime stamps. mErrorMillis lets onPageFinished tell whether an error just happened.
		 */
		private long mStartMillis;
		private long mErrorMillis;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mStartMillis = SystemClock.uptimeMillis();
			showProgress();
			if(!TextUtils.isEmpty(mTitle)){
				setTitle(mTitle);
			}
		}

		//注入js
		private String js= "function buygoods(goodsId) { window.android.buygoods(goodsId); }  " +
				"function panicbuygoods(goodsId) { window.android.panicbuygoods(goodsId); }" +
				"function setRightButton(json){ window.android.setRightButton(json); }";
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// After each load, this defines buygoods, panicbuygoods and setRightButton as forwards
			// to the window.android object, then calls the page's own getRightButton.
			super.onPageFinished(view, url);
			//更新js
			webView.loadUrl("javascript:"+js);
			resetParams(url);
			if (TextUtils.isEmpty(mTitle)) {
				setTitle(view.getTitle());
			}
			else {
				setTitle(mTitle);
			}
			webView.loadUrl("javascript:getRightButton()");
			// An error reported under 200 ms ago keeps the mask up. For example, an error at 1000
			// and a finish at 1150 give a diff of 150, so progress and mask stay as
			// onReceivedError left them. mErrorMillis starts at 0, so without an error the diff is
			// the full uptime and the mask is hidden.
			long diff = SystemClock.uptimeMillis() - mErrorMillis;
			boolean shouldIgnore = (diff >= 0 && diff < 200);
			if (!shouldIgnore) {
				hideProgress();
				hideMask();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mErrorMillis = SystemClock.uptimeMillis();
			hideProgress();
			showMask();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean shouldOverride = false;
			// 非http系都用系统接管
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				shouldOverride = true;
				openExternalUrl(url);
			} else {
				shouldOverride = super.shouldOverrideUrlLoading(view, url);
			}
			return shouldOverride;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			if(url.startsWith("js://userlogin")){
			}
			// js:// 请求停止加载，交给本地处理
			if (url.startsWith("js://")) {
				view.stopLoading();
				handleJs(view, url);

				return;
			}
			super.onLoadResource(view, url);
		}
	}


	/**
	 * Started for a result so the child can send back RES_CLOSE or RES_CLOSE_VISIBLE. Failures,
	 * such as no app handling the scheme, are swallowed, and debug builds show a toast.
	 */
	protected void openExternalUrl(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.putExtra("CloseVisible", closeVisible);
			startActivityForResult(intent, REQ_CODE);
		} catch (Exception e) {
			if (LKUtils.isDebug()) {
				super.showShortToast("无法打开链接" + "\n" + url);
			}
		}
	}

	public class DPWebChromeClient extends WebChromeClient {
		private Context mContext;

		public DPWebChromeClient(Context context) {
			mContext = context;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Empty titles are ignored. A received title overwrites mTitle, so onPageFinished then
			// keeps using it and resetParams stops reading the title parameter.
			if (!TextUtils.isEmpty(title)) {
				mTitle = title;
				setTitle(mTitle);
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (newProgress < 100) {
				showProgress();
			} else {
				hideProgress();
				view.getSettings().setBlockNetworkImage(false);
			}
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示");
			builder.setMessage("是否允许" + origin + "使用您当前的位置？");
			builder.setPositiveButton("允许", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// The third argument, false, means the choice is not remembered, so the origin
					// is asked again next time.
					callback.invoke(origin, true, false);
				}
			});
			builder.setNegativeButton("不允许", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					callback.invoke(origin, false, false);
				}
			});
			builder.setCancelable(true);
			// show can throw when the activity window is already gone, and then the prompt is
			// skipped.
			try {
				builder.show();
			} catch (Exception e) {
			}
		}
	}

	public void setRightTextBarItem(String label, View.OnClickListener onClickListener) {
		if (mTvRightTitle != null) {
			mTvRightTitle.setText(label);
			mTvRightTitle.setVisibility(View.VISIBLE);
			mTvRightTitle.setOnClickListener(onClickListener);
		}
	}

	public void hideRightBarItem() {
		if (mTvRightTitle != null) {
			mTvRightTitle.setVisibility(View.GONE);
		}
		if (mIbRightTitle != null) {
			mIbRightTitle.setVisibility(View.GONE);
		}
	}

	void handleJs(WebView webView, String url) {
		BaseJsHandler jsHandler = JsHandlerFactory.createJsHandler(this, url, webView);
		if (jsHandler != null) {
			jsHandler.doExec();
		}
	}

	protected boolean isFromLK(String url) {
		if(LKUtils.isDebug()){
			return true;
		}
		boolean elvoniaUrl = false;
		try {
			Uri uri = Uri.parse(url);
			String host = uri.getHost().toLowerCase(Locale.getDefault());
			return host.equalsIgnoreCase(Uri.parse(DomainManager.instance().getMainDomain()).getHost());
		} catch (Exception e) {
		}
		return elvoniaUrl;
	}

	
	/**
	 * Sets mTitle only while it is empty, from the title query parameter; "...?title=Orders" gives
	 * "Orders".
	 */
	protected void resetParams(String url){
		if(TextUtils.isEmpty(mTitle)){
			Uri uri = Uri.parse(url);
			mTitle = uri.getQueryParameter("title");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_CODE && resultCode == RES_CLOSE) {
			setResult(RES_CLOSE);
			finish();
		}
		else if(requestCode == REQ_CODE && resultCode == RES_CLOSE_VISIBLE){
			setCloseVisile(true);
		}
	}
	/**
	 * The flag is stored even when no button exists, so openExternalUrl still passes it on.
	 */
	private void setCloseVisile(boolean visable){
		closeVisible = visable;
		if(closeButton!=null){
			if(closeVisible){
				closeButton.setVisibility(View.VISIBLE);
			}
			else {
				closeButton.setVisibility(View.GONE);
			}
		}
	}
}
