package com.elvonia.network;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Turns a Volley error into a message for the user, by the kind of error.
 */
public class VolleyErrorHelper {

	public static String getMessage(VolleyError error, Context context) {
		// A timeout is checked first, so it always gets its own message.
		if (error instanceof TimeoutError) {
			return "网络请求超时，请稍后重试";
		}
		// Any other error that carries a response is reported by its HTTP status code, whatever
		// its type.
		if (error.networkResponse != null) {
			return "服务器出错，错误码" + error.networkResponse.statusCode;
		}
		if (error instanceof NoConnectionError || error instanceof NetworkError) {
			return "网络连接失败，请检查网络设置";
		}
		if (error instanceof ParseError) {
			return "服务器返回数据错误";
		}
		return "网络请求失败，请稍后重试";
	}
}
