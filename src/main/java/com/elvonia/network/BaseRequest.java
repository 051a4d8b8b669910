package com.elvonia.network;

import android.content.Context;

import com.android.volley.Request.Method;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Common state of every request: where it goes, how it is sent, what it carries and what type the
 * reply is turned into. Subclasses set url, method and the parameters in their constructors.
 */
public abstract class BaseRequest {
	protected Context context;
	/**
	 * The address before signing; encryptUrl(url) gives what is sent.
	 */
	protected String url;
	/** One of Volley's Request.Method values; GET unless a subclass sets another. */
	protected int method = Method.GET;
	/** The JSON body of PUT and POST. */
	protected JSONObject jsonObj = new JSONObject();
	/** Query pairs added to the url of a GET. */
	protected Map<String, String> paramsMap;
	/**
	 * Starts empty, so entries can be put without a null check; paramsMap starts null.
	 */
	protected Map<String, String> headers = new HashMap<String, String>();
	/** The signed url actually sent. */
	protected String encryptUrl;
	/** Retries after a timeout; none by default, so a slow POST is not sent twice. */
	protected int retry = 0;
	/** Socket timeout in milliseconds. */
	protected int timeout = 10 * 1000;
	/** Class the reply JSON is turned into for IRequestListener.onSucceed. */
	protected Class<?> outCls;

	public BaseRequest(Context context) {
		this.context = context;
	}

	/**
	 * Until this is called outCls is null.
	 */
	public void setOutClass(Class<?> cls) {
		this.outCls = cls;
	}

	/**
	 * Returns the url unchanged; subclasses override this to sign it.
	 */
	protected String encryptUrl(String url) {
		return url;
	}

	/**
	 * Checked before the request is sent; false cancels it.
	 */
	public abstract boolean checkParam();
}
