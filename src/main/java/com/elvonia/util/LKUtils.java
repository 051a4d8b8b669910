package com.elvonia.util;

import android.content.Context;

import com.elvonia.merchant.BuildConfig;

public class LKUtils {

	public static boolean isDebug() {
		return BuildConfig.DEBUG;
	}

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean isValidPhone(String phone) {
		// matches needs the whole string to fit: "13800000000" passes, while 12 digits or a
		// leading "+86" fail.
		return phone != null && phone.matches("1\\d{10}");
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 11 dp at density 1.5 gives 16.5 + 0.5, so 17.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreenWidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeightPixels(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
