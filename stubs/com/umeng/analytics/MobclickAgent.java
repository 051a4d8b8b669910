package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics service, which is not served here: every call is accepted and
 * nothing is sent anywhere.
 */
public class MobclickAgent {

	/**
	 * No online parameters are fetched here, unlike Umeng.
	 */
	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void reportError(Context context, String error) {
	}

	public static void reportError(Context context, Throwable e) {
	}
}
