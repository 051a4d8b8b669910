package com.elvonia.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app, read from the application context given to init.
 */
public class Environment {
	private static Context sContext;

	/**
	 * Must run before versionName. Keeps the application context so the static field holds no
	 * activity.
	 */
	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	/**
	 * The installed package's versionName, or "" when it cannot be read.
	 */
	public static String versionName() {
		try {
			String name = sContext.getPackageManager().getPackageInfo(
					sContext.getPackageName(), 0).versionName;
			// versionName may be absent from the manifest. Then this returns "" as well.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
