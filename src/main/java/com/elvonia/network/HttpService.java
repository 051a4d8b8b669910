/*
 * Keeps one process-wide instance that init(Context) must create before instance() is used;
 * calling instance() before init, or init a second time, throws IllegalStateException. JSON
 * requests are checked, built with their listener and added to the Volley queue from
 * VolleyRequestQueue. If the check fails, the listener's onFailed is called at once. Uploads skip
 * the queue: the request object starts its own background or blocking work.
 */
package com.elvonia.network;

import android.content.Context;

import com.elvonia.common.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class HttpService {
	public static final String BROADCAST_TOKEN_INVALID = "com.elvonia.network.token_invalid";
	/**
	 * Set once by init and never cleared, so the instance lasts for the life of the process.
	 */
	private static HttpService _instance;

	public static HttpService instance() {
		if (null == _instance)
			throw new IllegalStateException("HttpService has not initialized");
		return _instance;
	}

	public static void init(Context context) {
		if (null != _instance)
			throw new IllegalStateException(
					"HttpService has initialized, don't re-init");
		_instance = new HttpService(context);
	}

	private RequestQueue mRequestQueue;

	private HttpService(Context context) {
		mRequestQueue = VolleyRequestQueue.instance(context);
	}

	/**
	 * On a failed check nothing is queued, and onFailed runs on the caller's thread with code -1.
	 */
	public void sendJsonRequest(LKJsonRequest request,
			IRequestListener listener) {
		if (request.checkParam()) {
			JsonObjectRequest req = request.build(listener);
			mRequestQueue.add(req);
		} else {
			Log.e("参数错误，网络请求已取消!");
			listener.onFailed(request, -1, "参数错误，网络请求已取消!");
		}

	}

	/**
	 * Same flow as the overload above, but this request type builds a generic Request<JSONObject>.
	 */
	public void sendJsonRequest(LKJsonRequest_Taocz request,
			IRequestListener listener) {
		if (request.checkParam()) {
			Request<JSONObject> req = request.build(listener);
			mRequestQueue.add(req);
		} else {
			Log.e("参数错误，网络请求已取消!");
			listener.onFailed(request, -1, "参数错误，网络请求已取消!");
		}

	}

	/**
	 * 异步上传
	 */
	public void sendUploadRequest(LKFileUploadRequest request,
			IRequestListener listener) {
		// The listener is attached before the check so the background task in startRequest can
		// report back; failure here uses code 0 rather than -1.
		request.setRequestListener(listener);
		if (request.checkAllParam()) {
			request.startRequest();
		} else {
			Log.e("参数错误，网络请求已取消!");
			listener.onFailed(request, 0, "参数错误，网络请求已取消");
		}
	}

	/**
	 * 同步上传
	 * 
	 * @return JSONObject (keys: code(200/202...) desc(value))
	 */
	public JSONObject syncSendUploadRequest(LKFileUploadRequest request) {
		// Blocks the calling thread until the upload finishes and returns the result object
		// directly, with no listener involved.
		return request.syncStartRequest();
	}

	public void cleanCache() {
	}

	/**
	 * Only LKJsonRequest instances are cancelled; any other BaseRequest passed in is ignored.
	 */
	public void cancel(BaseRequest request) {
		if (request instanceof LKJsonRequest) {
			((LKJsonRequest) request).cancel();
		}
	}
}
