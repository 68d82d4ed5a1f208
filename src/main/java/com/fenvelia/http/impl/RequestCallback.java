/*
 * Callback for text requests, adding the response body as a string.
 */
package com.fenvelia.http.impl;

public interface RequestCallback extends BasicCallback {

	/**
	 * 返回结果
	 */
	void onSuccess(String result);
}
