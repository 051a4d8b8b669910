package com.elvonia.network;

import android.content.Context;

/**
 * A JSON request sent through HttpService's second sendJsonRequest overload; it builds and
 * answers like LKJsonRequest.
 */
public class LKJsonRequest_Taocz extends LKJsonRequest {

	/**
	 * Adds no state; it differs from LKJsonRequest only in its type.
	 */
	public LKJsonRequest_Taocz(Context context) {
		super(context);
	}
}
