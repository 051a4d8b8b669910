/*
 * Turns the method, url, JSON body, query map and headers inherited from BaseRequest into one
 * Volley JsonObjectRequest, which is built once and then cached. The two build overloads choose
 * how results are delivered. An IRequestListener gets objects parsed by Gson into outCls and
 * numeric codes, while an INetworkListener, flagged by isOld, gets raw JSON and message strings. A
 * response counts as a success only when its body "code" reads as "200". On HTTP errors, 401 sends
 * a token-invalid broadcast and 403 maps to a fixed message. Each listener is cleared after one
 * delivery.
 */
package com.elvonia.network;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.elvonia.util.LKUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class LKJsonRequest extends BaseRequest {
	private IRequestListener listener;
	private INetworkListener listenerOld;
	/**
	 * Non-null means the request is built and not cancelled; later build calls return it unchanged
	 * and ignore their listener argument.
	 */
	private JsonObjectRequest request = null;

	public LKJsonRequest(Context context) {
		super(context);
	}

	/**
	 * Picks which listener field the Volley callbacks use; only the INetworkListener overload sets
	 * it.
	 */
	private boolean isOld = false;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	JsonObjectRequest build(IRequestListener networkListener) {
		Log.d("RequestDebug", "\n" + this.getClass().getName() + ": " + method
				+ ": " + url + " params: " + this.jsonObj.toString());
		if (request != null)
			return request;

		listener = networkListener;
		// PUT and POST send jsonObj as the body to the encrypted url. GET instead adds paramsMap
		// to the url as query parameters before encryption.
		if (method == Method.PUT || method == Method.POST) {
			encryptUrl = encryptUrl(url);
			request = new JsonObjectRequest(method, encryptUrl, jsonObj,
					createMyReqSuccessListener(), createMyReqErrorListener()) {
				// Headers are read from the shared map when Volley asks for them, so changes made
				// before dispatch are still sent.
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return LKJsonRequest.this.headers;
				}
			};
		} else if (method == Method.GET) {
			Uri.Builder b = Uri.parse(url).buildUpon();
			if (paramsMap != null) {
				Iterator<Map.Entry<String, String>> iter = paramsMap.entrySet()
						.iterator();

				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					b.appendQueryParameter(entry.getKey(), entry.getValue());
				}
			}
			encryptUrl = encryptUrl(b.build().toString());
			request = new JsonObjectRequest(method, encryptUrl, (JSONObject) null,
					createMyReqSuccessListener(), createMyReqErrorListener()) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return LKJsonRequest.this.headers;
				}
			};
		}
		// Caching is off, and the retry policy uses BaseRequest's timeout and retry count with a
		// backoff multiplier of 1.0, so each retry keeps the same timeout.
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(this.timeout, retry, 1.0f));
		return request;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	JsonObjectRequest build(INetworkListener networkListener) {
		// Set before the cache check, so even a call that returns the cached request switches
		// delivery to listenerOld.
		isOld = true;

		if (request != null)
			return request;

		listenerOld = networkListener;
		if (method == Method.PUT || method == Method.POST) {
			encryptUrl = encryptUrl(url);
			request = new JsonObjectRequest(method, encryptUrl, jsonObj,
					createMyReqSuccessListener(), createMyReqErrorListener()) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return LKJsonRequest.this.headers;
				}
			};
		} else if (method == Method.GET) {
			Uri.Builder b = Uri.parse(url).buildUpon();
			if (paramsMap != null) {
				Iterator<Map.Entry<String, String>> iter = paramsMap.entrySet()
						.iterator();

				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					b.appendQueryParameter(entry.getKey(), entry.getValue());
				}
			}

			encryptUrl = encryptUrl(b.build().toString());
			request = new JsonObjectRequest(method, encryptUrl, (JSONObject) null,
					createMyReqSuccessListener(), createMyReqErrorListener()) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return LKJsonRequest.this.headers;
				}
			};
		}
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(this.timeout, retry, 1.0f));
		return request;
	}

	/**
	 * 创建新的回调
	 */
	protected Response.Listener<JSONObject> createMyReqSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d("RequestDebug", "\n" + this.getClass() + ": response: "
						+ response.toString());

				// optString turns a numeric 200 into "200", so either form counts as success; an
				// HTTP success with any other body code goes to the failure branch.
				if (isOld) {
					if (listenerOld == null)
						com.elvonia.common.Log.e("the request listener is null !!!");
					else {
						String code = response.optString("code");

						if ("200".equals(code)) {
							listenerOld
									.onSuccess(LKJsonRequest.this, response);

							if (LKUtils.isDebug())
								com.elvonia.common.Log.v(" *********** Request Success!!!  url: "
										+ url + methodInfo() + ";  header: "
										+ headInfo() + ";  response: "
										+ response.toString());
						} else {
							// An empty or missing "desc" is replaced by a default message before
							// it reaches the listener.
							String error = response.optString("desc");
							listenerOld.onFailed(LKJsonRequest.this,
									TextUtils.isEmpty(error) ? "服务器返回数据错误"
											: error);

							if (LKUtils.isDebug())
								com.elvonia.common.Log.e(" ************* Request Failed, code is:"
										+ code + " url: " + url + methodInfo()
										+ ";  header: " + headInfo()
										+ ";  response: " + response.toString());
						}
						// Cleared so that any later delivery finds null and only logs.
						listenerOld = null;
					}
				} else {
					if (listener == null)
						com.elvonia.common.Log.e("the request listener is null !!!");
					else {
						String code = response.optString("code");
						if ("200".equals(code)) {
							// Gson parses the response text a second time into outCls, the type
							// set on BaseRequest.
							listener.onSucceed(
									LKJsonRequest.this,
									new Gson().fromJson(response.toString(),
											outCls));
							if (LKUtils.isDebug())
								com.elvonia.common.Log.v(" *********** Request Success!!!  url: "
										+ url + methodInfo() + ";  header: "
										+ headInfo() + ";  response: "
										+ response.toString());
						} else {
							String error = response.optString("desc");
							// optInt gives 0 when "code" is missing or not numeric; for example,
							// {"desc":"x"} leads to onFailed(this, 0, "x").
							listener.onFailed(LKJsonRequest.this,
									response.optInt("code"), TextUtils
											.isEmpty(error) ? "服务器返回数据错误"
											: error);

							if (LKUtils.isDebug())
								com.elvonia.common.Log.e(" ************* Request Failed, code is:"
										+ code + " url: " + url + methodInfo()
										+ ";  header: " + headInfo()
										+ ";  response: " + response.toString());
						}
						listener = null;
					}
				}
			}

		};
	}

	protected Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("RequestDebug",
						"\n"
								+ this.getClass()
								+ ": err: "
								+ (error.networkResponse == null ? "unknown"
										: error.getLocalizedMessage()));
				error.printStackTrace();

				// A 401 sends BROADCAST_TOKEN_INVALID through context before the listener is told.
				// A 403 uses a fixed message, and other errors use VolleyErrorHelper's text,
				// falling back to a default when that is empty.
				if (isOld) {
					if (error.networkResponse != null
							&& 401 == error.networkResponse.statusCode) {
						context.sendBroadcast(new Intent(
								HttpService.BROADCAST_TOKEN_INVALID));
					}
					String tips = null;
					if (error.networkResponse != null
							&& 403 == error.networkResponse.statusCode) {
						tips = "抱歉您的店铺异常，可联系楼口服务人员进行处理";
					} else {
						tips = VolleyErrorHelper.getMessage(error, context);
					}
					if (TextUtils.isEmpty(tips)) {
						tips = "服务器出错!";
					}
					listenerOld.onFailed(LKJsonRequest.this, tips);
					listenerOld = null;
					if (LKUtils.isDebug()) {
						com.elvonia.common.Log.e(" **************** Request Failed, http errorCode is:"
								+ (error.networkResponse == null ? -1
										: error.networkResponse.statusCode)
								+ " url: "
								+ url
								+ methodInfo()
								+ ";  header: "
								+ headInfo()
								+ ";  response: " + tips);
					}
				} else {
					// -1 stands for an error with no HTTP response, such as a timeout or a failed
					// connection.
					int code = error.networkResponse == null ? -1 : error.networkResponse.statusCode;
					if (error.networkResponse != null && 401 == error.networkResponse.statusCode) {
						context.sendBroadcast(new Intent(HttpService.BROADCAST_TOKEN_INVALID));
					}
					String tips = null;
					if (error.networkResponse != null && 403 == error.networkResponse.statusCode) {
						tips = "抱歉您的店铺异常，可联系楼口服务人员进行处理";
					} else {
						tips = VolleyErrorHelper.getMessage(error, context);
					}
					if (TextUtils.isEmpty(tips)) {
						tips = "服务器出错!";
					}
					listener.onFailed(LKJsonRequest.this, code, tips);
					listener = null;
					if (LKUtils.isDebug()) {
						com.elvonia.common.Log.e(" **************** Request Failed, http errorCode is:"
								+ (error.networkResponse == null ? -1 : error.networkResponse.statusCode) + " url: " + url + methodInfo()
										+ ";  header: " + headInfo() + ";  response: " + tips);
					}
				}
			}

		};
	}

	/**
	 * 对象化headers
	 */
	private String headInfo() {
		// Formats headers for debug logs as "{key:value;  ...}".
		StringBuilder sbHeader = new StringBuilder();
		Iterator<Map.Entry<String, String>> iter = headers.entrySet().iterator();
		sbHeader.append("{");
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			sbHeader.append(entry.getKey());
			sbHeader.append(":");
			// keep the auth token out of the logs
			sbHeader.append("token".equals(entry.getKey()) ? "***" : entry.getValue());
			sbHeader.append(";  ");
		}
		sbHeader.append("}");

		return sbHeader.toString();
	}

	/**
	 * 对象化请求类型
	 */
	private String methodInfo() {
		// Builds the method text for debug logs, adding the JSON body for PUT and POST.
		String methodInfo = "";
		if (method == Method.PUT) {
			methodInfo = ", MethodType: PUT, Put param: "
					+ jsonObj.toString();
		} else if (method == Method.GET) {
			methodInfo = ", MethodType: GET ";
		} else if (method == Method.POST) {
			methodInfo = ", MethodType: POST, Post param: "
					+ jsonObj.toString();
		} else {
			methodInfo = ", Error Type";
		}

		return methodInfo;
	}

	@Override
	public boolean checkParam() {
		// Always passes, so HttpService always queues this request type.
		return true;
	}

	/**
	 * Cancels the Volley request, which then does not deliver to either listener, and drops the
	 * cache so a later build creates a new request.
	 */
	public void cancel() {
		if (request != null) {
			request.cancel();
			request = null;
			com.elvonia.common.Log.v(" Request canceled, url: " + encryptUrl);
		}
	}

}
