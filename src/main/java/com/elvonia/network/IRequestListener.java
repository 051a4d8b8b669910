/*
 * Typed callback: success delivers a parsed T, and failure carries a numeric code.
 */
package com.elvonia.network;

public interface IRequestListener<T> {
	void onSucceed(BaseRequest request, T response);

	void onFailed(BaseRequest request, int errCode, String error);
}
