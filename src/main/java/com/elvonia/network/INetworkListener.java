/*
 * Callback pair that receives either the raw JSON response or an error message.
 */
package com.elvonia.network;

import org.json.JSONObject;

public interface INetworkListener {
	void onSuccess(BaseRequest request, JSONObject response);

	void onFailed(BaseRequest request, String error);
}
