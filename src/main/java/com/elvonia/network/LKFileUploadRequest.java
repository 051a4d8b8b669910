/*
 * Sends a file plus string fields as a multipart HTTP POST with Commons HttpClient. It can run on
 * the caller's thread (syncStartRequest) or in an AsyncTask (startRequest), whose result goes to
 * the listener set by setRequestListener. The file path is taken from param under the key "file",
 * and the other entries become form fields. Both paths turn the outcome into a JSONObject with
 * "code" and "desc": the HTTP status on error and "202" when an exception is thrown.
 */
package com.elvonia.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.elvonia.common.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONException;
import org.json.JSONObject;

public class LKFileUploadRequest extends BaseRequest {
	private IRequestListener listener;
	protected HashMap<String,String> param;
	public LKFileUploadRequest(Context context) {
		super(context);
	}

	void setRequestListener(IRequestListener listener) {
		this.listener = listener;
	}

	/**
	 * Only a non-empty url is required; HttpService calls this check rather than checkParam.
	 */
	boolean checkAllParam() {
		return !TextUtils.isEmpty(url);
	}
	
	@Override
	public boolean checkParam() {
		return true;
	}

	public JSONObject syncStartRequest() {
		JSONObject result = new JSONObject();
		try {

			PostMethod filePost = new PostMethod(encryptUrl(url));
			
			File f;
				String s = URLDecoder.decode(param.remove("file").replaceFirst("file://", ""), "utf-8");
				f = new File(s);
			
			ArrayList<Part> list = new ArrayList<Part>();
			list.add(new FilePart("file", f));

			// The remaining entries follow the file part in HashMap iteration order.
			if (param != null && !param.isEmpty()) {
				Iterator<Map.Entry<String, String>> itor = param.entrySet().iterator();
				while (itor.hasNext()) {
					Map.Entry<String, String> entry = itor.next();
					list.add(new StringPart(entry.getKey(), entry.getValue()));
				}
			}
			Part[] parts = list.toArray(new Part[list.size()]);
			filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));
			HttpClient client = new HttpClient();
			int status = client.executeMethod(filePost);
			// In this blocking path the response body is stored unparsed as the "desc" string,
			// with code "200".
			if (status == 200) {
				BufferedReader rd = new BufferedReader(new InputStreamReader(filePost.getResponseBodyAsStream(), "UTF-8"));
				StringBuffer stringBuffer = new StringBuffer();
				String line = "";
				while ((line = rd.readLine()) != null) {
					stringBuffer.append(line);
				}
				rd.close();
				String successResult = stringBuffer.toString();
				result.putOpt("code", "200");
				result.putOpt("desc", successResult);
			} else {
				// The status is stored as a number here, but optString and optInt on the reader's
				// side accept either form.
				result.putOpt("code", status);
				result.putOpt("desc", "服务器出错，错误码" + status);
			}
		} catch (Exception e) {
			// Any failure, including a missing "file" entry, an I/O error or a decoding error, is
			// reported as code "202" with the exception text.
			try {
				result.putOpt("code", "202");
				result.putOpt("desc", e.toString());
			} catch (JSONException e1) {
			}
			Log.e("上传文件出现异常，出错信息为:" + e.toString());
		}
		return result;
	}

	public void startRequest() {
		new AsyncTask<Object, Integer, JSONObject>() {

			@Override
			protected JSONObject doInBackground(Object... params) {
				Log.v(" Begin Request, url: " + url);
				JSONObject result = new JSONObject();
				try {

					PostMethod filePost = new PostMethod(encryptUrl(url));
					// The token from the shared headers map is sent under the header name "t".
					filePost.setRequestHeader("t", headers.get("token"));
					File f;
						String s = URLDecoder.decode(LKFileUploadRequest.this.param.remove("file").replaceFirst("file://", ""), "utf-8");
						f = new File(s);
					
					ArrayList<Part> list = new ArrayList<Part>();
					list.add(new FilePart("file", f));

					if (LKFileUploadRequest.this.param != null && !LKFileUploadRequest.this.param.isEmpty()) {
						Iterator<Map.Entry<String, String>> itor = LKFileUploadRequest.this.param.entrySet().iterator();
						while (itor.hasNext()) {
							Map.Entry<String, String> entry = itor.next();
							list.add(new StringPart(entry.getKey(), entry.getValue()));
						}
					}
					Part[] parts = list.toArray(new Part[list.size()]);
					filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));
					HttpClient client = new HttpClient();
					// The 20-second connection timeout applies only in this async path; the
					// blocking path uses the client's defaults.
					client.getParams().setParameter("http.connection.timeout", 20 * 1000);
					int status = client.executeMethod(filePost);
					if (status == 200) {
						BufferedReader rd = new BufferedReader(new InputStreamReader(filePost.getResponseBodyAsStream(), "UTF-8"));
						StringBuffer stringBuffer = new StringBuffer();
						String line = "";
						while ((line = rd.readLine()) != null) {
							stringBuffer.append(line);
						}
						rd.close();
						String successResult = stringBuffer.toString();
						// Here the server's JSON body replaces the result, so success depends on
						// the server's own "code" field. A body that is not JSON throws and lands
						// in the "202" branch.
						result = new JSONObject(successResult);
					} else {
						result.putOpt("code", status);
						result.putOpt("desc", "服务器出错，错误码" + status);
					}
				} catch (Exception e) {
					try {
						result.putOpt("code", "202");
						result.putOpt("desc", e.toString());
					} catch (JSONException e1) {
					}
					Log.e("上传文件出现异常，出错信息为:" + e.toString());
				}
				return result;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				// After cancel() the listener is null, so the finished result is dropped; the
				// upload itself still completes.
				if (listener != null) {
					// An empty code fails with -1, while "200" deserialises the whole result into
					// outCls with Gson. Any other code fails with optInt("code"); for example,
					// {"code":"403","desc":"x"} gives onFailed(this, 403, "x").
					String code = result.optString("code");
					if (TextUtils.isEmpty(code)) {
						listener.onFailed(LKFileUploadRequest.this, -1,
								"上传文件出现异常");
						Log.v(" Request Failed, url: " + url
								+ ", response: " + "上传文件出现异常");
					} else if ("200".equals(code)) {
						listener.onSucceed(
								LKFileUploadRequest.this,
								new Gson().fromJson(result.toString(), outCls));
						Log.v(" Request Success, url: " + url + ", response: "
								+ result.toString());
					} else {
						listener.onFailed(LKFileUploadRequest.this,
								result.optInt("code"), result.optString("desc"));
						Log.v(" Request Failed, url: " + url + ", response: "
								+ result.toString());
					}
				}
			}

		}.execute();
	}

	public void cancel() {
		// Only detaches the listener; the background upload keeps running.
		listener = null;
	}

}
