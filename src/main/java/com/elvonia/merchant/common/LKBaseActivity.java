/*
 * Base activity that the app's screens extend. It registers each activity with the application on
 * create and unregisters it on destroy, and reports resume and pause to the analytics agent.
 * Top-level activities get a title bar whose left button hides the keyboard and goes back.
 * Outgoing JSON and upload requests are tracked through weak references so that onDestroy can
 * cancel any that are still reachable. The class also keeps one progress dialog and one reused
 * Toast. Its parameter helpers read the intent's data-URI query first and fall back to the extras.
 */
package com.elvonia.merchant.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.elvonia.merchant.application.LKApplication;
import com.elvonia.merchant.widget.TitleBar;
import com.elvonia.network.HttpService;
import com.elvonia.network.IRequestListener;
import com.elvonia.network.LKFileUploadRequest;
import com.elvonia.network.LKJsonRequest;
import com.elvonia.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LKBaseActivity extends BaseActivity {

	/**
	 * Stored in managedDialogId while the progress dialog is managed. A value of 0 means no
	 * managed dialog.
	 */
	protected static final int DLG_PROGRESS = 0xFA05;
	protected Dialog managedDialog;
	protected int managedDialogId = 0;
	protected String dlgProgressTitle;

	/**
	 * Each send adds one entry and none is ever removed. The lists are only walked in onDestroy,
	 * where cleared references are skipped.
	 */
	protected ArrayList<WeakReference<LKJsonRequest>> listJsonRequest;
	protected ArrayList<WeakReference<LKFileUploadRequest>> listUploadRequest;
	public interface EnsureListener {
		void ensure();
	}

	protected boolean isDestoryed;
	private SharedPreferences prefs;
	private TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LKApplication.instance().activityOnCreate(this);
		
		//子Activity不用显示titlebar
		if (getParent() == null ) {
			titleBar = initCustomTitle();
			titleBar.setLeftView(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.hideKeyboard(v);
					onLeftTitleButtonClicked();;
				}
			});
		}
	}

	/**
	 * Runs when the title bar's left button is pressed. Subclasses can override it to change what
	 * that button does.
	 */
	protected void onback() {
		
		super.onBackPressed();
		
	}

	protected TitleBar getTitleBar(){
		return titleBar;
	}
	
	protected void showTitleBar(){
		if(titleBar != null){
			titleBar.show();
		}
	}
	
	protected void hideTitleBar(){
		if(titleBar != null){
			titleBar.hide();
		}
	}
	
	protected void setTitle(String title){
		if(titleBar != null){
			titleBar.setTitle(title);
		}
	}
	


	/**
	 * setContentView must have run first. With no child in the content frame, activityView is null
	 * and getWindowToken throws.
	 */
	protected void hideKeyboard() {
		// 获取根视图
		ViewGroup contentView = (ViewGroup) this.findViewById(android.R.id.content);
		View activityView = contentView.getChildAt(0);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activityView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * A single instance is reused, so a new message replaces the one on screen instead of queueing
	 * behind it.
	 */
	Toast toast ;
	/**
	 * Null or empty messages are ignored. The two-argument overload shows whatever it is given.
	 */
	protected void showToast(String msg) {
		if(!TextUtils.isEmpty(msg)){
			showToast(msg,Toast.LENGTH_LONG);
		}
	}
	/**
	 * 显示Toast
	 * 
	 * @param msg
	 * @param duration
	 */
	protected void showToast(String msg,int duration) {
		if (toast == null) {
			toast = Toast.makeText(LKBaseActivity.this, msg,duration);
		}else{
			toast.setText(msg);
			toast.setDuration(duration);
		}
		toast.show();
	}
	protected void showShortToast(String msg) {
			showToast(msg,Toast.LENGTH_SHORT);
	}
	private void onLeftTitleButtonClicked() {
		onback();
	}
	
	/**
	 * Hides the keyboard, records a weak reference for cancelling in onDestroy, then hands the
	 * request to HttpService.
	 */
	protected void sendJsonRequest(LKJsonRequest request, IRequestListener listener) {
		hideKeyboard();
		if (listJsonRequest == null) {
			listJsonRequest = new ArrayList<WeakReference<LKJsonRequest>>();
		}
		WeakReference<LKJsonRequest> ref = new WeakReference<LKJsonRequest>(request);
		listJsonRequest.add(ref);
		
		HttpService.instance().sendJsonRequest(request, listener);
	}
	
	/**
	 * Performs the same steps as sendUploadRequest.
	 */
	protected void setListUploadRequest(LKFileUploadRequest request, IRequestListener listener) {
		hideKeyboard();
		if (listUploadRequest == null) {
			listUploadRequest = new ArrayList<WeakReference<LKFileUploadRequest>>();
		}
		WeakReference<LKFileUploadRequest> ref = new WeakReference<LKFileUploadRequest>(request);
		listUploadRequest.add(ref);
		
		HttpService.instance().sendUploadRequest(request, listener);
	}
	
	protected void sendUploadRequest(LKFileUploadRequest request, IRequestListener listener) {
		hideKeyboard();
		if (listUploadRequest == null) {
			listUploadRequest = new ArrayList<WeakReference<LKFileUploadRequest>>();
		}
		WeakReference<LKFileUploadRequest> ref = new WeakReference<LKFileUploadRequest>(request);
		listUploadRequest.add(ref);
		
		HttpService.instance().sendUploadRequest(request, listener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);	
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// An open dialog is dismissed, then showProgressDialog and dismissDialog become no-ops
		// from this point on.
		dismissDialog();
		isDestoryed = true;
		if (listJsonRequest != null) {
			for (WeakReference<LKJsonRequest> ref : listJsonRequest) {
				LKJsonRequest req = ref.get();
				if (req != null) {
					req.cancel();
				}
			}
		}
		
		if (listUploadRequest != null) {
			for (WeakReference<LKFileUploadRequest> ref : listUploadRequest) {
				LKFileUploadRequest req = ref.get();
				if (req != null) {
					req.cancel();
				}
			}
		}
		super.onDestroy();
		LKApplication.instance().activityOnDestory(this);
	}

	public void showProgressDialog(String msg) {
		// After onDestroy this does nothing. Otherwise any current managed dialog is closed first,
		// so only one is shown at a time.
		if(!isDestoryed){
			dismissDialog();

			dlgProgressTitle = msg;
			ProgressDialog dlg = new ProgressDialog(this);
			// Backing out of the dialog clears the id only if it still refers to this progress
			// dialog.
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (managedDialogId == DLG_PROGRESS) {
						managedDialogId = 0;
					}
					dlgProgressTitle = null;
				}
			});
			dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Consumes the search key so it has no effect while the dialog is up; every
					// other key is passed on.
					if (KeyEvent.KEYCODE_SEARCH == keyCode) {
						return true;
					}
					return false;
				}
			});
			// A null message shows the default loading text.
			dlg.setMessage(dlgProgressTitle == null ? "载入中..." : dlgProgressTitle);
			managedDialogId = DLG_PROGRESS;
			managedDialog = dlg;
			dlg.show();	
		}
		
	}

	public void dismissDialog() {
		if (!isDestoryed) {
			// A zero id means nothing is managed. Fields are reset even when the dialog is no
			// longer showing.
			if (managedDialogId != 0) {
				if (managedDialog != null && managedDialog.isShowing()) {
					managedDialog.dismiss();
				}
				dlgProgressTitle = null;
				managedDialogId = 0;
				managedDialog = null;
			}
		}
	}
	

	/**
	 * Cached on first use. It is the same preferences file as the static overload, which is named
	 * after the package.
	 */
	public SharedPreferences preferences() {
		if (prefs == null) {
			prefs = preferences(this);
		}
		return prefs;
	}

	public static SharedPreferences preferences(Context c) {
		return c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * A non-empty query value wins over the extra. Only "true", in any case, parses as true, so
	 * "?flag=yes" returns false rather than the extra.
	 */
	public boolean getBooleanParam(String name, boolean defaultVal) {
		Intent i = getIntent();
		try {
			Uri uri = i.getData();
			if (uri != null) {
				String param = uri.getQueryParameter(name);
				if (!TextUtils.isEmpty(param)) {
					return Boolean.parseBoolean(param);
				}
			}
		} catch (Exception e) {

		}

		return i.getBooleanExtra(name, defaultVal);
	}

	/**
	 * When a data URI exists, a missing or non-numeric value throws and the catch falls through to
	 * the extra. So "?id=12" returns 12, and "?id=x" returns the "id" extra or defaultVal.
	 */
	public int getIntParam(String name, int defaultVal) {
		Intent i = getIntent();
		try {
			Uri uri = i.getData();
			if (uri != null) {
				String param = uri.getQueryParameter(name);
				return Integer.parseInt(param);
			}
		} catch (Exception e) {

		}

		return i.getIntExtra(name, defaultVal);
	}
	
	/**
	 * The listener runs only on the confirm button; the cancel button just closes the dialog.
	 */
	protected void showEnsureAlert(String message, final EnsureListener listener) {

		
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.ensure();
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
		
		
			
	}
	private TitleBar initCustomTitle() {
		return TitleBar.build(this, 100);
	}
}
